/*
 * Shows a short Toast from any thread.
 */
package com.zalravia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息
 */
public class IToastUtils {

	/**
	 * 显示一条短提示；在子线程调用时转到主线程显示
	 */
	public static void toast(final Context context, final String msg) {
		// Looper.myLooper() is null on a thread without a looper, so such calls also go through
		// the main-thread Handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
