/*
 * run walks from the launch intent through one activity after another. For each, it builds the
 * activity, lets the main looper and background work settle, captures it with show, and takes the
 * next started activity as the next intent. GuideActivity is paged through and its start button
 * clicked. MainActivity has each tab clicked and ends the walk. Any other screen is only captured.
 * The shots counter is shared by both walks, so file numbers keep capture order.
 */
package com.synolix.lfy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.lfy.activity.GuideActivity;
import com.synolix.lfy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the Android host would, under Robolectric: the server stand-in, the manifest's
 * application, then its launcher activity and every screen it opens until the main screen, twice
 * (first start, next start). Writes a screenshot of each screen to target/screens and prints the
 * texts shown. Not a test (its name escapes surefire's patterns); run it with
 * mvn -o test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	private final File dir = new File("target/screens");
	/**
	 * Counts across both runs, so the first file is 01-… and later files never overwrite earlier
	 * ones.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer.start();
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// The same launcher intent starts both runs, so what the first run stored decides which
		// screens the second run passes through.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("=== first start");
		run(launch);
		System.out.println("=== next start");
		run(launch);
	}

	private void run(Intent intent) throws Exception {
		while (true) {
			// The class named by the intent is loaded by name, and setup takes it through create,
			// start and resume with that intent's extras.
			Activity a = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			settle(500);
			if (a instanceof GuideActivity) {
				ViewPager pager = (ViewPager) a.findViewById(R.id.vp_guide);
				for (int i = 0; i < pager.getAdapter().getCount(); i++) {
					// Without smooth scrolling no page animation has to run before the capture.
					pager.setCurrentItem(i, false);
					settle(100);
					show(a, "-page" + i);
				}
				a.findViewById(R.id.btn_guide_start).performClick();
			} else if (a instanceof MainActivity) {
				int[] tabs = { R.id.tv_tab_interpret, R.id.tv_tab_conversation, R.id.tv_tab_scene, R.id.tv_tab_me };
				for (int i = 0; i < tabs.length; i++) {
					a.findViewById(tabs[i]).performClick();
					settle(300);
					show(a, "-tab" + i);
				}
				// The tabs of MainActivity start no screen to follow, so the walk stops here.
				return;
			} else {
				show(a, "");
			}
			// Waits up to 10 s for this screen to start another, such as a splash screen that
			// moves on after a delay.
			intent = next(shadowOf(a), 10000);
			if (intent == null) {
				System.out.println("no next screen from " + a.getClass().getSimpleName());
				return;
			}
		}
	}

	/**
	 * The real sleep between idles gives background threads time to post their results. For
	 * example, 500 ms gives ten idles plus the final one.
	 */
	private static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen is followed
	 * once. The method returns null after ms without one.
	 */
	private static Intent next(ShadowActivity s, long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper();
			Intent i = s.getNextStartedActivity();
			if (i != null) {
				return i;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void show(Activity a, String part) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// For example, the third shot, taken on guide page 1, is named 03-GuideActivity-page1.png.
		File f = new File(dir, String.format("%02d-%s%s.png", ++shots, a.getClass().getSimpleName(), part));
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("--- " + a.getClass().getSimpleName() + " " + part + " -> " + f);
		texts(decor);
	}

	private static void texts(View v) {
		// isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!v.isShown()) {
			return;
		}
		// getGlobalVisibleRect is false for views clipped entirely off screen, such as pager pages
		// that are not current, so only text actually on screen is printed.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
