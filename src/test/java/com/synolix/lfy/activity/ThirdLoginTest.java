/*
 * Robolectric tests of QQ and WeChat login, using accounts set through
 * UMServiceFactory.setTestAccount that the login buttons then use. loginWith taps a button, waits
 * for the login screen to finish and checks that MainActivity follows with the expected user
 * logged in. The accounts are cleared after each test, so a test without one gets a cancelled
 * login.
 */
package com.synolix.lfy.activity;

import com.easemob.applib.utils.HXPreferenceUtils;
import com.synolix.lfy.DemoHXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	@After
	public void signOut() {
		// Null removes each platform's test account, so later tests do not log in with it.
		UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, null);
		UMServiceFactory.setTestAccount(SHARE_MEDIA.WEIXIN, null);
	}

	/**
	 * The login screen is opened with no from, so MainActivity comes after the login.
	 */
	private static void loginWith(int button, String user) throws Exception {
		final LfyLoginActivity login = LoginTest.open(null);
		login.findViewById(button).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(MainActivity.class.getName(), LoginTest.next(login));
		assertEquals(user, LfyApplication.getInstance().getUserName());
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void qqAndWeChatUsersRegisterAndLogIn() throws Exception {
		// The nanosecond clock makes the open ids new on each run, so each login creates a new
		// user.
		String id = "" + System.nanoTime();
		Map<String, Object> qq = new HashMap<String, Object>();
		qq.put("openid", "q" + id);
		qq.put("screen_name", "小明");
		qq.put("gender", "男");
		qq.put("profile_image_url", "http://q.example/a.png");
		UMServiceFactory.setTestAccount(SHARE_MEDIA.QQ, qq);
		// The QQ user name is third3_ plus the openid. The stored third-party login type is 3, and
		// gender 男 is stored as m.
		loginWith(R.id.iv_login_qq, "third3_q" + id);
		assertEquals("小明", HXPreferenceUtils.getInstance().getCurrentUserNick());
		assertEquals("m", HXPreferenceUtils.getInstance().getCurrentUserSex());
		assertEquals(3, HXPreferenceUtils.getInstance().getCurrentUserThreeLogin());
		// Logging out between the two logins means the WeChat login starts from a logged-out
		// state.
		DemoHXSDKHelper.getInstance().logout(true, null);

		Map<String, Object> wx = new HashMap<String, Object>();
		wx.put("openid", "w" + id);
		wx.put("nickname", "Lily");
		wx.put("sex", 2);
		wx.put("headimgurl", "http://wx.example/h/0");
		UMServiceFactory.setTestAccount(SHARE_MEDIA.WEIXIN, wx);
		// The WeChat user name is third1_ plus the openid, with login type 1, and sex 2 is stored
		// as f.
		loginWith(R.id.iv_login_weixin, "third1_w" + id);
		assertEquals("f", HXPreferenceUtils.getInstance().getCurrentUserSex());
		assertEquals(1, HXPreferenceUtils.getInstance().getCurrentUserThreeLogin());
	}

	@Test
	public void withoutAccountTheLoginFailsAndButtonsComeBack() throws Exception {
		LfyLoginActivity login = LoginTest.open(null);
		// With no WeChat account set, the tap disables the login buttons while the login runs. A
		// cancel toast then follows, both buttons are enabled again and nobody is logged in.
		login.findViewById(R.id.iv_login_weixin).performClick();
		assertFalse(login.findViewById(R.id.iv_login_qq).isEnabled());
		TestSupport.toast("授权取消");
		assertTrue(login.findViewById(R.id.iv_login_qq).isEnabled());
		assertTrue(login.findViewById(R.id.iv_login_weixin).isEnabled());
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
	}
}
