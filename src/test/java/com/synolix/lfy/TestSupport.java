package com.synolix.lfy;

import android.app.Activity;
import android.widget.EditText;

import com.synolix.lfy.activity.LfyLoginActivity;
import com.synolix.lfy.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shared steps of the screen tests: accounts on the server stand-in, login through the app, waiting. */
public class TestSupport {

	/** Registers a new account (password "pw") on the server stand-in and returns its name. */
	public static String account() throws Exception {
		return account("u");
	}

	/** The same with a name starting with prefix (e.g. for the contact list's header letters). */
	public static String account(String prefix) throws Exception {
		StubServer.start();
		String user = prefix + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/lfy-api/RegisterUser/").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("{\"username\":\"" + user + "\",\"password\":\"" + CommonUtils.MD5("pw") + "\"}").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		return user;
	}

	/**
	 * Logs in through LfyLoginActivity as a user does (logging out a user logged in before) and waits until
	 * the screen is done: token, chat login, user details and friends stored.
	 */
	public static Activity login(String user, String password) throws Exception {
		StubServer.start();
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			DemoHXSDKHelper.getInstance().logout(true, null);
		}
		final LfyLoginActivity login = Robolectric.buildActivity(LfyLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(user);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
		login.findViewById(R.id.ibtn_login).performClick();
		// the screen finishes after the user details and the friends are stored
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && DemoHXSDKHelper.getInstance().isLogined();
			}
		});
		return login;
	}

	/** Runs the paused main looper until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}
}
