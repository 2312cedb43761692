/*
 * Robolectric tests of voice input, the interpret tab, the one-phone conversation, collection, the
 * recognizer and speech playback, with the microphone and speaker replaced by shadows. heard
 * counts the bytes the fake microphone has handed out, and played gathers every byte written to
 * any AudioTrack. setUp registers the speaker listener and tearDown removes it, so played holds
 * only this test's output. microphone installs a source and runUntil steps the main looper one
 * task at a time; speak combines them to run a voice dialog to its result. The failing-network
 * cases point http.proxyPort at port 1 and restore it in finally.
 */
package com.synolix.lfy.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synolix.lfy.LfyApplication;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.synolix.lfy.R;
import com.synolix.lfy.TestSupport;
import com.synolix.lfy.adapter.CollectAdapter;
import com.synolix.lfy.adapter.OneMobileChatAdapter;
import com.synolix.lfy.db.bean.OneMobileDB;
import com.synolix.lfy.db.bean.InterpretRecordDB;
import com.synolix.lfy.utils.TTSPlayer;
import com.elritra.asrcloud.ZTSpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.synolix.pulltorefresh.PullToRefreshListView;

import stubserver.StubServer;

import static com.synolix.lfy.TestSupport.pcm;
import static com.synolix.lfy.TestSupport.row;
import static com.synolix.lfy.TestSupport.toast;
import static com.synolix.lfy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice input, interpret, one phone, speech output, full screen, run from their screens. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

	/**
	 * Bytes read from the fake microphone since the last reset. It also serves as the read
	 * position into the pcm.
	 */
	private final AtomicInteger heard = new AtomicInteger();
	/**
	 * Every byte written to any AudioTrack while the listener is registered, in write order.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		@Override
		public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			played.write(data, 0, data.length);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		LfyApplication.dbinstance = null;
		// The playback lengths checked below are counted in buffers of this 640 bytes.
		ShadowAudioTrack.setMinBufferSize(640);
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	/** The microphone gives pcm (at four times real time), then silence. */
	private void microphone(final byte[] pcm) {
		// Resets the read position, so the new source starts at the first byte of its pcm.
		heard.set(0);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				try {
					// Sleeping n/128 ms for n bytes takes a quarter of the playing time at 32
					// bytes a ms (16000 samples of 2 bytes a second, the rate used for a second of
					// sound below), and never less than 1 ms. For example, a 640-byte read sleeps
					// 5 ms for 20 ms of sound.
					Thread.sleep(Math.max(1, n / 128));
				} catch (InterruptedException e) {
					// An interrupted read returns 0 bytes instead of throwing.
					return 0;
				}
				// getAndAdd claims the next n bytes, and past the end of pcm k drops to 0, so the
				// buffer is filled with silence. For example, a 1000-byte pcm read 640 bytes at a
				// time gives 640 real bytes, then 360 real bytes and 280 zeros, then only zeros.
				int from = heard.getAndAdd(n);
				int k = Math.max(0, Math.min(n, pcm.length - from));
				System.arraycopy(pcm, Math.min(from, pcm.length), b, off, k);
				Arrays.fill(b, off + k, off + n, (byte) 0);
				// Always reports a full read, so the recorder never sees the input end.
				return n;
			}
		});
	}

	/**
	 * Runs the main looper one message at a time, as a device does, until done holds or the activity
	 * finishes (so its result is the one set before finishing).
	 */
	private static void runUntil(Activity a, Callable<Boolean> done) throws Exception {
		// The shadow of the main looper, which is stepped by hand instead of being idled all at
		// once.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// a generous bound: the first Opus coding of a JVM is slow on a busy machine
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !a.isFinishing()
				&& !done.call();) {
			// The test thread sleeps 30 ms between checks so background work can post to the
			// looper. Queued tasks then run one by one, stopping as soon as the activity finishes,
			// so nothing after finish can change its result.
			Thread.sleep(30);
			while (!a.isFinishing() && !looper.isIdle()) {
				looper.runOneTask();
			}
		}
	}

	/** Speaks pcm into the voice dialog started with intent, taps button (done or cancel), returns its result. */
	Intent speak(Intent intent, final byte[] pcm, int button) throws Exception {
		// The source is installed before the dialog is built, so the recording reads this pcm from
		// its first byte.
		microphone(pcm);
		VoiceDialogActivity voice = Robolectric.buildActivity(VoiceDialogActivity.class, intent).setup().get();
		// Waits until the pcm and 12800 bytes of silence after it have been read, unless the
		// dialog finishes on its own first.
		runUntil(voice, () -> heard.get() > pcm.length + 12800);
		// A dialog that has already ended on its own is not clicked.
		if (!voice.isFinishing()) {
			voice.findViewById(button).performClick();
		}
		// Runs the looper until the dialog finishes. The result code must be RESULT_OK whichever
		// button was tapped, with the outcome carried in the result extra.
		runUntil(voice, () -> false);
		assertTrue(voice.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
		return shadowOf(voice).getResultIntent();
	}

	@Test
	public void voiceInputDoneWithoutSpeechCancelAndServerErrorEachReturnTheirOwnResult() throws Exception {
		// ench is the transfer type the interpret tab sends once English has been chosen as the
		// input language.
		Intent ench = new Intent().putExtra("transferType", "ench");
		// Empty pcm with done gives No_RESULT, and pcm(440, 1) with cancel gives ZR_STOP_NULL. The
		// same pcm with the proxy port set to 1 gives ZR_ERROR.
		assertEquals("ZTSpeechRecognizer.No_RESULT",
				speak(ench, new byte[0], R.id.rl_translate_recording_voice_submit).getStringExtra("result"));
		assertEquals("ZTSpeechRecognizer.ZR_STOP_NULL",
				speak(ench, pcm(440, 1), R.id.rl_translate_recording_voice_cancel).getStringExtra("result"));
		// The old proxy port is put back in finally, so later steps are not left pointing at port
		// 1.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("ZTSpeechRecognizer.ZR_ERROR",
					speak(ench, pcm(440, 1), R.id.rl_translate_recording_voice_submit).getStringExtra("result"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The translation of the tab's row shows, the DB row and a spoken translation. */
	@Test
	public void interpretTabTranslatesTheChosenLanguageAndActsOnItsRows() throws Exception {
		// Auto-play is off, so the speaker stays silent until a reading button is tapped.
		LfyApplication.getInstance().setSettingAutoPlayer(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the pair English -> Chinese from the popup, kept for the next start
		main.findViewById(R.id.ll_change_language_mini).performClick();
		// Item 1 of the language popup chooses English to Chinese. Choosing it closes the popup
		// and saves position 1 for the next start.
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.lv_window_select)).performItemClick(1);
		assertFalse(popup.isShowing());
		assertEquals(1, LfyApplication.getInstance().getInterPreferencesposition());
		assertEquals("英文", ((TextView) main.findViewById(R.id.tv_change_language_first)).getText().toString());

		main.findViewById(R.id.iv_speak).performClick();
		ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("ench", start.intent.getStringExtra("transferType"));
		// The dialog runs on real pcm, and its result intent is fed back to the tab as the
		// activity result.
		Intent voice = speak(start.intent, pcm(440, 1), R.id.rl_translate_recording_voice_submit);
		shadowOf(main).callOnActivityResult(start.requestCode, Activity.RESULT_OK, voice);
		final ListView list = (ListView) main.findViewById(R.id.lv_interpret);
		// The row only appears once the translation has arrived, so the test polls for it.
		waitFor(() -> list.getAdapter().getCount() == 1);
		String text = voice.getStringExtra("result");
		// The text recognized from pcm(440, 1) starts with voice 1.0, and the translation shown is
		// that text with the prefix [zh].
		assertTrue(text, text.startsWith("voice 1.0"));
		View row = row(list, 0);
		assertEquals("[zh] " + text, ((TextView) row.findViewById(R.id.tv_translation)).getText().toString());
		// Logged out, the record is stored under the user name robot with the recording's file
		// name, as not collected and with server id -1.
		InterpretRecordDB stored = LfyApplication.getHelper(main).getInterpretRecordDao().queryForAll().get(0);
		assertEquals("robot", stored.getUsername());
		assertEquals(voice.getStringExtra("fileName"), stored.getFilename());
		assertEquals("N", stored.getIscollected());
		assertEquals(-1, stored.getServerId());
		// no speech and a recognition error: their toasts, no row
		shadowOf(main).callOnActivityResult(start.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("result", "ZTSpeechRecognizer.No_RESULT"));
		assertEquals("我没有听清，请你再说一遍！", ShadowToast.getTextOfLatestToast());
		shadowOf(main).callOnActivityResult(start.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("result", "ZTSpeechRecognizer.ZR_ERROR"));
		assertEquals("网络识别出错", ShadowToast.getTextOfLatestToast());
		// a translation that fails: its toast, no row
		String port = System.getProperty("http.proxyPort");
		// With the proxy port set to 1 the translation fails, so only a toast appears and the list
		// keeps its one row.
		System.setProperty("http.proxyPort", "1");
		try {
			shadowOf(main).callOnActivityResult(start.requestCode, Activity.RESULT_OK, new Intent().putExtra("result", "你好"));
			toast("翻译失败,请检查网络!");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(1, list.getAdapter().getCount());
		// auto-play off: nothing spoken by itself; the reading button speaks the translation
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Nothing may have played after the wait and the idle, because auto-play is off.
		assertEquals(0, played.size());
		LfyApplication.getInstance().setSettingSpeedChoose(2f);
		row.findViewById(R.id.ibtn_player_translation).performClick();
		// a tone of 240 ms a character at double speed
		final int length = ("[zh] " + text).length() * 6 * 640;
		waitFor(() -> played.size() >= length);
		assertEquals(length, played.size());
		// the recording played back
		played.reset();
		// Playing the recording back must write at least 32000 bytes into the cleared buffer.
		row.findViewById(R.id.ibtn_player_text).performClick();
		waitFor(() -> played.size() >= 32000);

		// Copy joins the recognized text and its translation with one newline.
		row.findViewById(R.id.ibtn_copy).performClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text + "\n[zh] " + text, clip.getText().toString());
		row.findViewById(R.id.ibtn_is_full_screen).performClick();
		FullScrenActivity full = Robolectric.buildActivity(FullScrenActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("[zh] " + text, ((TextView) full.findViewById(R.id.tv_big)).getText().toString());
		// forward and collect ask for a login first
		row.findViewById(R.id.ibtn_transpond).performClick();
		// Logged out, forward shows a login toast and starts the login screen; collect starts the
		// login screen too.
		assertEquals("您未登录，请登录...", ShadowToast.getTextOfLatestToast());
		assertEquals(LfyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		row.findViewById(R.id.ibtn_collect).performClick();
		assertEquals(LfyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Delete removes both the row and its database record.
		row.findViewById(R.id.ibtn_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, LfyApplication.getHelper(main).getInterpretRecordDao().countOf());
		// no network: the voice dialog does not open
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The 800 ms pause keeps the next tap from counting as a second tap of a double click.
		Thread.sleep(800);
		main.findViewById(R.id.iv_speak).performClick();
		// With no active network, the speak button gives only a toast.
		assertEquals(main.getString(R.string.connect_failuer_toast), ShadowToast.getTextOfLatestToast());
	}

	/** Gives the result text of the voice dialog that the button opened with transferType, waits for its row. */
	private static void say(Activity a, int button, String transferType, String text) throws Exception {
		// Taps the button and takes the voice dialog request it recorded, without running the
		// dialog.
		a.findViewById(button).performClick();
		ShadowActivity.IntentForResult start = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(transferType, start.intent.getStringExtra("transferType"));
		// MainActivity keeps its rows in the interpret list, while the one-phone screen uses
		// lv_one_mobile.
		final ListAdapter rows = ((ListView) a.findViewById(a instanceof MainActivity ? R.id.lv_interpret
				: R.id.lv_one_mobile)).getAdapter();
		final int count = rows.getCount();
		// The fake result names a.opu as its recording. The row appears once the translation has
		// arrived, so the test waits for the count to rise by exactly one.
		shadowOf(a).callOnActivityResult(start.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("result", text).putExtra("fileName", "a.opu"));
		waitFor(() -> rows.getCount() == count + 1);
	}

	@Test
	public void collectedRowIsStoredWithItsServerIdUncollectedAndClearedByTheCollectionDelete() throws Exception {
		// Logged in for the whole test; finally logs out so that later tests start logged out.
		TestSupport.login(TestSupport.account(), "pw");
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			// chen is the transfer type for Chinese input, whose translation carries the prefix
			// [en].
			say(main, R.id.iv_speak, "chen", "今天天气很好");
			final ListView list = (ListView) main.findViewById(R.id.lv_interpret);
			final RuntimeExceptionDao<InterpretRecordDB, Integer> dao = LfyApplication.getHelper(main).getInterpretRecordDao();
			// Collecting sets Y and a positive server id, and collecting again sets N and server
			// id -1. Each change is polled for, since it lands after the click has returned.
			row(list, 0).findViewById(R.id.ibtn_collect).performClick();
			waitFor(() -> "Y".equals(dao.queryForAll().get(0).getIscollected()));
			assertTrue(dao.queryForAll().get(0).getServerId() > 0);
			row(list, 0).findViewById(R.id.ibtn_collect).performClick();
			waitFor(() -> "N".equals(dao.queryForAll().get(0).getIscollected()));
			assertEquals(-1, dao.queryForAll().get(0).getServerId());

			row(list, 0).findViewById(R.id.ibtn_collect).performClick();
			waitFor(() -> "Y".equals(dao.queryForAll().get(0).getIscollected()));
			// Collected a third time, the row shows up in the collection screen. Deleting it there
			// must also mark the interpret record as not collected.
			CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
			final ListView collected = ((PullToRefreshListView) collection.findViewById(R.id.lv_collection)).getRefreshableView();
			final CollectAdapter adapter = (CollectAdapter) collected.getAdapter();
			waitFor(() -> adapter.getCount() == 1);
			assertEquals("[en] 今天天气很好", adapter.getItem(0).get("translation"));
			adapter.getView(0, null, collected).findViewById(R.id.ibtn_delete).performClick();
			waitFor(() -> "N".equals(dao.queryForAll().get(0).getIscollected()));
			assertEquals(0, adapter.getCount());
			// After a pause and a resume, the main screen's row shows collected N as well.
			controller.pause().resume();
			assertEquals("N", ((Map<?, ?>) list.getAdapter().getItem(0)).get("collected"));
		} finally {
			LfyApplication.getInstance().logout(true, null);
		}
	}

	/** One phone: a translation that fails twice is shown as a failure, not stored as the sentence's translation. */
	@Test
	public void onePhoneTranslationThatFailsIsNotStored() throws Exception {
		OneMobileActivity one = Robolectric.buildActivity(OneMobileActivity.class).setup().get();
		final ListAdapter rows = ((ListView) one.findViewById(R.id.lv_one_mobile)).getAdapter();
		// Rows may already exist when the screen opens, so the starting count is kept and the test
		// fails if any row is added.
		final int count = rows.getCount();
		Thread.sleep(800); // after another test's tap, not a double click
		one.findViewById(R.id.iv_speak_one).performClick();
		ShadowActivity.IntentForResult start = shadowOf(one).getNextStartedActivityForResult();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			shadowOf(one).callOnActivityResult(start.requestCode, Activity.RESULT_OK, new Intent().putExtra("result", "你好"));
			// Waits for either outcome, a new row or the failure toast, before checking that no
			// row and no record were added.
			waitFor(() -> rows.getCount() > count || "翻译失败,请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(count, rows.getCount());
		assertEquals(0, LfyApplication.getHelper(one).getOneMobileDao().countOf());
	}

	@Test
	public void onePhoneTwoSpeakersEditDeleteAllAndRowsOfTwoUsersKeptApart() throws Exception {
		// Auto-play is off, so no speech plays during the test.
		LfyApplication.getInstance().setSettingAutoPlayer(false);
		OneMobileActivity one = Robolectric.buildActivity(OneMobileActivity.class).setup().get();
		// Speaker one speaks Chinese (chen) and speaker two English (ench). The second row is
		// marked as coming from the right and is translated with [zh].
		say(one, R.id.iv_speak_one, "chen", "你好");
		Thread.sleep(800); // a second tap within 800 ms is taken for a double click
		say(one, R.id.iv_speak_two, "ench", "Good morning");
		final ListView list = (ListView) one.findViewById(R.id.lv_one_mobile);
		final OneMobileChatAdapter rows = (OneMobileChatAdapter) list.getAdapter();
		assertEquals("[en] 你好", rows.getItem(0).get("translation"));
		assertEquals("right", rows.getItem(1).get("from"));
		assertEquals("[zh] Good morning", rows.getItem(1).get("translation"));

		// Choosing item 0 in the language popup closes it.
		one.findViewById(R.id.ll_change_language_mini).performClick();
		PopupWindow popup = shadowOf(one.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		shadowOf((ListView) popup.getContentView().findViewById(R.id.lv_window_select)).performItemClick(0);
		assertFalse(popup.isShowing());

		// the second row edited and translated again; an empty edit is refused
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A touch-up on the second row's text starts editing. After 100 ms of looper time the
		// field is looked up again from the current row view.
		EditText edit = (EditText) list.getChildAt(1).findViewById(R.id.tv_text);
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		edit = (EditText) list.getChildAt(1).findViewById(R.id.tv_text);
		edit.setText("");
		// An empty submit is refused with a toast. Good night is then translated again, and both
		// the row and its record are updated.
		list.getChildAt(1).findViewById(R.id.iv_submit).performClick();
		assertEquals("请重新输入内容", ShadowToast.getTextOfLatestToast());
		edit.setText("Good night");
		list.getChildAt(1).findViewById(R.id.iv_submit).performClick();
		waitFor(() -> "[zh] Good night".equals(rows.getItem(1).get("translation")));
		final RuntimeExceptionDao<OneMobileDB, Integer> dao = LfyApplication.getHelper(one).getOneMobileDao();
		// Rows carry their database id, which is used here to read the stored record.
		OneMobileDB stored = dao.queryForId((Integer) rows.getItem(1).get("id"));
		assertEquals("Good night", stored.getText());
		assertEquals("[zh] Good night", stored.getTranslation());

		// another user's rows are kept apart from those of the logged out "robot"
		LfyApplication.getInstance().setUserName("alice");
		// With a password set the screen uses alice's rows. Clearing the password below makes the
		// next screen use robot's rows again.
		LfyApplication.getInstance().setPassword("pw");
		OneMobileActivity alice = Robolectric.buildActivity(OneMobileActivity.class).setup().get();
		assertEquals(1, ((ListView) alice.findViewById(R.id.lv_one_mobile)).getAdapter().getCount());
		Thread.sleep(800);
		say(alice, R.id.iv_speak_one, "chen", "谢谢");
		LfyApplication.getInstance().setPassword(null);
		OneMobileActivity robot = Robolectric.buildActivity(OneMobileActivity.class).setup().get();
		assertEquals(3, ((ListView) robot.findViewById(R.id.lv_one_mobile)).getAdapter().getCount());
		// Delete all, confirmed in the dialog, clears robot's rows and leaves alice's single
		// record as the only one in the table.
		robot.findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ListView) robot.findViewById(R.id.lv_one_mobile)).getAdapter().getCount());
		assertEquals(1, dao.countOf());
		assertEquals("alice", dao.queryForAll().get(0).getUsername());
	}

	@Test
	public void voiceInputLeftWithBackFreesTheMicrophoneAndAMicrophoneErrorEndsItWithTheTextHeard() throws Exception {
		Intent ench = new Intent().putExtra("transferType", "ench");
		// With an empty pcm only silence is read, and the dialog is left with back once 6400 bytes
		// have been read.
		microphone(new byte[0]);
		ActivityController<VoiceDialogActivity> back = Robolectric.buildActivity(VoiceDialogActivity.class, ench).setup();
		runUntil(back.get(), () -> heard.get() > 6400);
		back.get().onBackPressed();
		// After back and the end of the lifecycle, the read count must stay the same for 500 ms,
		// showing that the microphone is no longer read.
		back.pause().stop().destroy();
		int read = heard.get();
		Thread.sleep(500);
		assertEquals(read, heard.get());

		// the microphone fails after a second of speech
		final byte[] tone = pcm(440, 1);
		heard.set(0);
		// This source hands out the tone without pacing and returns ERROR_DEAD_OBJECT past its
		// end. The dialog must then finish with the text heard so far.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				int from = heard.getAndAdd(n);
				if (from >= tone.length) {
					return AudioRecord.ERROR_DEAD_OBJECT;
				}
				System.arraycopy(tone, from, b, off, Math.min(n, tone.length - from));
				return Math.min(n, tone.length - from);
			}
		});
		VoiceDialogActivity voice = Robolectric.buildActivity(VoiceDialogActivity.class, ench).setup().get();
		runUntil(voice, () -> false);
		assertTrue(voice.isFinishing());
		String text = shadowOf(voice).getResultIntent().getStringExtra("result");
		assertTrue(text, text.startsWith("voice 1.0"));
	}

	/** One session of reco on pcm, ended by the end of input; its stop message's data. */
	private static Bundle recognize(final ZTSpeechRecognizer reco, final List<Bundle> stops, byte[] pcm) throws Exception {
		// Index of this session's stop message; the messages of earlier sessions stay in stops.
		final int n = stops.size();
		assertTrue(reco.start());
		// All the pcm is given in one call, with true ending the input.
		reco.inputVoice(pcm, 0, pcm.length, true);
		// Waits for a new stop message and for the recognizer to stop working, so the next start
		// does not overlap this session.
		waitFor(() -> stops.size() > n && !reco.isWorking());
		return stops.get(n);
	}

	@Test
	public void recognizerSessionsKeepTheirOwnRecordingsWhichPlayOnceWhenTappedTwice() throws Exception {
		final List<Bundle> stops = new ArrayList<Bundle>();
		ZTSpeechRecognizer reco = new ZTSpeechRecognizer(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ZTSpeechRecognizer.ZR_STOP) {
					stops.add(msg.getData());
				}
			}
		});
		// Creates the recording directory first, so the recognizer can write its file.
		new File(reco.voiceFilePath).getParentFile().mkdirs();
		reco.setLanguage(ZTSpeechRecognizer.LANGUAGE_ENGLISH);
		// The two sessions get different recording paths, and the second leaves the first file's
		// length unchanged.
		String first = recognize(reco, stops, pcm(440, 1)).getString("Basic_PATH");
		long length = new File(first).length();
		String second = recognize(reco, stops, pcm(440, 0.5)).getString("Basic_PATH");
		assertFalse(first.equals(second));
		assertEquals(length, new File(first).length());
		// 16 bit PCM posted as it is, 640 bytes a frame
		reco.setSpeechCodec(ZTSpeechRecognizer.SPEECHCODEC_PCM8);
		assertTrue(recognize(reco, stops, pcm(440, 1)).getString("recoResult").startsWith("voice 1.00 s"));

		// the second recording (25 frames) tapped twice before it plays: played once
		TTSPlayer.getInstance().TTSPlayOpu(second);
		Thread.sleep(500);
		TTSPlayer.getInstance().TTSPlayOpu(second);
		Thread.sleep(500);
		waitFor(() -> played.size() >= 16000);
		// A further wait and idle before the exact check, so a second playing would have time to
		// show up.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(16000, played.size());
	}

	@Test
	public void speechFileLongerThanAMinutePlaysItsFirstMinute() throws Exception {
		// A file of 61 seconds of zeros at 16000 samples of 2 bytes a second, which is 1952000
		// bytes.
		File pcm = new File(LfyApplication.getInstance().getCacheDir(), "long.pcm");
		FileOutputStream out = new FileOutputStream(pcm);
		out.write(new byte[16000 * 2 * 61]);
		out.close();
		// Played through TTSPlay with an empty first argument. Exactly 60 seconds, 1920000 bytes,
		// must come out, which leaves the last second unplayed.
		TTSPlayer.getInstance().TTSPlay("", pcm.getPath());
		waitFor(() -> played.size() >= 16000 * 2 * 60);
		assertEquals(16000 * 2 * 60, played.size());
	}
}
