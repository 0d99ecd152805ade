/*
 * Splash screen that starts two independent requests: a holiday check, whose result is stored in
 * the application object, and a version check that decides what happens next. An optional or
 * forced update shows a non-cancelable dialog that can start UpdateService with the update URL.
 * Otherwise, or when no update info arrives, login opens after 5000 ms. A qid from the incoming
 * bundle is passed on to LoginActivity.
 */
package com.zalravia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.zalravia.R;
import com.zalravia.application.UIApplication;
import com.zalravia.service.UpdateService;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.VersionUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.index.HolidayInfo;
import com.zalravia.web.gson.index.IsHolidayParser;
import com.zalravia.web.gson.update.UpdateAppInfo;
import com.zalravia.web.gson.update.UpdateAppInfoParser;

import java.util.HashMap;

public class LoadingActivitiy extends BaseActivity {

	/**
	 * Zero unless the launching intent carries a bundle holding qid. skipLogin passes it on in
	 * every case.
	 */
	private int qid;
	/**
	 * Posts the delayed login; onDestroy clears its queue.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void findViewById() {
		// qid is read before either request starts, so skipLogin always has it. The two callbacks
		// may arrive in either order.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			qid = bundle.getInt("qid");
			Log.e("LoadingActivitiy", "Login oncreate>>" + qid);
		}
		isHoliday();
		processLogic();
	}

	private void isHoliday() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.isholiday;
		requestVo.context = context;
		requestVo.jsonParser = new IsHolidayParser();
		super.getDataFromServer(requestVo, holidayInfoCallBack, true);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.loading_main);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left within the 5000 ms no longer opens login.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The splash is finished after login starts, so going back from login does not return to it.
	 */
	private void skipLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("qid", qid);
		startActivity(intent);
		finish();
		leftTransition();
	}

	@Override
	protected void processLogic() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.update_version_check;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("code", context.getResources()
				.getString(R.string.version_check_code));
		loginMap.put("user_type", "0");
		loginMap.put("platform", "3");
		// The version is sent as "st" followed by the app version. The other values are sent to
		// the server unchanged.
		loginMap.put("version", "st" + VersionUtils.getAppVersion(context));
		requestVo.hostType = 1;
		requestVo.requestDataMap = loginMap;
		requestVo.context = context;
		requestVo.jsonParser = new UpdateAppInfoParser();
		super.getDataFromServer(requestVo, userInfoCallBack, false);
	}

	private DataCallback<UpdateAppInfo> userInfoCallBack = new DataCallback<UpdateAppInfo>() {

		@Override
		public void processData(final UpdateAppInfo object,
				com.zalravia.activity.BaseActivity.StateType state) {
			// An update value of "1" offers an optional update and "2" forces one. Any other
			// value, or a null object, leads to the delayed login.
			if (object != null) {
				if ("1".equals(object.getUpdate())
						|| "2".equals(object.getUpdate())) {
					String msg;
					// Only an empty message is replaced by the default text.
					if ("".equals(object.getMessage())) {
						msg = "有新版可以下载";
					} else {
						msg = object.getMessage();
					}
					// 进行更新提示
					if ("2".equals(object.getUpdate())) {
						// 强制更新版本
						new AlertDialog.Builder(LoadingActivitiy.this)
								.setCancelable(false).setTitle("版本更新")
								.setMessage(msg)
								.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The forced path never opens login. It starts the
										// download service and finishes the splash.
										dialog.cancel();
										Intent intent = new Intent(
												getApplicationContext(),
												UpdateService.class);
										intent.putExtra("updateUrl",
												object.getUpdateUrl());
										startService(intent);
										finish();
									}
								}).create().show();
					} else {
						new AlertDialog.Builder(LoadingActivitiy.this)
								.setCancelable(false).setTitle("版本更新")
								.setMessage(msg)
								.setNegativeButton("下次更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining the optional update goes straight to login
										// without the 5000 ms wait.
										dialog.cancel();
										skipLogin();
									}
								})
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The optional update starts the service and then still
										// opens login. skipLogin calls finish again after this
										// one.
										dialog.cancel();
										Intent intent = new Intent(
												getApplicationContext(),
												UpdateService.class);
										intent.putExtra("updateUrl",
												object.getUpdateUrl());
										startService(intent);
										finish();
										skipLogin();
									}
								}).create().show();
					}

				} else {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							skipLogin();
						}
					}, 5000);
				}
			} else {
				// A null response waits the same 5000 ms as the no-update case.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						skipLogin();
					}
				}, 5000);
			}
		}
	};

	private DataCallback<HolidayInfo> holidayInfoCallBack = new DataCallback<HolidayInfo>() {

		@Override
		public void processData(HolidayInfo object,
				com.zalravia.activity.BaseActivity.StateType state) {
			// Stores the result in the application object, even when it is null. The toast shows
			// only for a non-null result whose isOff is true.
			UIApplication uiAppliction = (UIApplication) context
					.getApplicationContext();
			uiAppliction.setHolidayInfo(object);
			if (object != null && object.isOff()) {
				IToastUtils.toast(context, object.getMsg());
			}

		}
	};
}
