/*
 * Streams a URL into the app's external files directory on the calling thread, updates a progress
 * dialog with the running byte count, and passes every failure on to the caller.
 */
package com.synolix.lfy.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
	/**
	 * 把 path 下载为应用外部文件目录下的 fileName，下载进度（字节）显示在 pd 上；
	 * 服务器答错误码时 getInputStream 抛出异常
	 */
	public static File getFileFromServer(Context context, String path, ProgressDialog pd,
			String fileName) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		// getContentLength returns -1 when the server sends no length; in that case the dialog
		// maximum is not a real total.
		pd.setMax(conn.getContentLength());
		File file = new File(context.getExternalFilesDir(null), fileName);
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
			pd.setProgress(total);
		}
		out.close();
		in.close();
		conn.disconnect();
		return file;
	}
}
