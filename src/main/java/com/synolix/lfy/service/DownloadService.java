/*
 * Runs on the IntentService worker thread and copies the URL in extra "image_path" into the app's
 * internal files directory under the name in extra "filename". On success it stores the absolute
 * path and the file name in HXPreferenceUtils. On any failure it logs, deletes the partial file
 * and stores nothing.
 */
package com.synolix.lfy.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.easemob.applib.utils.HXPreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载产品介绍图片（extra "image_path"），存为 files 目录下的 extra "filename"，
 * 下载完成后把文件名和路径记入 HXPreferenceUtils
 */
public class DownloadService extends IntentService {
	private static final String TAG = "DownloadService";

	public DownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String imagePath = intent.getStringExtra("image_path");
		String filename = intent.getStringExtra("filename");
		File file = new File(getFilesDir(), filename);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imagePath).openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + imagePath, e);
			file.delete();
			return;
		}
		// This point is reached only after the copy finished and the streams closed, so the
		// preferences are never updated for an interrupted download.
		HXPreferenceUtils.getInstance().setDownloadServicePath(file.getAbsolutePath());
		HXPreferenceUtils.getInstance().setDownloadServiceSuccess(filename);
	}
}
