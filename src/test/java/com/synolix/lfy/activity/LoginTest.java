/*
 * Covers logging in and out through LfyLoginActivity under Robolectric, with a local HTTP server
 * holding accounts and friendships. Small package-visible helpers open the login screen with an
 * optional "from" extra, fill fields, read field errors and name the next started activity. The
 * tests check where a successful login leads and what is saved in the app, the chat SDK and the
 * local contacts. They also check that secrets stay out of the log, and how empty fields, a wrong
 * password and a server error are reported.
 */
package com.synolix.lfy.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.db.UserDao;
import com.synolix.lfy.utils.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The server is started before the screen is built, and setup() runs create, start and resume;
	 * a null from gives a null extra, which is the plain login case.
	 */
	static LfyLoginActivity open(String from) throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LfyLoginActivity.class).putExtra("from", from);
		return Robolectric.buildActivity(LfyLoginActivity.class, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field shows no error, so callers can assert that it has none.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * Consumes the next started activity from the shadow's queue, so a second call sees the one
	 * after it; this fails with a NullPointerException when nothing was started.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** No log line written so far holds any of the secrets (password hash, token). */
	static void keptOutOfLog(String... secrets) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			for (String secret : secrets) {
				// The failure message names the log tag and line, so a leak points straight to its
				// source.
				assertFalse(item.tag + ": " + item.msg, item.msg.contains(secret));
			}
		}
	}

	@Test
	public void userLogsInWithFriendsAndStaysLoggedInAcrossRestart() throws Exception {
		String a = TestSupport.account();
		String b = TestSupport.account();
		// b is made a's friend on the server before login, so the contacts fetched at login must
		// include b.
		StubServer.start().api.addFriend(a, b);

		Activity login = TestSupport.login(a, "pw");
		assertEquals(MainActivity.class.getName(), next(login));
		assertEquals(a, LfyApplication.getInstance().getUserName());
		assertEquals(a, EMChatManager.getInstance().getCurrentUser());
		assertFalse(LfyApplication.getInstance().getToken().isEmpty());
		assertEquals(a, HXPreferenceUtils.getInstance().getCurrentUserNick());
		assertTrue(new UserDao(login).getContactList().containsKey(b));
		// The secrets checked are the MD5 hash of the password and the token received at login.
		keptOutOfLog(CommonUtils.MD5("pw"), LfyApplication.getInstance().getToken());

		// a friend added meanwhile reaches the contacts when the app starts again
		String c = TestSupport.account();
		StubServer.start().api.addFriend(a, c);
		// Re-running the SDK helper's init on the same application acts as a fresh start, and the
		// stored session must still count as logged in without credentials being typed again.
		LfyApplication.hxSDKHelper.onInit(RuntimeEnvironment.getApplication());
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		assertEquals(a, EMChatManager.getInstance().getCurrentUser());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new UserDao(splash).getContactList().containsKey(c);
			}
		});
	}

	@Test
	public void fromNamesTheScreenAfterLogin() throws Exception {
		// Each case pairs a from extra with the activity expected after login; a new account is
		// used for each, so every login succeeds.
		String[][] cases = { { "ChangeAvatar", MyInformationActivity.class.getName() },
				{ "toCollectionActivity", CollectionActivity.class.getName() },
				{ "sence", ChatAllHistoryActivity.class.getName() } };
		for (String[] c : cases) {
			LfyLoginActivity login = open(c[0]);
			type(login, R.id.edt_username, TestSupport.account());
			type(login, R.id.edt_pwd, "pw");
			login.findViewById(R.id.ibtn_login).performClick();
			final LfyLoginActivity l = login;
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return l.isFinishing();
				}
			});
			// c[0] is the assertion message, so a failure names the from value that went wrong.
			assertEquals(c[0], c[1], next(login));
			// Logging out before the next case makes each login start from a clean session.
			DemoHXSDKHelper.getInstance().logout(true, null);
		}
	}

	@Test
	public void emptyFieldsShowTheirErrors() throws Exception {
		LfyLoginActivity login = open(null);
		// With both fields empty only the username error is checked; once a username is typed, the
		// password field reports its own error.
		login.findViewById(R.id.ibtn_login).performClick();
		assertEquals(login.getString(R.string.username_empty), error(login, R.id.edt_username));
		type(login, R.id.edt_username, "someone");
		login.findViewById(R.id.ibtn_login).performClick();
		assertEquals(login.getString(R.string.pwd_empty), error(login, R.id.edt_pwd));
	}

	@Test
	public void wrongPasswordFailsAndStaysLoggedOutUntilTheRightOne() throws Exception {
		final LfyLoginActivity login = open(null);
		type(login, R.id.edt_username, TestSupport.account());
		type(login, R.id.edt_pwd, "wrong");
		login.findViewById(R.id.ibtn_login).performClick();
		toast("登录失败:用户名或者密码错误");
		// A failed login leaves the SDK logged out and the screen open for another try.
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
		assertFalse(login.isFinishing());
		// the right password then logs in from the same screen
		type(login, R.id.edt_pwd, "pw");
		login.findViewById(R.id.ibtn_login).performClick();
		toast("登录成功");
		assertTrue(login.isFinishing());
	}

	@Test
	public void serverErrorToasts() throws Exception {
		StubServer.start();
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The declared length of 5 matches the five-byte body written next.
				ex.sendResponseHeaders(500, 5);
				ex.getResponseBody().write("error".getBytes());
				ex.close();
			}
		});
		broken.start();
		// Setting the JDK's http.proxyPort property to the broken server sends proxied HTTP
		// requests there; the finally block points it back at the normal server's port and stops
		// the broken one.
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
		try {
			LfyLoginActivity login = open(null);
			type(login, R.id.edt_username, "someone");
			type(login, R.id.edt_pwd, "pw");
			login.findViewById(R.id.ibtn_login).performClick();
			toast(login.getString(R.string.service_temporarily_unavailable));
			// A failed login must store no user name.
			assertNull(LfyApplication.getInstance().getUserName());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(StubServer.start().port()));
			broken.stop(0);
		}
	}

	@Test
	public void logoutFromMyInformationOpensLogin() throws Exception {
		String user = TestSupport.account();
		TestSupport.login(user, "pw");
		MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
		info.findViewById(R.id.rl_logout).performClick();
		// After the positive button of the confirmation is clicked, idling the main looper runs
		// whatever the click posted before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(info.isFinishing());
		assertEquals(LfyLoginActivity.class.getName(), next(info));
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
		assertNull(LfyApplication.getInstance().getUserName());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}
}
