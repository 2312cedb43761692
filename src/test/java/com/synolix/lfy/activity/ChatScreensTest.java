package com.synolix.lfy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.adapter.ContactAdapter;
import com.synolix.lfy.db.InviteMessgeDao;
import com.synolix.lfy.domain.FriendsUser;
import com.synolix.lfy.domain.InviteMessage;
import com.synolix.lfy.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	/** A new account on the server stand-in, password "pw". */
	private static String account() throws Exception {
		StubServer.start();
		String user = "u" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/lfy-api/RegisterUser/").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("{\"username\":\"" + user + "\",\"password\":\"" + CommonUtils.MD5("pw") + "\"}").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		return user;
	}

	private static void login(String user) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		EMChatManager.getInstance().login(user, CommonUtils.MD5("pw"), new EMCallBack() {
			public void onSuccess() {
				done.countDown();
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static void waitFor(Callable<Boolean> shown) throws Exception {
		for (int i = 0; i < 200 && !shown.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shown.call());
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@After
	public void logout() {
		LfyApplication.getInstance().logout(true, null);
	}

	@Test
	public void sentTextShowsInTheOtherAccountsConversationsAndChat() throws Exception {
		String a = account();
		String b = account();
		login(a);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", b)).setup().get();
		final ListView sent = (ListView) chat.findViewById(R.id.list);
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("你好，B");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> sent.getAdapter().getCount() == 1);
		assertEquals("", input.getText().toString());

		LfyApplication.getInstance().logout(true, null);
		login(b);
		ChatAllHistoryActivity history = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get();
		final ListView conversations = (ListView) history.findViewById(R.id.list);
		waitFor(() -> conversations.getAdapter().getCount() == 1);
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals(a, text(row, R.id.name).getText().toString());
		assertEquals("你好，B", text(row, R.id.message).getText().toString());
		assertEquals("1", text(row, R.id.unread_msg_number).getText().toString());

		conversations.performItemClick(row, 0, 0);
		Intent intent = shadowOf(history).getNextStartedActivity();
		assertEquals(a, intent.getStringExtra("userId"));
		ChatActivity chatB = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		final ListView received = (ListView) chatB.findViewById(R.id.list);
		waitFor(() -> received.getAdapter().getCount() == 1);
		assertEquals("你好，B", text(received.getAdapter().getView(0, null, received), R.id.tv_chatcontent).getText().toString());
		assertEquals(a, ChatActivity.activityInstance.getToChatUsername());
	}

	private static FriendsUser user(String name, String header) {
		FriendsUser u = new FriendsUser(name);
		u.setHeader(header);
		return u;
	}

	@Test
	public void contactsGroupUnderHeaderLettersThatTheSidebarJumpsTo() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<FriendsUser> users = new ArrayList<FriendsUser>();
		users.add(user("item_new_friends", null));
		users.add(user("item_groups", null));
		ContactAdapter adapter = new ContactAdapter(screen, R.layout.row_contact, users);
		users.add(user("zoe", "Z"));
		users.add(user("7up", "#"));
		users.add(user("amy", "A"));
		users.add(user("anna", "A"));
		adapter.notifyDataSetChanged();

		assertArrayEquals(new Object[] { "A", "Z", "#" }, adapter.getSections());
		assertEquals(2, adapter.getPositionForSection(0));
		assertEquals(5, adapter.getPositionForSection(2));
		assertEquals(1, adapter.getSectionForPosition(4));
		assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.header).getVisibility());
		assertEquals("A", text(adapter.getView(2, null, null), R.id.header).getText().toString());
		assertEquals(View.GONE, adapter.getView(3, null, null).findViewById(R.id.header).getVisibility());

		adapter.getView(3, null, null).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("anna", intent.getStringExtra("username"));
		assertEquals("send", intent.getStringExtra("type"));
		adapter.getView(0, null, null).performClick();
		assertEquals(NewFriendsMsgActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void agreeingAnInvitationMakesBothFriends() throws Exception {
		final String a = account();
		final String b = account();
		login(a);
		EMContactManager.getInstance().addContact(b, "我是A");
		LfyApplication.getInstance().logout(true, null);
		login(b);
		InviteMessage msg = new InviteMessage();
		msg.setFrom(a);
		msg.setReason("我是A");
		msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
		final InviteMessgeDao dao = new InviteMessgeDao(LfyApplication.getInstance());
		dao.saveMessage(msg);
		Map<String, FriendsUser> contacts = new HashMap<String, FriendsUser>();
		contacts.put("item_new_friends", new FriendsUser("item_new_friends"));
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).setContactList(contacts);

		NewFriendsMsgActivity screen = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		Button agree = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.user_state);
		assertEquals("同意", agree.getText().toString());
		agree.performClick();
		waitFor(() -> dao.getMessagesList().get(0).getStatus() == InviteMessage.InviteMesageStatus.AGREED);
		assertTrue(StubServer.start().api.friendsOf(a).contains(b));
		assertTrue(StubServer.start().api.friendsOf(b).contains(a));
		agree = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.user_state);
		assertEquals("已同意", agree.getText().toString());
		assertFalse(agree.isEnabled());
	}
}
