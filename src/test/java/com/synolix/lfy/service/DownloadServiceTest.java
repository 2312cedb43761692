package com.synolix.lfy.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.easemob.applib.utils.HXPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static void download(String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("image_path", "http://203.0.113.1/lfy-api/images/" + name)
				.putExtra("filename", name);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !name.equals(HXPreferenceUtils.getInstance().getDownloadServiceSuccess()); i++) {
			Thread.sleep(50);
		}
	}

	/** SplashActivity's guidePhoto image is downloaded and its name and path recorded. */
	@Test
	public void recordsDownloadedImage() throws Exception {
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		StubServer.start().api.setPresentation("intro.png", image);
		download("intro.png");
		assertEquals("intro.png", HXPreferenceUtils.getInstance().getDownloadServiceSuccess());
		assertArrayEquals(image, Files.readAllBytes(new File(HXPreferenceUtils.getInstance().getDownloadServicePath()).toPath()));
	}

	/** A missing image records nothing, so the presentation is not shown. */
	@Test
	public void missingImageRecordsNothing() throws Exception {
		StubServer.start();
		download("missing.png");
		assertEquals("", HXPreferenceUtils.getInstance().getDownloadServiceSuccess());
		assertNull(HXPreferenceUtils.getInstance().getDownloadServicePath());
	}
}
