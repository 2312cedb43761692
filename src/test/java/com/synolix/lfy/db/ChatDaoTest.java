/*
 * Checks two database DAOs against Robolectric's application context. Saving a contact list twice
 * leaves only the second list, and invite messages read back ordered by time, newest first. The
 * two static helpers build the rows that each test saves before reading them back through the same
 * DAO.
 */
package com.synolix.lfy.db;

import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.domain.InviteMessage;
import com.synolix.lfy.domain.InviteMessage.InviteMesageStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatDaoTest {

	private static FriendsUser user(String name, String nick) {
		FriendsUser u = new FriendsUser(name);
		u.setNick(nick);
		return u;
	}

	/**
	 * Every invite gets the same BEINVITEED status, so the ordering test varies only the sender
	 * and the time.
	 */
	private static InviteMessage invite(String from, long time) {
		InviteMessage m = new InviteMessage();
		m.setFrom(from);
		m.setTime(time);
		m.setStatus(InviteMesageStatus.BEINVITEED);
		return m;
	}

	@Test
	public void contactListIsReplaced() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		dao.saveContactList(Arrays.asList(user("alice", "爱丽丝")));
		dao.saveContactList(Arrays.asList(user("bob", "鲍勃")));
		Map<String, FriendsUser> contacts = dao.getContactList();
		// A size of 1 shows the second save replaced alice rather than adding bob beside her.
		assertEquals(1, contacts.size());
		assertEquals("鲍勃", contacts.get("bob").getNick());
	}

	@Test
	public void invitesListNewestFirst() {
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		// Saved with times 1000, 3000, 2000, so insertion order differs from time order and the
		// read-back order must come from the time.
		dao.saveMessage(invite("alice", 1000));
		dao.saveMessage(invite("carol", 3000));
		dao.saveMessage(invite("bob", 2000));
		List<InviteMessage> msgs = dao.getMessagesList();
		assertEquals(3, msgs.size());
		// Newest first means carol (3000) leads and alice (1000) ends the list.
		assertEquals("carol", msgs.get(0).getFrom());
		assertEquals("alice", msgs.get(2).getFrom());
	}
}
