/*
 * Reads the default display's metrics for an activity and returns the width or height in pixels.
 */
package com.zalravia.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class IScreenUtils {

	/**
	 * A new DisplayMetrics is filled on each call, so the values match the display at the moment
	 * of the call.
	 */
	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}
}
