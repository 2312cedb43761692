/*
 * Tests the speech tools (synthesizer, recognizer, translator and encoder) on temporary files.
 * StubServer is started once before all tests. Some tests point a tool at a throwaway local
 * HttpServer through setServerAddr; that server answers each post, in order, with a reply set up
 * by the test. The assertions check file lengths, the exact contents of output files, and result
 * strings matched against patterns.
 */
package org.dralero.asrcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.synolix.lfy.TestSupport.pcm;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

public class SpeechToolsTest {

	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards, so the fixed names
	 * such as "in.pcm" never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before the first test, not before each test, so StubServer.start is called a
	 * single time for the whole class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void synthesizesASentenceToAFile() throws Exception {
		File wav = tmp.newFile("syn.pcm");
		ZTSpeechSynthesizer syn = new ZTSpeechSynthesizer();
		syn.setFilePath(wav.getPath());
		assertTrue(syn.start("你好吗"));
		// Polls at most 200 times, 50 ms apart, which is about 10 s. A synthesis that never ends
		// therefore stops the wait and fails on the length check instead of hanging the test.
		for (int i = 0; i < 200 && syn.isWorking(); i++) {
			Thread.sleep(50);
		}
		// 3 characters of 240 ms each
		assertEquals(3 * 12 * 640, wav.length());
	}

	@Test
	public void synthesizerFinishesOnACookieWithoutAttributesAndOnAReplyWithoutFrames() throws Exception {
		File in = tmp.newFile("in.pcm"), opu = tmp.newFile("in.opu"), wav = tmp.newFile("syn.pcm");
		Files.write(in.toPath(), pcm(440, 0.1));
		new ZTSpeechEncode().encode(in.getPath(), opu.getPath());
		// Both replies carry the bare cookie "JSESSIONID=0001", which has no attributes such as a
		// path. The first reply is the encoded tone; the second is the four bytes "busy".
		HttpServer server = server("JSESSIONID=0001", Files.readAllBytes(opu.toPath()), "busy".getBytes());
		ZTSpeechSynthesizer syn = new ZTSpeechSynthesizer();
		syn.setServerAddr("127.0.0.1:" + server.getAddress().getPort());
		syn.setFilePath(wav.getPath());
		// Each start uses up the next scripted reply. The assertFalse after each run shows that
		// the job ends even when the reply holds no frames.
		for (int reply = 0; reply < 2; reply++) {
			assertTrue(syn.start("你好"));
			for (int i = 0; i < 100 && syn.isWorking(); i++) {
				Thread.sleep(50);
			}
			assertFalse(syn.isWorking());
		}
		server.stop(0);
		// the 5 frames of the first reply; the second has none
		assertEquals(5 * 640, wav.length());
		// After the empty second reply there is no result wave, yet the file still holds the
		// frames of the first reply.
		assertNull(syn.getSynResultWave());
	}

	@Test
	public void recognizesALongRecordingPostedInPartsOfOneSession() throws Exception {
		File f = tmp.newFile("long.pcm");
		// 6 s encode to more than one 10000 byte package
		Files.write(f.toPath(), pcm(440, 2, 0, 1, 440, 3));
		// Both codecs must give the same summary. The pattern therefore allows small differences:
		// 5.00 to 5.99 s, 430 to 449 Hz and -10 to -19 dB.
		for (String codec : new String[] { ZTSpeechRecognizer.SPEECHCODEC_OPUS, ZTSpeechRecognizer.SPEECHCODEC_PCM8 }) {
			ZTSpeechRecognizer reco = new ZTSpeechRecognizer();
			reco.setLanguage(ZTSpeechRecognizer.LANGUAGE_ENGLISH);
			reco.setSpeechCodec(codec);
			reco.recoFile(f.getPath());
			assertTrue(codec + ": " + reco.getResult(), reco.getResult().matches("voice 5\\.\\d\\d s in 2 parts, 4[34]\\d Hz, -1\\d dB"));
		}
	}

