/*
 * Robolectric tests of the launch path, with the stub server started before each test. On the
 * first start the splash screen leads to the guide, and on later starts it goes straight to the
 * main screen. The main screen's tabs each bring up their own page. started, from TestSupport,
 * gives the intent that a screen started.
 */
package com.synolix.lfy.activity;

import android.content.Intent;
import android.widget.TextView;

import com.synolix.lfy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void firstStartGoesSplashGuideMain() throws Exception {
		// In a fresh test app no first_pref has been written, so the splash screen leads to the
		// guide.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = started(splash);
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// The start button writes isFirstIn as false in first_pref (read with true as its default)
		// and leads to MainActivity.
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertFalse(guide.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		intent = started(guide);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

		// the main screen's tabs: each shows its own page and hides the one before
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The interpret list is the page shown by default. Each tab tap is followed by idling the
		// looper before visibility is checked.
		assertTrue(main.findViewById(R.id.lv_interpret).isShown());
		main.findViewById(R.id.tv_tab_conversation).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.rl_one_mobile).isShown());
		assertFalse(main.findViewById(R.id.lv_interpret).isShown());
		main.findViewById(R.id.tv_tab_scene).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.lv_have_downloaded).isShown());
		assertFalse(main.findViewById(R.id.rl_one_mobile).isShown());
		main.findViewById(R.id.tv_tab_me).performClick();
		ShadowLooper.idleMainLooper();
		// When logged out, the me page shows 未登录 in place of a user name.
		assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		assertFalse(main.findViewById(R.id.lv_have_downloaded).isShown());
	}

	@Test
	public void nextStartGoesSplashMain() throws Exception {
		// the guide seen once (it alone writes first_pref), the next start skips it
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Robolectric gives each test fresh preferences, so the guide is run here to write the
		// flag this test depends on.
		guide.findViewById(R.id.btn_guide_start).performClick();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent intent = started(splash);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
	}
}
