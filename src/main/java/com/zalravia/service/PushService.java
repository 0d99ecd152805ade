package com.zalravia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalravia.R;
import com.zalravia.activity.LoadingActivitiy;
import com.zalravia.activity.PushDialogActivity;
import com.zalravia.application.UIApplication;
import com.zalravia.utils.NetUtil;
import com.zalravia.utils.ThreadPoolManager;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.push.PushInfo;
import com.zalravia.web.gson.push.UploadPushParser;

import java.util.HashMap;

/**
 * 消息推送：登录后启动，每隔几秒向服务器查询本设备的新消息；有消息时保存到UIApplication、
 * 发通知、弹出PushDialogActivity，并向服务器确认已收到。退出登录时停止。
 */
public class PushService extends Service {

	private static final long POLL_INTERVAL = 5 * 1000;
	private static final String CHANNEL_ID = "push";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean running;
	/** 设备号，与登录时注册推送用的token相同 */
	private String deviceId;

	/** 查询一次；下一次在本次结果处理完后再安排，请求不会重叠 */
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (running) {
				poll();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		running = true;
		handler.post(pollTask);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Polling began in onCreate; a repeated start keeps the one loop.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	private RequestVo newRequest(int requestUrl) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = requestUrl;
		vo.context = getApplicationContext();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", deviceId);
		return vo;
	}

	private void poll() {
		final RequestVo vo = newRequest(R.string.push_info);
		vo.requestDataMap.put("userName", ((UIApplication) getApplication()).getUserName());
		vo.jsonParser = new UploadPushParser();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final Object result = NetUtil.hasNetwork(vo.context) ? NetUtil.post(vo) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!running) {
							return;
						}
						if (result instanceof PushInfo && ((PushInfo) result).getCode() == 0
								&& !TextUtils.isEmpty(((PushInfo) result).getAlert())) {
							PushInfo info = (PushInfo) result;
							showMessage(info);
							confirm(info.getQid());
						} else {
							handler.postDelayed(pollTask, POLL_INTERVAL);
						}
					}
				});
			}
		});
	}

	/** 保存消息，发通知，弹出对话框 */
	private void showMessage(PushInfo info) {
		UIApplication app = (UIApplication) getApplication();
		app.setPushInfo(info);
		notify(app.getNotificationManager(), info);
		Intent dialog = new Intent(this, PushDialogActivity.class);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialog);
	}

	/** 通知栏消息，点击打开LoadingActivitiy并带上问题id */
	private void notify(NotificationManager manager, PushInfo info) {
		if (manager == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("qid", info.getQid());
		Intent intent = new Intent(this, LoadingActivitiy.class);
		intent.putExtra("bundle", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, info.getQid(), intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.index_logo).setContentTitle(getString(R.string.app_name))
				.setContentText(info.getAlert()).setTicker(info.getAlert())
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(info.getQid(), builder.build());
	}

	/** 向服务器确认消息已收到，然后安排下一次查询 */
	private void confirm(int qid) {
		final RequestVo vo = newRequest(R.string.push_confirm_info);
		vo.requestDataMap.put("qid", String.valueOf(qid));
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				NetUtil.postDetail(vo);
				handler.postDelayed(pollTask, POLL_INTERVAL);
			}
		});
	}
}
