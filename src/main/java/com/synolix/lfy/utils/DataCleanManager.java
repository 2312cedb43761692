/*
 * Measures and empties the app's cache directories by walking the file tree recursively.
 * getCacheSize sums file lengths under the internal cache, and under the external cache when
 * storage is mounted; getFormatSize turns that byte count into text. The clean methods empty those
 * directories and delete any extra paths given.
 */
package com.synolix.lfy.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清理
 */
public class DataCleanManager {

	/**
	 * 内部缓存加外部缓存（已挂载时）的字节数
	 */
	public static long getCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return size;
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			// A plain file counts its length; a directory counts only the files below it.
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 字节数写成 Byte、KB、MB、GB，如 0 为 "0.0Byte"，1536 为 "1.50KB"
	 */
	public static String getFormatSize(double size) {
		if (size < 1024) {
			return size + "Byte";
		}
		String[] units = { "KB", "MB", "GB" };
		int unit = -1;
		// Dividing stops below 1024 or at GB, so larger values stay in GB: 1536 stops at 1.5 KB,
		// and 5×1024³ bytes gives "5.00GB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

	/** 清除内部缓存 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFolderFile(context.getCacheDir().getPath(), false);
	}

	/**
	 * 清除应用缓存（内部和外部）以及 filepath 给出的目录
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		cleanInternalCache(context);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null) {
			deleteFolderFile(context.getExternalCacheDir().getPath(), false);
		}
		if (filepath != null) {
			for (String path : filepath) {
				deleteFolderFile(path, true);
			}
		}
	}

	/**
	 * 删除目录下的所有文件；deleteThisPath 为 true 时连目录本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		// Cache roots are emptied but kept, while every child, including nested folders, is
		// deleted. A path that is not a directory is deleted whatever the flag says.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}
}
