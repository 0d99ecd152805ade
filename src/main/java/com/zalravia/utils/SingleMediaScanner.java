/*
 * Asks the media scanner to index one file as soon as the object is constructed, and logs the
 * resulting content Uri when the scan finishes. The object itself serves as the completion
 * callback.
 */
package com.zalravia.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 将一个文件扫描进媒体库（相册）
 */
public class SingleMediaScanner implements MediaScannerConnection.OnScanCompletedListener {

	private static final String TAG = "SingleMediaScanner";
	private final File file;

	/**
	 * 创建即开始扫描
	 */
	public SingleMediaScanner(Context context, File file) {
		this.file = file;
		// Passing the application context means no activity is handed to the scanner connection.
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[] { file.getAbsolutePath() }, null, this);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i(TAG, "scanned " + file.getName() + " -> " + uri);
	}
}
