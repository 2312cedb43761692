package com.synolix.lfy.db;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.synolix.lfy.db.bean.InterpretRecordDB;
import com.synolix.lfy.db.bean.OneMobileDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private static OneMobileDB row(String user, String text, String direction) {
		OneMobileDB r = new OneMobileDB();
		r.setUsername(user);
		r.setText(text);
		r.setTranslation("[" + text + "]");
		r.setDirection(direction);
		return r;
	}

	/** OneMobileActivity: per-user rows, the last one is the newest, update by id, delete a user's rows. */
	@Test
	public void oneMobileRowsPerUser() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		RuntimeExceptionDao<OneMobileDB, Integer> dao = helper.getOneMobileDao();
		dao.create(row("robot", "你好", "left"));
		dao.create(row("alice", "hello", "right"));
		dao.create(row("robot", "谢谢", "right"));

		List<OneMobileDB> robot = dao.queryBuilder().where().eq("username", "robot").query();
		assertEquals(2, robot.size());
		OneMobileDB last = robot.get(1);
		assertEquals("谢谢", last.getText());

		OneMobileDB edit = row("robot", "再见", last.getDirection());
		edit.setId(last.getId());
		dao.update(edit);
		OneMobileDB stored = dao.queryForId(last.getId());
		assertEquals("再见", stored.getText());
		assertEquals("right", stored.getDirection());

		DeleteBuilder<OneMobileDB, Integer> delete = dao.deleteBuilder();
		delete.where().eq("username", "robot");
		delete.delete();
		assertEquals(0, dao.queryBuilder().where().eq("username", "robot").query().size());
		assertEquals(1, dao.countOf());
		helper.close();
	}

	/** CollectionActivity un-collects a user's record found by username and text. */
	@Test
	public void interpretRecordUncollect() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		RuntimeExceptionDao<InterpretRecordDB, Integer> dao = helper.getInterpretRecordDao();
		InterpretRecordDB r = new InterpretRecordDB();
		r.setUsername("alice");
		r.setText("早上好");
		r.setTranslation("Good morning");
		r.setFilename("a.wav");
		r.setIscollected("Y");
		r.setServerId(7);
		dao.create(r);

		List<InterpretRecordDB> found = dao.queryBuilder().where().eq("username", "alice").and()
				.eq("text", "早上好").query();
		assertEquals(1, found.size());
		InterpretRecordDB u = found.get(0);
		u.setIscollected("N");
		u.setServerId(-1);
		dao.update(u);
		InterpretRecordDB stored = dao.queryForId(r.getId());
		assertEquals("N", stored.getIscollected());
		assertEquals(-1, stored.getServerId());
		assertEquals("a.wav", stored.getFilename());
		helper.close();
	}
}
