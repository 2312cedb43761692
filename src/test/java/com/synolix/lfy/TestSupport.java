package com.synolix.lfy;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.lfy.activity.LfyLoginActivity;
import com.synolix.lfy.utils.CommonUtils;
import com.synolix.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		post("http://203.0.113.10/lfy-api/RegisterUser/", "{\"username\":\"" + user + "\",\"password\":\"" + CommonUtils.MD5("pw") + "\"}");
		return user;
	}

	/** Posts body (JSON for lfy-api, a form for chat) to the server stand-in and returns its answer. */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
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

	/** Waits until the latest toast says text. */
	public static void toast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen that a starts, waited for (e.g. after the splash's 2 s). */
	public static Intent started(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A row view of the list, bound as the list binds it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A finger drawn over the list: up from the bottom (load more) or down from the top (refresh). */
	public static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(up ? list.getCount() - 1 : 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		drag(ptr, up ? 800 : 100, up ? 100 : 800);
	}

	/** A finger drawn down the view from y to y1, then the animations run. */
	public static void drag(View v, float y, float y1) {
		float[] ys = { y, y + (y1 - y) / 5, y1, y1 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0));
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** 16 kHz 16 bit PCM: pairs of frequency (0 = silence) and seconds. */
	public static byte[] pcm(double... spans) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < spans.length; k += 2) {
			for (int i = 0; i < (int) (spans[k + 1] * 16000); i++) {
				short v = spans[k] == 0 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * spans[k] * i / 16000));
				out.write(v);
				out.write(v >> 8);
			}
		}
		return out.toByteArray();
	}
}
