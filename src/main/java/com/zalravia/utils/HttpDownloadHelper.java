/*
 * Downloads a URL into a named file in a folder over HttpURLConnection. It writes first to a
 * temporary file in the same folder and renames that onto the target only after the whole body has
 * arrived. Any failure is logged, deletes the temporary file and returns false.
 */
package com.zalravia.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */
public class HttpDownloadHelper {

	private static final String TAG = "HttpDownloadHelper";

	/**
	 * 将url的内容保存为dir下的fileName（在子线程调用）；先写各自的临时文件（同一文件可能同时在下载），完成后改名，成功返回true
	 */
	public static boolean downFile(String url, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		File target = new File(folder, fileName);
		File temp = null;
		HttpURLConnection conn = null;
		try {
			// createTempFile gives each call its own file name, so two downloads of the same
			// target never write into one file.
			temp = File.createTempFile("down", ".tmp", folder);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			// Only 200 counts as success; any other code throws into the catch block, which cleans
			// up.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// 改名直接替换旧文件；改名不成时先删旧文件再改名
			if (!temp.renameTo(target) && !(target.delete() && temp.renameTo(target))) {
				throw new IOException("rename failed: " + target);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
			if (temp != null) {
				temp.delete();
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