	@Test
	public void translatesASentenceAndAFile() throws Exception {
		DKTranslate t = new DKTranslate();
		t.setLanguage(DKTranslate.LANGUAGE_MANDARIN);
		// The expected text is the input, unchanged, with the tag "[en] " in front of it.
		assertEquals("[en] 今天的天气很好", new String(t.postTextData("今天的天气很好"), StandardCharsets.UTF_8));

		File src = tmp.newFile("ench.txt");
		// Only a path inside the temporary folder; the file does not exist yet, so translateFile
		// has to create it.
		File dst = new File(tmp.getRoot(), "out.txt");
		Files.write(src.toPath(), "Good morning\nThank you\n".getBytes(StandardCharsets.UTF_8));
		t.translateFile(src.getPath(), dst.getPath(), DKTranslate.LANGUAGE_ENGLISH);
		// Each output line is the source line, a tab, and then its translation.
		assertEquals("Good morning\t[zh] Good morning\nThank you\t[zh] Thank you\n",
				new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));

		// the second line fails: the first stays in the file
		HttpServer server = server(null, "[zh] Good morning".getBytes(StandardCharsets.UTF_8), null);
		t.setServerAddr("127.0.0.1:" + server.getAddress().getPort());
		t.translateFile(src.getPath(), dst.getPath(), DKTranslate.LANGUAGE_ENGLISH);
		server.stop(0);
		// The earlier two-line output is gone, so a second run rewrites dst rather than adding to
		// it.
		assertEquals("Good morning\t[zh] Good morning\n", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void encodeToolDecodesAnEncodedFileAndPostsIt() throws Exception {
		File in = tmp.newFile("in.pcm");
		Files.write(in.toPath(), pcm(440, 1));
		// main reads hi.pcm from the working directory
		File hi = new File("hi.pcm");
		new ZTSpeechEncode().encode(in.getPath(), hi.getPath());
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped so that main's output is captured as UTF-8. It is put back in the
		// finally block, even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ZTSpeechEncode.main(new String[0]);
		} finally {
			System.setOut(old);
			hi.delete();
		}
		String[] lines = out.toString("UTF-8").split("\n");
		String last = lines[lines.length - 1];
		// Only the last line printed is checked. The pattern matches 1.00 to 1.09 s, one part, 430
		// to 449 Hz and -10 to -19 dB.
		assertTrue(last, last.matches("语音1\\.0\\d秒，1段，4[34]\\d赫兹，-1\\d分贝"));
	}

	@Test
	public void encodeToolReencodesEveryFrameAndRefusesAmr() throws Exception {
		File in = tmp.newFile("in.pcm"), opu = tmp.newFile("in.opu"), amr = tmp.newFile("in.amr");
		Files.write(in.toPath(), pcm(440, 0.5));
		new ZTSpeechEncode().encode(in.getPath(), opu.getPath());
		byte[] encoded = Files.readAllBytes(opu.toPath());
		ZTSpeechEncode zt = new ZTSpeechEncode();
		byte[] again = zt.encodeAlreadyEncoded(encoded);
		// the same constant-rate frames, each once
		assertEquals(encoded.length, again.length);

		// The text begins with the AMR file header "#!AMR\n", so encode must refuse it with an
		// IOException rather than read the bytes as PCM.
		Files.write(amr.toPath(), "#!AMR\n<frames>".getBytes(StandardCharsets.US_ASCII));
		try {
			zt.encode(amr.getPath(), opu.getPath());
			fail("AMR encoded as PCM");
		} catch (IOException expected) {
		}
	}

	/** A speech server on 127.0.0.1 that answers the posts in turn: 200 with each body, or 500 for null. */
	private static HttpServer server(final String cookie, final byte[]... bodies) throws IOException {
		// Index of the next reply body, shared by all requests to this server. A request past the
		// last body makes the array access throw inside the handler.
		final AtomicInteger next = new AtomicInteger();
		// Port 0 lets the system pick a free port, which the tests read back with
		// getAddress().getPort(). A backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = bodies[next.getAndIncrement()];
			if (cookie != null) {
				ex.getResponseHeaders().set("Set-Cookie", cookie);
			}
			// A length of -1 tells HttpExchange that no response body follows; otherwise the body
			// length is sent in advance.
			ex.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		return server;
	}
}
