package com.elritra.asrcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.utils.TTSPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Message> msgs = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			msgs.add(Message.obtain(msg));
		}
	};

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	static byte[] tone(double hz, double seconds) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < (int) (seconds * 16000); i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000));
			out.write(v);
			out.write(v >> 8);
		}
		return out.toByteArray();
	}

	private Message await(int what) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			for (Message m : msgs) {
				if (m.what == what) {
					return m;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message " + what);
	}

	private String recognize(String codec, byte[] pcm) throws Exception {
		ZTSpeechRecognizer reco = new ZTSpeechRecognizer(handler);
		reco.setLanguage(ZTSpeechRecognizer.LANGUAGE_MANDARIN);
		reco.setSpeechCodec(codec);
		// several posts, each of whole 640 byte PCM frames
		reco.setPostPackageSize(1280);
		// the recording goes to a device path (/data/data/...); keep it in a temporary file here
		File rec = tmp.newFile("rec.opu");
		Field out = ZTSpeechRecognizer.class.getDeclaredField("outputFile");
		out.setAccessible(true);
		out.set(reco, rec);
		reco.Basic_PATH = rec.getPath();
		assertTrue(reco.start());
		reco.inputVoice(pcm, 0, pcm.length, true);
		Message stop = await(ZTSpeechRecognizer.ZR_STOP);
		assertEquals(rec.getPath(), stop.getData().getString("Basic_PATH"));
		assertTrue(rec.length() > 0);
		return (String) stop.obj;
	}

	@Test
	public void recognizesOpusAudio() throws Exception {
		String text = recognize(ZTSpeechRecognizer.SPEECHCODEC_OPUS, tone(440, 3));
		assertTrue(text, text.matches("语音3\\.0\\d秒，1段，4[34]\\d赫兹，-1\\d分贝"));
		assertEquals(text, await(ZTSpeechRecognizer.ZR_RESULT).obj);
	}

	@Test
	public void recognizesPcmAudio() throws Exception {
		String text = recognize(ZTSpeechRecognizer.SPEECHCODEC_PCM8, tone(300, 1));
		assertTrue(text, text.startsWith("语音1.00秒，1段，300赫兹"));
	}

	@Test
	public void silenceGivesNoText() throws Exception {
		assertEquals("", recognize(ZTSpeechRecognizer.SPEECHCODEC_OPUS, new byte[32000]));
		for (Message m : msgs) {
			assertTrue(m.what != ZTSpeechRecognizer.ZR_RESULT && m.what != ZTSpeechRecognizer.ZR_ERROR);
		}
	}

	@Test
	public void synthesisLengthFollowsTextAndSpeed() throws Exception {
		ZTSpeechSynthesizer syn = new ZTSpeechSynthesizer(handler);
		syn.setGender(ZTSpeechSynthesizer.GENDER_MALE);
		syn.setSpeed(2.0f);
		assertTrue(syn.start("你好吗"));
		byte[] wave = (byte[]) await(ZTSpeechSynthesizer.ZS_RESULT).obj;
		assertNotNull(wave);
		// 3 characters of 240 ms at double speed
		assertEquals(3 * 6 * 640, wave.length);
		int peak = 0;
		for (int i = 0; i < wave.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((wave[i] & 0xFF) | (wave[i + 1] << 8))));
		}
		assertTrue("peak " + peak, peak > 4000);
	}

	@Test
	public void ttsPlayerPlaysTheTextAtTheSpeedAndVoiceOfTheSettings() throws Exception {
		LfyApplication.getInstance().setSettingSpeedChoose(1.3f);
		LfyApplication.getInstance().setSettingSexChoose("m");
		ShadowAudioTrack.setMinBufferSize(640);
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			TTSPlayer.getInstense().TTSPlay("你好");
			for (int i = 0; i < 300 && played.size() < 2 * 9 * 640; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			Thread.sleep(200);
			// 2 characters of 240 ms / 1.3 = 9 frames each
			assertEquals(2 * 9 * 640, played.size());
			// a male voice: 151 and 127 Hz (a female one: 277 and 233 Hz)
			byte[] pcm = played.toByteArray();
			int crossings = 0;
			for (int i = 2; i < pcm.length; i += 2) {
				crossings += (((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))) >= 0) != ((short) ((pcm[i - 2] & 0xFF) | (pcm[i - 1] << 8)) >= 0) ? 1 : 0;
			}
			assertTrue("crossings " + crossings, crossings / 2 / 0.36 < 190);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}
}
