/*
 * Stand-in for the Baidu Mobile Statistics (mobstat) SDK's StatService, which cannot be had here.
 * It is a stand-in with only the four calls the app makes: it keeps the settings and logs each
 * page visit (resume/pause) instead of reporting it to the analytics service.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";
	private static int sessionTimeOut = 30;
	private static boolean debugOn;
	private static String currentPage;
	private static long resumeTime;

	/** 会话超时（秒） */
	public static void setSessionTimeOut(int seconds) {
		sessionTimeOut = seconds;
	}

	public static void setDebugOn(boolean on) {
		debugOn = on;
	}

	/** 页面开始 */
	public static void onResume(Context context) {
		currentPage = context.getClass().getSimpleName();
		resumeTime = SystemClock.elapsedRealtime();
		if (debugOn) {
			Log.d(TAG, "page start: " + currentPage + " (session timeout " + sessionTimeOut + " s)");
		}
	}

	/** 页面结束，记录停留时间 */
	public static void onPause(Context context) {
		String page = context.getClass().getSimpleName();
		if (debugOn && page.equals(currentPage)) {
			Log.d(TAG, "page end: " + page + ", " + (SystemClock.elapsedRealtime() - resumeTime) + " ms");
		}
		currentPage = null;
	}
}
