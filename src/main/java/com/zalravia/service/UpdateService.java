package com.zalravia.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import com.zalravia.utils.FilePathUtils;
import com.zalravia.utils.HttpDownloadHelper;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ThreadPoolManager;

import java.io.File;

/**
 * 版本更新：下载intent中"updateUrl"指向的安装包，下载完成后打开安装界面，然后结束服务
 */
public class UpdateService extends Service {

	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String updateUrl = intent == null ? null : intent.getStringExtra("updateUrl");
		if (TextUtils.isEmpty(updateUrl)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		IToastUtils.toast(getApplicationContext(), "正在下载新版本...");
		final String dir = FilePathUtils.getDefaultDataPath(this);
		final String fileName = getFileName(updateUrl);
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final boolean ok = HttpDownloadHelper.downFile(updateUrl, dir, fileName);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							install(new File(dir, fileName));
						} else {
							IToastUtils.toast(getApplicationContext(), "新版本下载失败");
						}
						stopSelf(startId);
					}
				});
			}
		});
		return START_NOT_STICKY;
	}

	/** 打开系统安装界面 */
	private void install(File apk) {
		// A file:// address may only leave the app once the default rule against it is lifted.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 地址最后一段作为文件名，没有时用update.apk */
	private static String getFileName(String url) {
		String path = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(path)) {
			return "update.apk";
		}
		return path.endsWith(".apk") ? path : path + ".apk";
	}
}
