/*
 * Drives the friend-finding screens end to end under Robolectric against a local HTTP server.
 * Accounts are created and logged in through shared helpers, and server-side state such as
 * avatars, profiles and friendships is seeded by posting JSON. Each test then builds an activity,
 * clicks its views and polls until the asynchronous result appears. Several accounts log in one
 * after another within a test, so every test ends with a logout in the @After hook. Rows are read
 * through the row and waitCount helpers, started screens through the shadow activity's queue, and
 * toasts through ShadowToast or the toast helper.
 */
package com.synolix.lfy.activity;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.db.InviteMessgeDao;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.dialog.AlertDialog;
import com.synolix.lfy.domain.InviteMessage.InviteMesageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.account;
import static com.synolix.lfy.TestSupport.login;
import static com.synolix.lfy.TestSupport.waitFor;
import static com.synolix.lfy.TestSupport.post;
import static com.synolix.lfy.TestSupport.row;
import static com.synolix.lfy.TestSupport.text;
import static com.synolix.lfy.TestSupport.toast;
import static com.synolix.lfy.activity.ChatScreensTest.next;
import static com.synolix.lfy.activity.ChatScreensTest.waitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding users, their details, invitations and new friends, between accounts logged in through the app. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreensTest {

	/**
	 * Runs after every test so the next one starts logged out, since tests switch between several
	 * accounts and would otherwise inherit the last session.
	 */
	@After
	public void logout() {
		LfyApplication.getInstance().logout(true, null);
	}

	/**
	 * Opens the details screen for a user in the given mode ("add" and "send" are the modes used
	 * here) and blocks until the username view shows that user, which happens after the profile
	 * loads asynchronously; callers can then read the other fields without further waiting.
	 */
	private static PersonalDetailsActivity details(String username, String type) throws Exception {
		final PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class,
				new Intent().putExtra("username", username).putExtra("type", type)).setup().get();
		waitFor(() -> username.equals(((TextView) details.findViewById(R.id.tv_username)).getText().toString()));
		return details;
	}

	/** The resource that the avatar shows (0 for a loaded picture, -1 for none), Picasso's 200 ms hand-over let pass. */
	private static int shows(ImageView avatar) {
		// Advancing the main looper clock by 100 ms on each poll lets the delayed image hand-over
		// run; waitFor calls this repeatedly, so the clock keeps moving until the picture arrives.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return avatar.getDrawable() == null ? -1 : shadowOf(avatar.getDrawable()).getCreatedFromResId();
	}

	/** Taps "add" on the details and returns the message of the alert screen it opens. */
	private static String refused(String username) throws Exception {
		PersonalDetailsActivity details = details(username, "add");
		details.findViewById(R.id.rl_me_send).performClick();
		// The message is read from the alert window's decor view, because the alert is a separate
		// screen and not part of the details activity's views.
		return text(next(details, AlertDialog.class).getWindow().getDecorView(), R.id.tv_alert_msg);
	}

	@Test
	public void searchFindsUsersToInviteOrToOpen() throws Exception {
		String me = account();
		// A unique prefix per run means only the two accounts made here match the search, so the
		// list must hold exactly b then c.
		String prefix = "find" + System.nanoTime() + "_";
		String b = account(prefix), c = account(prefix);
		// Only b gets an uploaded avatar and c keeps none, which lets the row-reuse check below
		// tell the two apart.
		post("http://203.0.113.10/lfy-api/UploadImage/", "{\"token\":\"" + ChatScreensTest.token() + "\",\"username\":\"" + b
				+ "\",\"src_content\":\"AAAA\"}");
		login(me, "pw");
		AddContactSearchActivity search = Robolectric.buildActivity(AddContactSearchActivity.class).setup().get();
		// Searching with the field still empty must stop at a prompt toast.
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入要查找的用户名或昵称", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_note)).setText(prefix);
		search.findViewById(R.id.search).performClick();
		ListView list = (ListView) search.findViewById(R.id.list);
		waitCount(list, 2);
		assertEquals(b, text(row(list, 0), R.id.name));
		assertEquals(c, text(row(list, 1), R.id.name));
		// b's row with b's avatar, scrolled to c, who has none: the default avatar
		View first = row(list, 0);
		final ImageView avatar = (ImageView) first.findViewById(R.id.avatar);
		// waitFor polls shows, which advances the clock each time, until b's picture replaces the
		// default the row started with.
		waitFor(() -> shows(avatar) != R.drawable.default_avatar);
		// Rebinding the first row's view to position 1 mimics a recycled row while scrolling; the
		// avatar must switch to the default one rather than keep b's picture.
		list.getAdapter().getView(1, first, list);
		waitFor(() -> shows(avatar) == R.drawable.default_avatar);

		// The add button inside row 0 invites b, and b's event feed on the server must then carry
		// an entry naming me.
		row(list, 0).findViewById(R.id.rl_add_friends).performClick();
		toast("请求已发送，等待对方验证");
		assertTrue(post("http://203.0.113.10/chat/events", "user=" + b).contains("\"user\":\"" + me + "\""));
		// Tapping the row itself rather than its add button opens c's details in add mode.
		row(list, 1).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(c, open.getStringExtra("username"));
		assertEquals("add", open.getStringExtra("type"));

		((EditText) search.findViewById(R.id.edit_note)).setText("nobody" + System.nanoTime());
		search.findViewById(R.id.search).performClick();
		toast("没有找到该用户");
	}

	@Test
	public void detailsShowTheUserAndAddOnlyNewFriends() throws Exception {
		// friend is already my friend on the server and other is a stranger; only friend gets an
		// avatar, which is checked at the end.
		String me = account(), friend = account(), other = account();
		StubServer.start().api.addFriend(me, friend);
		String token = ChatScreensTest.token();
		post("http://203.0.113.10/lfy-api/UploadImage/", "{\"token\":\"" + token + "\",\"username\":\"" + friend
				+ "\",\"src_content\":\"AAAA\"}");
		login(me, "pw");
		// who is an open JSON prefix naming other, so each of the three updates below appends its
		// own field and closes the object.
		String who = "{\"token\":\"" + token + "\",\"username\":\"" + other + "\",";
		post("http://203.0.113.10/lfy-api/UpdateUserNickname/", who + "\"nickname\":\"小王\"}");
		post("http://203.0.113.10/lfy-api/UpdateUserSex/", who + "\"sex\":\"f\"}");
		post("http://203.0.113.10/lfy-api/UpdateUserSignature/", who + "\"signature\":\"天天向上\"}");

		PersonalDetailsActivity details = details(other, "add");
		assertEquals("小王", text(details.findViewById(android.R.id.content), R.id.tv_nickname));
		assertEquals("天天向上", text(details.findViewById(android.R.id.content), R.id.tv_signature));
		// Sex "f" must show the girl icon.
		assertEquals(R.drawable.sex_girl,
				shadowOf(((ImageView) details.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
		assertEquals("加为好友", text(details.findViewById(android.R.id.content), R.id.tv_me_send));
		// The barcode row opens a dialog whose image view must hold a generated code.
		details.findViewById(R.id.rl_barcode).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code.isShowing());
		assertNotNull(((ImageView) code.findViewById(R.id.iv_code)).getDrawable());

		// Adding a stranger closes the details with the request-sent toast and then moves on to
		// the contact list.
		details.findViewById(R.id.rl_me_send).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals("请求已发送，等待对方验证", ShadowToast.getTextOfLatestToast());
		next(details, LfyContactListActivity.class);

		// Adding oneself and adding an existing friend are both refused through the alert screen
		// instead of sending a request.
		assertEquals("不能添加自己为好友", refused(me));
		assertEquals("此用户已是你的好友", refused(friend));
		// In send mode the avatar view must end up with friend's uploaded picture instead of the
		// default.
		PersonalDetailsActivity send = details(friend, "send");
		final ImageView avatar = (ImageView) send.findViewById(R.id.iv_personal_img);
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
	}

	@Test
	public void invitationIsNotifiedAgreedAndUndoneByRemovalThatClosesTheChat() throws Exception {
		final String a = account(), b = account();
		login(a, "pw");
		for (int i = 0; i < 2; i++) { // inviting twice leaves one invitation
			PersonalDetailsActivity details = details(b, "add");
			details.findViewById(R.id.rl_me_send).performClick();
			waitFor(() -> details.isFinishing());
		}

		Context app = LfyApplication.getInstance();
		// Logging in as b replaces a's session, and b's screen then receives the pending
		// invitations.
		LfyLoginActivity screenOfB = (LfyLoginActivity) login(b, "pw");
		final InviteMessgeDao dao = new InviteMessgeDao(app);
		// waitFor returns once a notification exists under id 101, meaning at least one invitation
		// has arrived.
		waitFor(() -> shadowOf(screenOfB.mNotificationManager).getNotification(101) != null);
		Thread.sleep(300); // the second invitation replaces the first
		// Two invitations from the same sender must collapse into one stored message.
		assertEquals(1, dao.getMessagesList().size());
		Notification n = shadowOf(screenOfB.mNotificationManager).getNotification(101);
		assertEquals(a + "请求加你为好友", shadowOf(n).getContentText().toString());
		// The notification's PendingIntent wraps the intent for the new-friends screen, and that
		// screen is then built from this very intent.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NewFriendsMsgActivity.class.getName(), open.getComponent().getClassName());
		NewFriendsMsgActivity screen = Robolectric.buildActivity(NewFriendsMsgActivity.class, open).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(a, text(row(list, 0), R.id.name));
		assertEquals("请求加你为好友", text(row(list, 0), R.id.message));
		// The state button in the row accepts the invitation; the stored status turns AGREED
		// asynchronously and the server records a as b's friend.
		row(list, 0).findViewById(R.id.user_state).performClick();
		waitFor(() -> dao.getMessagesList().get(0).getStatus() == InviteMesageStatus.AGREED);
		assertTrue(StubServer.start().api.friendsOf(b).contains(a));
		// A freshly fetched row reflects the adapter's new state: the button reads agreed and is
		// disabled, so the invitation can't be accepted twice.
		Button agreed = (Button) row(list, 0).findViewById(R.id.user_state);
		assertEquals("已同意", agreed.getText().toString());
		assertFalse(agreed.isEnabled());
		LfyContactListActivity contacts = Robolectric.buildActivity(LfyContactListActivity.class).setup().get();
		// The contact list must reach three rows, with a's name in the third one (index 2).
		waitCount((ListView) contacts.findViewById(R.id.list), 3);
		assertEquals(a, text(row((ListView) contacts.findViewById(R.id.list), 2), R.id.name));

		// Back as a, the acceptance arrives: a keeps one invitation record, now BEAGREED, b joins
		// a's contacts, and the notification under the same id reports it.
		LfyLoginActivity screenOfA = (LfyLoginActivity) login(a, "pw");
		waitFor(() -> dao.getMessagesList().size() == 1 && new UserDao(app).getContactList().containsKey(b));
		assertEquals(InviteMesageStatus.BEAGREED, dao.getMessagesList().get(0).getStatus());
		assertEquals(b + "同意了你的好友请求",
				shadowOf(shadowOf(screenOfA.mNotificationManager).getNotification(101)).getContentText().toString());
		contacts = Robolectric.buildActivity(LfyContactListActivity.class).setup().get();
		waitCount((ListView) contacts.findViewById(R.id.list), 3);

		// With a chat to b open, the server pushes b's removal of a; the chat must close with a
		// toast, and every local trace of b must be gone, including invitation records, stored
		// contacts and the helper's in-memory contact list.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", b)).setup().get();
		post("http://203.0.113.10/chat/delete", "user=" + b + "&who=" + a);
		waitFor(() -> chat.isFinishing());
		assertEquals(b + "已把你从好友中删除", ShadowToast.getTextOfLatestToast());
		assertTrue(dao.getMessagesList().isEmpty());
		assertFalse(new UserDao(app).getContactList().containsKey(b));
		assertFalse(((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).getContactList().containsKey(b));
	}
}
