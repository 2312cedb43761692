/*
 * Runs DownloadService's intent handler on a Robolectric-built service with an image URL the stub
 * server does not serve. It then checks that the preferences hold an empty success value and no
 * path.
 */
package com.synolix.lfy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.easemob.applib.utils.HXPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A downloaded presentation: MeTabTest. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/** A missing image records nothing, so the presentation is not shown. */
	@Test
	public void missingImageRecordsNothing() throws Exception {
		// The stub server must be running so the download request gets an answer rather than a
		// network failure.
		StubServer.start();
		Intent intent = new Intent().putExtra("image_path", "http://203.0.113.1/lfy-api/images/missing.png")
				.putExtra("filename", "missing.png");
		// Calling onHandleIntent directly makes the work finish on this thread before the
		// assertions read the preferences.
		Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
		assertEquals("", HXPreferenceUtils.getInstance().getDownloadServiceSuccess());
		assertNull(HXPreferenceUtils.getInstance().getDownloadServicePath());
	}
}
