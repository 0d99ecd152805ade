/*
 * Supplies one shared set of Universal Image Loader display options, built on the first call and
 * returned on every later call.
 */
package com.zalravia.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalravia.R;

/**
 * Universal Image Loader 的显示参数
 */
public class ImageLoadHelp {

	private static DisplayImageOptions leadOptions;

	/**
	 * 加载中、地址为空和加载失败时都显示 no_pic，图片缓存在内存和磁盘上
	 */
	public static DisplayImageOptions LeadImageOption() {
		if (leadOptions == null) {
			// RGB_565 takes two bytes per pixel instead of four but has no alpha.
			// considerExifParams lets the loader apply the EXIF orientation.
			leadOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_pic)
					.showImageForEmptyUri(R.drawable.no_pic)
					.showImageOnFail(R.drawable.no_pic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return leadOptions;
	}
}
