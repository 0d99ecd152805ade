package com.zalravia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息等（一个SharedPreferences文件）
 */
public class CommonUtils {

	private static final String PREFS_NAME = "common_info";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取保存的值，没有时返回默认值
	 */
	public static String getValueOfSharedPreferences(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	/**
	 * 保存一个值（立即写入）
	 */
	public static void addToSharedPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
