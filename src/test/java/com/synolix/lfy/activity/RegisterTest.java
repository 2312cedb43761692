/*
 * Robolectric tests of sign-up, run against the stub server. They cover submitting the register
 * form, the automatic login that follows and the phone binding screen it leads to. phone,
 * waitFinished and registerAndLogIn are package-level static helpers, while type, error, open,
 * next and keptOutOfLog come from LoginTest. User names and phone numbers are built from
 * System.nanoTime, so each run asks for a new account.
 */
package com.synolix.lfy.activity;

import android.app.Activity;
import android.content.Intent;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.synolix.lfy.activity.LoginTest.error;
import static com.synolix.lfy.TestSupport.toast;
import static com.synolix.lfy.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** A fresh mobile number. */
	static String phone() {
		// The prefix 13 is followed by the nanosecond clock modulo 10^9, zero-padded to nine
		// digits, giving eleven digits. For example, a clock ending in 000000042 gives
		// 13000000042.
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	/**
	 * Waits through TestSupport.waitFor until a is finishing, for flows that end after the click
	 * has returned.
	 */
	static void waitFinished(final Activity a) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Builds the register screen from intent, fills in the user, password and repeat fields, and
	 * taps register. It returns without waiting, so each caller either waits or checks at once, as
	 * its case needs.
	 */
	private static LfyRegisterActivity register(Intent intent, String user, String pw, String repeat) throws Exception {
		LfyRegisterActivity r = Robolectric.buildActivity(LfyRegisterActivity.class, intent).setup().get();
		type(r, R.id.edt_username, user);
		type(r, R.id.edt_pwd, pw);
		type(r, R.id.edt_re_pwd, repeat);
		r.findViewById(R.id.iv_register).performClick();
		return r;
	}

	private static LfyRegisterActivity register(String user, String pw, String repeat) throws Exception {
		StubServer.start();
		return register(new Intent(RuntimeEnvironment.getApplication(), LfyRegisterActivity.class), user, pw, repeat);
	}

	/** Registers user through the login screen's register link and returns the phone binding screen. */
	static LfyRegisterMobileActivity registerAndLogIn(String from, String user, String pw) throws Exception {
		// from is handed to the login screen and decides where the flow ends: null leads to
		// MainActivity and toCollectionActivity to CollectionActivity in the tests below.
		LfyLoginActivity login = LoginTest.open(from);
		login.findViewById(R.id.tv_register).performClick();
		// The register link's own intent is used, so the register screen opens as the login screen
		// starts it; the same password is typed twice.
		LfyRegisterActivity r = register(shadowOf(login).getNextStartedActivity(), user, pw, pw);
		waitFinished(r);
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		assertEquals(user, LfyApplication.getInstance().getUserName());
		// Once it finishes, the register screen starts the phone binding screen, which is then
		// built from that intent.
		Intent intent = shadowOf(r).getNextStartedActivity();
		assertEquals(LfyRegisterMobileActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LfyRegisterMobileActivity.class, intent).setup().get();
	}

	@Test
	public void newUserRegistersLogsInAndBindsPhone() throws Exception {
		String user = "r" + System.nanoTime();
		String phone = phone();
		LfyRegisterMobileActivity mobile = registerAndLogIn(null, user, "secret1");

		// a harmless mistake first: an invalid number is refused and nothing is stored
		type(mobile, R.id.edt_mobile, "12345");
		// Submitting 12345 shows the validation toast and keeps the screen open.
		mobile.findViewById(R.id.rl_submit).performClick();
		toast("手机号验证失败，请重新输入手机号！");
		assertFalse(mobile.isFinishing());

		type(mobile, R.id.edt_mobile, phone);
		mobile.findViewById(R.id.rl_submit).performClick();
		// A valid number finishes the screen, stores the number for the current user and moves on
		// to MainActivity.
		waitFinished(mobile);
		assertEquals(phone, HXPreferenceUtils.getInstance().getCurrentUserMobile());
		assertEquals(MainActivity.class.getName(), LoginTest.next(mobile));
		// The server must hold the chosen password, and neither its MD5 nor the token may show up
		// in the log.
		assertTrue(StubServer.start().api.checkPassword(user, "secret1"));
		LoginTest.keptOutOfLog(CommonUtils.MD5("secret1"), LfyApplication.getInstance().getToken());
	}

	@Test
	public void skipGoesToTheScreenFromNames() throws Exception {
		// Skip finishes the screen without storing a phone number and goes to the screen named by
		// from, here the collection screen.
		LfyRegisterMobileActivity mobile = registerAndLogIn("toCollectionActivity", "r" + System.nanoTime(), "secret2");
		mobile.findViewById(R.id.tv_skip).performClick();
		assertTrue(mobile.isFinishing());
		assertEquals(CollectionActivity.class.getName(), LoginTest.next(mobile));
		assertNull(HXPreferenceUtils.getInstance().getCurrentUserMobile());
	}

	@Test
	public void takenNameShowsServerMessage() throws Exception {
		// TestSupport.account() names a user the stub server already has, so registering it shows
		// the server's message and neither logs in nor finishes.
		LfyRegisterActivity r = register(TestSupport.account(), "secret", "secret");
		toast("用户名已存在");
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
		assertFalse(r.isFinishing());
	}

	@Test
	public void shortPasswordAndDifferingRepeatShowTheirErrors() throws Exception {
		// A five-character password is refused on its own field. With six characters the repeat,
		// still 12345, differs and is refused on its field instead. In neither case is the user
		// created on the server.
		LfyRegisterActivity r = register("someone", "12345", "12345");
		assertEquals("密码至少为6位！", error(r, R.id.edt_pwd));
		type(r, R.id.edt_pwd, "123456");
		r.findViewById(R.id.iv_register).performClick();
		assertEquals(r.getString(R.string.register_pwd_different), error(r, R.id.edt_re_pwd));
		assertFalse(StubServer.start().api.userExists("someone"));
	}
}
