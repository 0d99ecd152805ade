/*
 * Sums the byte length of a file, or of every file below a folder, and converts it to KB, MB or GB
 * rounded to two decimals.
 */
package com.zalravia.utils;

import java.io.File;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * 文件或文件夹（含子目录）的大小，按sizeType换算（1 B，2 KB，3 MB，4 GB），保留两位小数
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		double value;
		switch (sizeType) {
		case SIZETYPE_KB:
			value = size / 1024d;
			break;
		case SIZETYPE_MB:
			value = size / (1024d * 1024d);
			break;
		case SIZETYPE_GB:
			value = size / (1024d * 1024d * 1024d);
			break;
		default:
			value = size;
			break;
		}
		// For example, 1,000,000 bytes as MB is 0.95367; times 100 that rounds to 95, giving 0.95.
		// Any sizeType other than 2 to 4 returns plain bytes.
		return Math.round(value * 100) / 100d;
	}

	/**
	 * A folder's size is the sum of its children's sizes; a folder whose listFiles returns null
	 * counts as 0.
	 */
	private static long getSize(File file) {
		if (file.isDirectory()) {
			long total = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					total += getSize(child);
				}
			}
			return total;
		}
		// A missing file has length 0.
		return file.length();
	}
}
