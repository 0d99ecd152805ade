package com.zalravia.utils;

import android.content.Context;

import java.io.File;

/**
 * 录音文件的位置：都在默认数据目录下，以录音名命名
 */
public class AudioFileFunc {

	/** 录音时写入的原始 PCM 文件 */
	public static String getRawFilePath(Context context, String name) {
		return new File(FilePathUtils.getDefaultDataPath(context), name + ".raw").getAbsolutePath();
	}

	/** 录音结束后生成的 WAV 文件 */
	public static String getWavFilePath(Context context, String name) {
		return new File(FilePathUtils.getDefaultDataPath(context), name + ".wav").getAbsolutePath();
	}
}
