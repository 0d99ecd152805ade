/*
 * Decides whether this app is in front. It first checks the importance of the running process
 * named like the package, and only if no process matches does it check the package of the top
 * activity in the most recent task.
 */
package com.zalravia.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 判断本程序是否在前台
 */
public class CurrentAppUtils {

	/**
	 * 本程序是否是当前在前台的应用：先看进程的重要程度，查不到本程序的进程时看最上面任务的包名
	 */
	public static boolean isBenChengXU(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// The first process whose name equals the package decides alone, so a background
				// process with that name returns false without checking tasks.
				if (packageName.equals(process.processName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// Only one task is requested: the one on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			return top != null && packageName.equals(top.getPackageName());
		}
		return false;
	}
}
