/*
 * Picks the app's data folder: the app-specific external files directory when it exists or can be
 * created, otherwise the internal files directory, and returns its absolute path.
 */
package com.zalravia.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用数据目录
 */
public class FilePathUtils {

	/**
	 * 默认的数据目录：外部存储上的应用目录，不可用时用内部files目录；返回时目录已存在
	 */
	public static String getDefaultDataPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			dir = context.getFilesDir();
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
		}
		return dir.getAbsolutePath();
	}
}
