package org.dralero.asrcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.synolix.lfy.TestSupport.pcm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

public class SpeechToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		for (int i = 0; i < 200 && syn.isWorking(); i++) {
			Thread.sleep(50);
		}
		// 3 characters of 240 ms each
		assertEquals(3 * 12 * 640, wav.length());
	}

	@Test
	public void recognizesALongRecordingPostedInPartsOfOneSession() throws Exception {
		File f = tmp.newFile("long.pcm");
		// 6 s encode to more than one 10000 byte package
		Files.write(f.toPath(), pcm(440, 2, 0, 1, 440, 3));
		ZTSpeechRecognizer reco = new ZTSpeechRecognizer();
		reco.setLanguage(ZTSpeechRecognizer.LANGUAGE_ENGLISH);
		reco.recoFile(f.getPath());
		assertTrue(reco.getResult(), reco.getResult().matches("voice 5\\.\\d\\d s in 2 parts, 4[34]\\d Hz, -1\\d dB"));
	}

	@Test
	public void translatesASentenceAndAFile() throws Exception {
		DKTranslate t = new DKTranslate();
		t.setLanguage(DKTranslate.LANGUAGE_MANDARIN);
		assertEquals("[en] 今天的天气很好", new String(t.postTextData("今天的天气很好"), StandardCharsets.UTF_8));

		File src = tmp.newFile("ench.txt");
		File dst = new File(tmp.getRoot(), "out.txt");
		Files.write(src.toPath(), "Good morning\nThank you\n".getBytes(StandardCharsets.UTF_8));
		t.tranlsteFile(src.getPath(), dst.getPath(), DKTranslate.LANGUAGE_ENGLISH);
		assertEquals("Good morning\t[zh] Good morning\nThank you\t[zh] Thank you\n",
				new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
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
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ZTSpeechEncode.main(new String[0]);
		} finally {
			System.setOut(old);
			hi.delete();
		}
		String[] lines = out.toString("UTF-8").split("\n");
		String last = lines[lines.length - 1];
		assertTrue(last, last.matches("语音1\\.0\\d秒，1段，4[34]\\d赫兹，-1\\d分贝"));
	}
}
