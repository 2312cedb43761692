/*
 * Exercises the screens reached from the Me tab: the paged collection list, settings switches and
 * voice options, cache clearing, and the about screen with its version, agreement, store link,
 * feedback and update download. Tests log in through shared helpers, seed server data with
 * MeTabTest's call, then drive the activity and poll until the views or the server match. The
 * fields ptr, list and who are set by the collection test and read by its helpers onServer, rows
 * and row. The field s is set by settings() and read by on(). Those helpers therefore work only
 * after their setup step.
 */
package com.synolix.lfy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.utils.TTSPlayer;
import com.synolix.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.synolix.lfy.activity.MeTabTest.call;
import static com.synolix.lfy.TestSupport.pull;
import static com.synolix.lfy.TestSupport.text;
import static com.synolix.lfy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collection, settings and about, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
	private PullToRefreshListView ptr;
	private ListView list;
	private String who;

	/**
	 * Reads a private field by reflection from the object's own class, not its superclasses; it is
	 * used to inspect the chat SDK's options and the TTS player's synthesizer.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Clicks the positive button of the latest AlertDialog and runs the main looper so work posted
	 * by the click completes; the dialog is returned so callers can still read its views.
	 */
	private static AlertDialog confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return d;
	}

	/**
	 * Counts the collection entries kept on the server for who, asking for up to 100 from the
	 * start, which is enough for the 23 made in the test.
	 */
	private int onServer() throws Exception {
		return call("CollectList", who + ",\"start\":0,\"pagesize\":100}").getAsJsonArray("data").size();
	}

	/**
	 * Polls until the adapter holds exactly n rows, including zero; this is how a refresh, a
	 * load-more or a clear is awaited.
	 */
	private void rows(final int n) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n;
			}
		});
	}

	/**
	 * Builds a fresh view with no recycled view passed in, so the result reflects the adapter's
	 * current data only.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void collectionPagesDeletesCopiesForwardsAndClears() throws Exception {
		String user = TestSupport.account();
		TestSupport.login(user, "pw");
		// who lacks the closing brace, so each call appends its own fields after it.
		who = "{\"token\":\"" + LfyApplication.getInstance().getToken() + "\",\"username\":\"" + user + "\"";
		// 23 entries give pages of 10, 10 and 3, and the newest entry comes first.
		for (int i = 1; i <= 23; i++) {
			call("Collect", who + ",\"src_content\":\"句子" + i + "\",\"des_content\":\"sentence " + i + "\"}");
		}
		CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ptr = (PullToRefreshListView) c.findViewById(R.id.lv_collection);
		list = ptr.getRefreshableView();
		rows(10);
		assertEquals("句子23", text(row(0), R.id.tv_text));
		// Judging by the counts, pulling with true loads the next page (10 to 20 to 23) and
		// pulling with false refreshes back to the first page of 10.
		pull(ptr, true);
		rows(20);
		pull(ptr, true);
		rows(23);
		pull(ptr, false);
		rows(10);

		View first = row(0);
		// A long press reveals the row's action bar, and a freshly built row 0 must show it too,
		// so that state is kept in the adapter and not only in the view.
		first.findViewById(R.id.tv_text).performLongClick();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.rl_other).getVisibility());
		// Copy puts the source and the translation, joined by a newline, on the clipboard.
		first.findViewById(R.id.ibtn_copy).performClick();
		assertEquals("句子23\nsentence 23", ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		first.findViewById(R.id.ibtn_transpond).performClick();
		Intent forward = shadowOf(c).getNextStartedActivity();
		assertEquals("句子23", forward.getStringExtra("forward_msg_content"));
		assertEquals("sentence 23", forward.getStringExtra("translate"));
		// The full-screen button starts another screen that carries the translation.
		first.findViewById(R.id.ibtn_is_full_screen).performClick();
		assertEquals("sentence 23", shadowOf(c).getNextStartedActivity().getStringExtra("translate"));
		// Deleting the top entry removes it on the server too: 9 rows stay from the first page and
		// 22 entries remain on the server.
		first.findViewById(R.id.ibtn_delete).performClick();
		rows(9);
		assertEquals("句子22", text(row(0), R.id.tv_text));
		assertEquals(22, onServer());

		// The clear icon asks for confirmation before emptying both the list and the server.
		c.findViewById(R.id.iv_delete).performClick();
		confirm();
		rows(0);
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, onServer());

		// a refused request shows the server's message
		LfyApplication.getInstance().writeTokenToSharedPreference("expired");
		Robolectric.buildActivity(CollectionActivity.class).setup();
		toast("登录已失效，请重新登录");
	}

	/**
	 * Holds the settings screen built last, which on() reads.
	 */
	private LfySettingActivity s;

	/**
	 * Builds a new settings screen on each call, so a second call can only show what was stored by
	 * the first.
	 */
	private LfySettingActivity settings() {
		return s = Robolectric.buildActivity(LfySettingActivity.class).setup().get();
	}

	/**
	 * A switch counts as on when the given indicator view is visible.
	 */
	private boolean on(int open) {
		return s.findViewById(open).getVisibility() == View.VISIBLE;
	}

	@Test
	public void settingsAreStoredAndShownAgain() throws Exception {
		// Each row lists the clickable row, its on indicator and its off indicator; options gives
		// the matching field of the chat SDK's options in the same order.
		int[][] rows = { { R.id.rl_switch_sound, R.id.iv_switch_open_sound, R.id.iv_switch_close_sound },
				{ R.id.rl_switch_vibrate, R.id.iv_switch_open_vibrate, R.id.iv_switch_close_vibrate },
				{ R.id.rl_switch_speaker, R.id.iv_switch_open_speaker, R.id.iv_switch_close_speaker },
				{ R.id.rl_switch_notification, R.id.iv_switch_open_notification, R.id.iv_switch_close_notification } };
		String[] options = { "noticeBySound", "noticedByVibrate", "useSpeaker", "notificationEnable" };
		try {
			settings();
			// Every switch starts on, and one tap turns it off and sets its SDK option to false.
			for (int i = 0; i < rows.length; i++) {
				assertTrue(on(rows[i][1]));
				s.findViewById(rows[i][0]).performClick();
				assertFalse(on(rows[i][1]));
				assertTrue(on(rows[i][2]));
				assertEquals(false, field(EMChatManager.getInstance().getChatOptions(), options[i]));
			}
			// Picks the male voice and the fast speed and flips autoplay, recording autoplay's
			// state beforehand because its starting value isn't fixed here.
			s.findViewById(R.id.ll_setting_boy_choose).performClick();
			s.findViewById(R.id.rbtn_lfy_setting_speed_fast).performClick();
			boolean auto = on(R.id.iv_switch_open_autoplay);
			s.findViewById(R.id.rl_switch_autoplay).performClick();

			// A second screen must show every choice made on the first one.
			settings();
			for (int[] row : rows) {
				assertTrue(on(row[2]) && !on(row[1]));
			}
			// notifications off hide their sound and vibrate rows
			assertEquals(View.GONE, s.findViewById(R.id.rl_switch_sound).getVisibility());
			assertEquals(View.GONE, s.findViewById(R.id.rl_switch_vibrate).getVisibility());
			assertEquals(View.VISIBLE, s.findViewById(R.id.ll_setting_boy_choose_iv).getVisibility());
			assertEquals(View.GONE, s.findViewById(R.id.ll_setting_girl_choose_iv).getVisibility());
			assertTrue(((RadioButton) s.findViewById(R.id.rbtn_lfy_setting_speed_fast)).isChecked());
			assertEquals(!auto, on(R.id.iv_switch_open_autoplay));
			assertEquals(!auto, LfyApplication.getInstance().getSettingAutoPlayer());
		} finally {
			// Putting back default chat options keeps the switched-off state from reaching other
			// tests.
			EMChatManager.getInstance().setChatOptions(new EMChatOptions());
		}
		StubServer.start();
		TTSPlayer player = TTSPlayer.getInstance();
		// After a phrase is played, the synthesizer in the player's private field must carry the
		// stored choices: gender "m" and speed 1.3 for fast, both read through reflection.
		player.TTSPlay("早上好");
		player.stop();
		Object synthesizer = field(player, "ztSynthesizer");
		assertEquals("m", synthesizer.getClass().getMethod("getGender").invoke(synthesizer));
		assertEquals(1.3f, synthesizer.getClass().getMethod("getSpeed").invoke(synthesizer));
		// s is still the second settings screen; choosing slow must store 0.7.
		s.findViewById(R.id.rbtn_lfy_setting_speed_slow).performClick();
		assertEquals(0.7f, LfyApplication.getInstance().getSettingSpeedChoose(), 0);
	}

	@Test
	public void clearCacheEmptiesCaches() throws Exception {
		// Mounted external storage makes the external cache directory available, so it can be
		// counted and cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File internal = new File(LfyApplication.getInstance().getCacheDir(), "page.bin");
		File external = new File(LfyApplication.getInstance().getExternalCacheDir(), "img.bin");
		// Writing 3000 bytes into each cache makes the shown size non-zero.
		for (File f : new File[] { internal, external }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[3000]);
			out.close();
		}
		TextView size = (TextView) settings().findViewById(R.id.tv_cache_size);
		assertFalse(size.getText().toString().equals("0.0Byte"));
		s.findViewById(R.id.rl_clean_cache).performClick();
		confirm();
		// After confirmation, the size label reads 0.0Byte and both files are gone.
		assertEquals("0.0Byte", size.getText().toString());
		assertEquals("清理完毕!", ShadowToast.getTextOfLatestToast());
		assertFalse(internal.exists() || external.exists());

		// Resetting the dialog record shows that no new confirmation appears when there is nothing
		// left to clear.
		ShadowAlertDialog.reset();
		s.findViewById(R.id.rl_clean_cache).performClick();
		assertEquals("无需清理!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutShowsVersionAgreementRatingAndFeedback() throws Exception {
		StubServer.start();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		a.findViewById(R.id.rl_copy).performClick();
		assertEquals(ProtocolActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.rl_me_collect).performClick();
		// The rating row opens this package's store page through a market URI.
		assertEquals(Uri.parse("market://details?id=com.synolix.lfy"), shadowOf(a).getNextStartedActivity().getData());
		// no app store on the phone: a message, and the screen stays
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.rl_me_collect).performClick();
		assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
		// Turned back off so later starts are recorded without needing to resolve.
		shadowOf(a.getApplication()).checkActivities(false);

		a.findViewById(R.id.rl_feedback).performClick();
		// Confirming feedback with an empty field sets an error on the field instead of sending
		// it; the second dialog sends text and gets the thanks toast.
		EditText edit = (EditText) confirm().findViewById(R.id.tv_dialog_new_userpwd);
		assertEquals("请提出您宝贵的意见", edit.getError().toString());
		a.findViewById(R.id.rl_feedback).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_new_userpwd)).setText("希望增加日语");
		confirm();
		toast("提交成功，感谢您的反馈！");
	}

	@Test
	public void aboutDownloadsAndInstallsANewerVersion() throws Exception {
		StubServer.start();
		final AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// While the server's latest version equals the installed one, the check reports that the
		// app is up to date.
		a.findViewById(R.id.rl_versions).performClick();
		toast("当前为最新版本！");

		// the package manager reads the stand-in's archive as this app, signed alike
		File apk = new File(a.getExternalFilesDir(null), "Longfanyi.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = a.getPackageName();
		archive.signatures = new Signature[] { new Signature("0102") };
		shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures = archive.signatures;

		// A newer version on the server makes the check offer an update; the finally block
		// restores v1.0 for other tests.
		StubServer.start().api.setLatestVersion("v1.1");
		try {
			a.findViewById(R.id.rl_versions).performClick();
			// Waits until the latest dialog is both showing and titled as an update, because the
			// version check completes asynchronously.
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					return d.isShowing() && a.getString(R.string.version_update_title).equals(shadowOf(d).getTitle());
				}
			});
			confirm();
			// The progress dialog that appears once the update is confirmed is taken as the latest
			// dialog straight away.
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(a).peekNextStartedActivity() != null;
				}
			});
			// The install intent targets the downloaded file with the package-archive MIME type;
			// the file holds the server's body, and both progress and max equal the file's length.
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("LFY v1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
			assertEquals(apk.length(), progress.getProgress());
			assertEquals(apk.length(), progress.getMax());
		} finally {
			StubServer.start().api.setLatestVersion("v1.0");
		}
	}
}
