/*
 * Registers an account with a phone number and an old password directly on the stub server. It
 * then goes through the forgot-password screen opened from login. That screen must reject a
 * changed number, disable the code button after sending a code, and refuse a wrong code. With the
 * code the stub server recorded, the new password must replace the old one and log in.
 */
package com.synolix.lfy.activity;

import android.widget.TextView;

import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.toast;
import static com.synolix.lfy.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Test
	public void codeFromSmsSetsNewPasswordThatLogsIn() throws Exception {
		String user = "f" + System.nanoTime();
		String phone = RegisterTest.phone();
		TestSupport.post("http://203.0.113.10/lfy-api/RegisterUser/", "{\"username\":\"" + user + "\",\"password\":\""
				+ CommonUtils.MD5("oldpass") + "\",\"telphone\":\"" + phone + "\"}");
		LfyLoginActivity login = LoginTest.open(null);
		login.findViewById(R.id.tv_forget_password).performClick();
		final ForgetPasswordActivity forget = Robolectric
				.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// The number with its first digit replaced by 2 is expected to be rejected before any code
		// is sent.
		type(forget, R.id.edt_mobile, "2" + phone.substring(1));
		forget.findViewById(R.id.rl_get_captcha).performClick();
		toast(forget.getString(R.string.mobile_invalid));

		type(forget, R.id.edt_mobile, phone);
		forget.findViewById(R.id.rl_get_captcha).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) forget.findViewById(R.id.tv_get_captcha)).getText().toString().startsWith("重新获取");
			}
		});
		// After a code is sent, the button must be disabled while its text reads 重新获取.
		assertFalse(forget.findViewById(R.id.rl_get_captcha).isClickable());
		String code = StubServer.start().api.lastSmsCode(phone);

		type(forget, R.id.edt_pwd, "newpass");
		// Picks a code that surely differs from the one sent, to trigger the wrong-code toast.
		type(forget, R.id.edt_captcha, code.equals("123456") ? "654321" : "123456");
		forget.findViewById(R.id.rl_submit).performClick();
		toast("验证码错误");
		type(forget, R.id.edt_captcha, code);
		forget.findViewById(R.id.rl_submit).performClick();
		RegisterTest.waitFinished(forget);
		// A successful reset goes back to the login screen.
		assertEquals(LfyLoginActivity.class.getName(), LoginTest.next(forget));
		// The old password must no longer match on the server.
		assertFalse(StubServer.start().api.checkPassword(user, "oldpass"));

		TestSupport.login(user, "newpass");
		assertEquals(user, LfyApplication.getInstance().getUserName());
	}
}
