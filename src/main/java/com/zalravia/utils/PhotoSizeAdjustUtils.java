/*
 * Chooses a target resolution for resized photos from the screen height.
 */
package com.zalravia.utils;

import android.app.Activity;
import android.graphics.Point;

/**
 * 将拍摄的图片调整成统一的尺寸
 * 
 */
public class PhotoSizeAdjustUtils {

	// 图片调整尺寸后的分辨率大小
	public static Point getAdjustSize(Activity activity) {

		Point point = new Point();

		int width = IScreenUtils.getScreenWidth(activity);
		int height = IScreenUtils.getScreenHeight(activity);

		// Example: height 1920 gives 720x1280, height 1000 gives 562x1000, and height 800 keeps
		// the screen's own width and height.
		if (height > 1280) {
			point.x = 720;
			point.y = 1280;
		} else if (854 < height && height <= 1280) {
			point.x = 562;
			point.y = 1000;
		} else {
			point.x = width;
			point.y = height;
		}

		return point;

	}

}
