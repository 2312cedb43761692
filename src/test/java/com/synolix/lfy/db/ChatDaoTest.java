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
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChatDaoTest {

	private static FriendsUser user(String name, String nick) {
		FriendsUser u = new FriendsUser(name);
		u.setNick(nick);
		return u;
	}

	private static InviteMessage invite(String from, long time) {
		InviteMessage m = new InviteMessage();
		m.setFrom(from);
		m.setTime(time);
		m.setReason("加个好友");
		m.setStatus(InviteMesageStatus.BEINVITEED);
		return m;
	}

	@Test
	public void contactListIsReplacedSavedAndDeleted() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		dao.saveContactList(Arrays.asList(user("item_new_friends", "申请与通知"), user("alice", "爱丽丝")));
		dao.saveContactList(Arrays.asList(user("item_new_friends", "申请与通知"), user("bob", "鲍勃")));
		dao.saveContact(user("carol", null));
		dao.deleteContact("item_new_friends");

		Map<String, FriendsUser> contacts = dao.getContactList();
		assertEquals(2, contacts.size());
		assertEquals("鲍勃", contacts.get("bob").getNick());
		assertNull(contacts.get("carol").getNick());
		assertNull(dao.getGroupAvatar("g1"));
	}

	@Test
	public void invitesListNewestFirstUpdateAndDeleteBySender() {
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		InviteMessage older = invite("alice", 1000);
		dao.saveMessage(older);
		dao.saveMessage(invite("bob", 2000));
		dao.saveMessage(invite("alice", 3000));

		older.setStatus(InviteMesageStatus.AGREED);
		dao.updateMessage(older);
		List<InviteMessage> msgs = dao.getMessagesList();
		assertEquals(3, msgs.size());
		assertEquals(3000, msgs.get(0).getTime());
		assertEquals(InviteMesageStatus.BEINVITEED, msgs.get(0).getStatus());
		assertEquals(InviteMesageStatus.AGREED, msgs.get(2).getStatus());

		dao.deleteMessage("alice");
		msgs = dao.getMessagesList();
		assertEquals(1, msgs.size());
		assertEquals("bob", msgs.get(0).getFrom());
		assertEquals("加个好友", msgs.get(0).getReason());
	}
}
