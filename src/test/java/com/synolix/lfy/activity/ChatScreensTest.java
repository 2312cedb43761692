/*
 * Each test registers fresh accounts on the stub server, adds friendships there, and logs in
 * through the login screen. It then builds the screens one from the next as the app starts them.
 * The static helpers share this flow. next takes the intent a screen has just started and builds
 * that screen with it. waitCount and say poll the main looper until a list reaches the expected
 * count. chat also checks that ChatActivity.activityInstance points at the new screen. logout runs
 * after each test, so the next test begins with no one logged in.
 */
package com.synolix.lfy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.FileMessageBody;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.widget.Sidebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.Base64;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.account;
import static com.synolix.lfy.TestSupport.login;
import static com.synolix.lfy.TestSupport.row;
import static com.synolix.lfy.TestSupport.text;
import static com.synolix.lfy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversation mode, chats, contacts, forwarding and chat files, run from their screens, with accounts on the server stand-in logged in through the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	/** A token of the server stand-in, as AppGetToken gives it. */
	static String token() throws Exception {
		// The regex replaces the whole answer with the quoted value of "data", so
		// {"code":0,"data":"abc"} gives abc. An answer without a data string comes back unchanged.
		return TestSupport.post("http://203.0.113.10/lfy-api/AppGetToken/", "{}").replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
	}

	/** The screen that from has just started, built as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Removes the intent from the started list, so two calls need two started screens. If
		// nothing was started, intent is null and the test fails on the next line.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the started intent passes its extras, such as userId or from, to the new
		// screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitCount(final ListView list, final int count) throws Exception {
		waitFor(() -> list.getAdapter().getCount() == count);
	}

	static ChatActivity chat(Activity from) throws Exception {
		ChatActivity chat = next(from, ChatActivity.class);
		// Requires the static activityInstance to be this newly built screen.
		assertTrue(ChatActivity.activityInstance == chat);
		return chat;
	}

	static void say(ChatActivity chat, String text) throws Exception {
		final ListView list = (ListView) chat.findViewById(R.id.list);
		// Counting from before the send means exactly one new row must appear. The emptied input
		// then shows the send went through.
		final int before = list.getAdapter().getCount();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@After
	public void logout() {
		LfyApplication.getInstance().logout(true, null);
	}

	@Test
	public void conversationModeOpensOnePhoneOrLoginThenConversations() throws Exception {
		String a = account();
		// All three preference values are set, so the help click below can be checked to remove
		// every one of them.
		HXPreferenceUtils.getInstance().setCurrentUserONE("one");
		HXPreferenceUtils.getInstance().setCurrentUserTwo("one");
		HXPreferenceUtils.getInstance().setCurrentUserThree("one");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_conversation).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.iv_help).performClick();
		assertEquals("功能引导页已开启！", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = main.getSharedPreferences("hx_preferences", 0);
		// The keys are read from the "hx_preferences" file directly, so the check does not depend
		// on HXPreferenceUtils getters.
		assertFalse(prefs.contains("current_user_one") || prefs.contains("current_user_two") || prefs.contains("current_user_three"));

		main.findViewById(R.id.rl_one_mobile).performClick();
		assertEquals(OneMobileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.rl_all_mobile).performClick();
		// No one is logged in yet, so the all-phones entry goes to login and marks the visit with
		// from=chat.
		final LfyLoginActivity login = next(main, LfyLoginActivity.class);
		assertEquals("chat", login.getIntent().getStringExtra("from"));
		((EditText) login.findViewById(R.id.edt_username)).setText(a);
		((EditText) login.findViewById(R.id.edt_pwd)).setText("pw");
		login.findViewById(R.id.ibtn_login).performClick();
		waitFor(() -> login.isFinishing());
		// After logging in from this entry, the login screen goes on to the conversation list
		// rather than back.
		next(login, ChatAllHistoryActivity.class);

		// Once logged in, the same entry opens the conversation list directly.
		main.findViewById(R.id.rl_all_mobile).performClick();
		next(main, ChatAllHistoryActivity.class);
	}

	@Test
	public void textsGoBothWays() throws Exception {
		String a = account(), b = account(), c = account();
		StubServer.start().api.addFriend(a, b);
		StubServer.start().api.addFriend(a, c);
		login(a, "pw");
		ChatAllHistoryActivity history = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get();
		history.findViewById(R.id.tv_contact_list).performClick();
		LfyContactListActivity contacts = next(history, LfyContactListActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// Four rows are the two fixed rows plus b and c. Both names start with u and differ only
		// in time, so b's row is found by its name.
		waitCount(list, 4);
		int atB = text(row(list, 2), R.id.name).equals(b) ? 2 : 3;
		row(list, atB).performClick();
		PersonalDetailsActivity details = next(contacts, PersonalDetailsActivity.class);
		waitFor(() -> b.equals(((TextView) details.findViewById(R.id.tv_username)).getText().toString()));
		details.findViewById(R.id.rl_me_send).performClick();
		ChatActivity chat = chat(details);
		chat.findViewById(R.id.btn_send).performClick(); // nothing typed: nothing is sent
		say(chat, "你好，B");
		say(chat, "在吗？");
		// The chat with c is opened straight from a userId extra, without going through contacts.
		say(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", c)).setup().get(), "Hi C");

		login(b, "pw");
		history = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get();
		list = (ListView) history.findViewById(R.id.list);
		waitCount(list, 1);
		assertEquals(a, text(row(list, 0), R.id.name));
		assertEquals("在吗？", text(row(list, 0), R.id.message));
		// b sees one conversation, with a's latest text and both of a's messages unread.
		assertEquals("2", text(row(list, 0), R.id.unread_msg_number));
		list.performItemClick(row(list, 0), 0, 0);
		chat = chat(history);
		ListView messages = (ListView) chat.findViewById(R.id.list);
		waitCount(messages, 2);
		assertEquals("你好，B", text(row(messages, 0), R.id.tv_chatcontent));
		say(chat, "我在");

		login(a, "pw");
		history = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get();
		list = (ListView) history.findViewById(R.id.list);
		waitCount(list, 2);
		// b's conversation comes first because its reply is newer than the text to c. That
		// conversation has one unread message.
		assertEquals(b, ((com.easemob.chat.EMConversation) list.getAdapter().getItem(0)).getUserName());
		assertEquals("我在", text(row(list, 0), R.id.message));
		assertEquals("1", text(row(list, 0), R.id.unread_msg_number));
		assertEquals("Hi C", text(row(list, 1), R.id.message));
		list.performItemClick(row(list, 0), 0, 0);
		// The chat with b holds a's two messages and b's one reply.
		waitCount((ListView) chat(history).findViewById(R.id.list), 3);
	}

	@Test
	public void contactsShowFriendsUnderHeaderLettersThatTheSidebarJumpsTo() throws Exception {
		String me = account();
		// The prefixes choose the header letters: zoe gives Z, 7up gives #, and amy and anna share
		// A.
		String[] friends = { account("zoe"), account("7up"), account("amy"), account("anna") };
		for (String f : friends) {
			StubServer.start().api.addFriend(me, f);
		}
		login(me, "pw");
		LfyContactListActivity contacts = Robolectric.buildActivity(LfyContactListActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// Six rows are the two fixed rows followed by the four friends.
		waitCount(list, 6);
		assertEquals("新的朋友", text(row(list, 0), R.id.name));
		assertEquals("群聊", text(row(list, 1), R.id.name));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.header).getVisibility());
		assertEquals("A", text(row(list, 2), R.id.header));
		// A header shows only on the first row of its letter, so anna's row under amy hides it.
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.header).getVisibility());
		assertEquals("Z", text(row(list, 4), R.id.header));
		assertEquals(friends[1], text(row(list, 5), R.id.name));
		// The friend whose name starts with a digit comes last, under #.
		assertEquals("#", text(row(list, 5), R.id.header));

		Sidebar sidebar = (Sidebar) contacts.findViewById(R.id.sidebar);
		// A touch at 25.5/27 of the sidebar height is expected to select the Z row. For a
		// 540-pixel bar, that is y = 510.
		float zAt = sidebar.getHeight() * 25.5f / 27;
		long t = SystemClock.uptimeMillis();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, zAt, 0));
		assertEquals(4, list.getSelectedItemPosition());
		// B has no friends: the list stays; below the bar counts as #
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, zAt / 25.5f * 1.5f, 0));
		assertEquals(4, list.getSelectedItemPosition());
		// A y below the bar's bottom selects row 5, the # row.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, sidebar.getHeight() + 9, 0));
		assertEquals(5, list.getSelectedItemPosition());

		row(list, 0).performClick();
		assertEquals(NewFriendsMsgActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
		contacts.findViewById(R.id.iv_new_contact).performClick();
		assertEquals(AddContactSearchActivity.class.getName(),
				shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phraseRowIsForwardedToTheChosenFriend() throws Exception {
		// The prefixes b and c make name order put b at index 0 and c at index 1.
		String a = account(), b = account("b"), c = account("c");
		StubServer.start().api.addFriend(a, b);
		StubServer.start().api.addFriend(a, c);
		login(a, "pw");
		SceneDetailsActivity scene = Robolectric.buildActivity(SceneDetailsActivity.class,
				new Intent().putExtra("childId", 1).putExtra("title", "机场")).setup().get();
		ListView phrases = ((com.synolix.pulltorefresh.PullToRefreshListView) scene
				.findViewById(R.id.lv_chinese_english)).getRefreshableView();
		waitFor(() -> phrases.getAdapter().getCount() > 0);
		// Header views come before the data rows, so the first phrase is at getHeaderViewsCount().
		row(phrases, phrases.getHeaderViewsCount()).findViewById(R.id.ibtn_transpond).performClick();
		ForwardMessageActivity forward = next(scene, ForwardMessageActivity.class);
		// c, the second of two friends sorted by name; the text comes back in the chat from the server
		ListView friends = (ListView) forward.findViewById(R.id.list);
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals(c, friends.getAdapter().getItem(1));
		// Choosing the row finishes the forward screen and opens the chat with that friend.
		friends.performItemClick(row(friends, 1), 1, 1);
		waitFor(() -> forward.isFinishing());
		ChatActivity chat = chat(forward);
		assertEquals(c, chat.getToChatUsername());
		ListView messages = (ListView) chat.findViewById(R.id.list);
		waitCount(messages, 1);
		// The forwarded row is the Chinese line and the English line joined by a newline.
		assertEquals("我要办理登机手续。\nI'd like to check in.", text(row(messages, 0), R.id.tv_chatcontent));
	}

	@Test
	public void fileRowsOfTheChatAreDownloadedAndOpenedOrTheFailureShown() throws Exception {
		String a = account(), b = account();
		// There are three files but only two types and sizes. The third is never uploaded, so its
		// URL names a file the server lacks.
		String[] names = { "行程.pdf", "photo.jpg", "lost.txt" };
		String[] types = { "application/pdf", "image/jpeg" };
		int[] sizes = { 20000, 3000 };
		// b, another client, sends a text, two files uploaded to the server and one that is not there
		TestSupport.post("http://203.0.113.10/chat/send", "from=" + b + "&to=" + a + "&text=hi");
		for (int i = 0; i < names.length; i++) {
			String served = "lost.txt";
			if (i < sizes.length) {
				// The upload body is base64 of sizes[i] zero bytes. The stored name comes back in
				// "data" and goes into the file message's URL.
				served = TestSupport.post("http://203.0.113.10/lfy-api/UploadImage/", "{\"token\":\"" + token() + "\",\"username\":\""
						+ b + "\",\"src_content\":\"" + Base64.getEncoder().encodeToString(new byte[sizes[i]]) + "\"}")
						.replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
			}
			TestSupport.post("http://203.0.113.10/chat/send", "from=" + b + "&to=" + a + "&file=" + URLEncoder.encode(names[i], "UTF-8")
					+ "&url=http://203.0.113.10/lfy-api/images/" + served + "&secret=s3cret");
		}
		login(a, "pw");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", b)).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		// Four rows: the text and the three files.
		waitCount(messages, 4);
		// Clearing earlier starts lets the next assertion see only what the text row's click
		// starts.
		shadowOf(chat).clearNextStartedActivities();
		messages.performItemClick(row(messages, 0), 0, 0);
		assertNull(shadowOf(chat).getNextStartedActivity());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(row(messages, i + 1), R.id.tv_chatcontent));
			messages.performItemClick(row(messages, i + 1), i + 1, 0);
			final ShowNormalFileActivity show = next(chat, ShowNormalFileActivity.class);
			// The file screen finishes after its download attempt, whether the download succeeded
			// or failed.
			waitFor(() -> show.isFinishing());
			File file = new File(((FileMessageBody) show.getIntent().getParcelableExtra("msgbody")).getLocalUrl());
			if (i < sizes.length) {
				// The downloaded file must match the uploaded size, 20000 bytes for the pdf and
				// 3000 for the jpeg.
				assertEquals(sizes[i], file.length());
				Intent open = shadowOf(show).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, open.getAction());
				// The view intent must point at the downloaded file, with the type expected for
				// its name.
				assertEquals(file.getPath(), open.getData().getPath());
				assertEquals(types[i], open.getType());
			} else {
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件下载失败："));
				// A failed download shows the failure toast and must leave no local file behind.
				assertFalse(file.exists());
			}
		}
	}
}
