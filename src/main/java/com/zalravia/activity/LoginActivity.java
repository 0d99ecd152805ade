/*
 * Runs the login screen: it fills in and auto-submits credentials saved from an earlier success,
 * or submits the typed name and password when the button is tapped. processLogic sends both to the
 * login action through the base class's getDataFromServer, and userInfoCallBack handles the reply.
 * On success the callback stores the credentials (password through CommonUtils.encrypt) and
 * profile fields in shared preferences and on UIApplication, then registers the device for push.
 * It then opens SelectActivity, or AnswerActivity when a question id arrived with the launching
 * intent. name and password are shared between the click handler, the auto-login path and the
 * callback that saves them.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.application.UIApplication;
import com.zalravia.service.PushService;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.utils.VersionUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.push.PushInfo;
import com.zalravia.web.gson.push.UploadPushParser;
import com.zalravia.web.gson.user.LoginParser;
import com.zalravia.web.gson.user.UserInfo;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// ========================= 控件 =========================
	/**
	 * 用户名编辑框
	 */
	private EditText login_name_edit;
	/**
	 * 密码编辑框
	 */
	private EditText login_pwd_edit;
	/**
	 * 登陆按钮
	 */
	private TextView login_text;
	/**
	 * 当前版本
	 */
	private TextView txt_version;
	/**
	 * 忘记密码
	 */
	private TextView forgetPsw;
	/**
	 * 忘记ID
	 */
	private TextView eid_forger;
	/**
	 * 进度条
	 */
	private ProgressDialog showProgressBar;
	/**
	 * 用户名
	 */
	private String name;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 是否是点击消息跳转的界面
	 */
	private int qid;

	// ========================= 方法 =========================
	/*
	 * 加载界面(non-Javadoc)
	 * 
	 * @see com.zalravia.activity.BaseActivity#loadViewLayout()
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume; a missing extra gives 0, which later makes the callback open
		// SelectActivity instead of AnswerActivity.
		qid = this.getIntent().getIntExtra("qid", 0);
		Log.e("appdev", "LoginActivity>>>>>>>>>>>>" + qid);
	}

	/*
	 * 获得控件(non-Javadoc)
	 * 
	 * @see com.zalravia.activity.BaseActivity#findViewById()
	 */
	@Override
	protected void findViewById() {
		login_name_edit = (EditText) findViewById(R.id.login_name_edit);
		login_pwd_edit = (EditText) findViewById(R.id.login_pwd_edit);
		StateListDrawable newSelector = IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.loginbtn, R.drawable.loginbtnsel);
		login_text = (TextView) findViewById(R.id.login_text);
		login_text.setBackground(newSelector);

		forgetPsw = (TextView) findViewById(R.id.epwd_forger);
		txt_version = (TextView) findViewById(R.id.current_versions);
		txt_version.setText("当前版本:" + VersionUtils.getAppVersion(context));
		eid_forger = (TextView) findViewById(R.id.eid_forger);
		eid_forger.setOnClickListener(this);
		forgetPsw.setOnClickListener(this);
	}

	/*
	 * 逻辑处理方法(non-Javadoc)
	 * 
	 * @see com.zalravia.activity.BaseActivity#processLogic()
	 */
	@Override
	protected void processLogic() {
		// The returned dialog is kept because userInfoCallBack dismisses it on every reply state,
		// so this must run before any request is sent.
		showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.login_action;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		// Sends whatever name and password hold at call time; both callers set these fields first,
		// and the success callback saves the same values.
		loginMap.put("userName", name);
		loginMap.put("password", password);
		vo.requestDataMap = loginMap;
		vo.context = context;
		vo.jsonParser = new LoginParser();
		super.getDataFromServer(vo, userInfoCallBack, false);
	}

	/*
	 * 设置监听(non-Javadoc)
	 * 
	 * @see com.zalravia.activity.BaseActivity#setListener()
	 */
	@Override
	protected void setListener() {
		login_text.setOnClickListener(this);
		// 读取用户名密码
		String save_name = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "name", "");
		// The stored password is passed through CommonUtils.decrypt, matching the encrypt call
		// used when it is saved after a successful login.
		String save_passwd = CommonUtils.decrypt(CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "passwd", ""));
		// Auto-login fires only when both values are non-empty; "" is the default for a missing
		// key, so a first launch just shows the blank form. The edit fields must already be bound
		// by findViewById.
		if (!"".equals(save_passwd) && !"".equals(save_name)) {
			login_name_edit.setText(save_name);
			login_pwd_edit.setText(save_passwd);
			password = save_passwd;
			name = save_name;
			processLogic();
		}
	}

	/*
	 * 点击事件(non-Javadoc)
	 * 
	 * @see com.zalravia.activity.BaseActivity#onClickEvent(android.view.View)
	 */
	@Override
	protected void onClickEvent(View view) {
		super.closeSoftKeybords(view);
		switch (view.getId()) {
		case R.id.login_text:
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected before any request.
			name = login_name_edit.getText().toString().trim();
			password = login_pwd_edit.getText().toString().trim();
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) {
				IToastUtils.toast(getApplicationContext(), "用户名密码不能为空！");
			} else {
				processLogic();
			}
			break;
		case R.id.epwd_forger:
			/*
			 * 忘记密码
			 */
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.eid_forger:
			/**
			 * 忘记ID
			 */
			Uri uri = Uri.parse(getString(R.string.forget_eduid_address));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户信息回调函数
	 */
	private DataCallback userInfoCallBack = new DataCallback<UserInfo>() {

		@Override
		public void processData(UserInfo userInfo, StateType stateType) {
			// Dismissed before the switch so the dialog closes for every state, including ones not
			// handled below.
			showProgressBar.dismiss();
			switch (stateType) {
			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				break;
			case server_success:
				// 保存在本地
				CommonUtils.addToSharedPreferences(getApplicationContext(), "name", name);
				CommonUtils.addToSharedPreferences(getApplicationContext(), "passwd", CommonUtils.encrypt(password));
				CommonUtils.addToSharedPreferences(getApplicationContext(), "userName", userInfo.getUserName());
				CommonUtils.addToSharedPreferences(getApplicationContext(), "token", userInfo.getToken());
				CommonUtils.addToSharedPreferences(getApplicationContext(), "sid", userInfo.getSid());
				CommonUtils.addToSharedPreferences(getApplicationContext(), "stageName", userInfo.getStageName());
				// 存入application中
				UIApplication application = (UIApplication) getApplication();
				application.setSid(userInfo.getSid());
				application.setPerName(userInfo.getName());
				application.setToken(userInfo.getToken());
				application.setUserName(userInfo.getUserName());
				application.setUserLevel(userInfo.getStageName());
				// Started before finish(); its reply is handled later through the application
				// reference captured in uploadPush.
				uploadPush(application);
				if (qid == 0) {
					Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
					startActivity(intent);
					finish();
					leftTransition();
				} else {
					// Clears all posted notifications before jumping to the question; qid is
					// passed on as a String although it arrived as an int extra.
					application.getNotificationManager().cancelAll();
					Intent intent = new Intent(getApplicationContext(), AnswerActivity.class);
					intent.putExtra("qid", String.valueOf(qid));
					Log.e("appdev", "login>>>>>>>>>>>>" + qid);
					startActivity(intent);
					finish();
					leftTransition();
				}
				break;
			case server_busy:
				// server_busy is treated as rejected credentials and shows the wrong-password
				// message.
				IToastUtils.toast(getApplicationContext(), getString(R.string.login_passwod_fail));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新推送信息
	 * 
	 * @param application
	 */
	private void uploadPush(final UIApplication application) {
		// The device's ANDROID_ID is sent under the key "token", separate from the login token
		// saved above.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.upload_push_info;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("token", android_id);
		vo.requestDataMap = loginMap;
		vo.context = context;
		vo.jsonParser = new UploadPushParser();
		super.getDataFromServer(vo, new DataCallback<PushInfo>() {

			@Override
			public void processData(PushInfo pushInfo, StateType stateType) {
				// PushService starts only on a non-null reply with code 0; any other reply,
				// including a failed request, is ignored without feedback. The intent is stored on
				// the application object.
				if (pushInfo != null && pushInfo.getCode() == 0) {
					Intent intent = new Intent(getApplicationContext(), PushService.class);
					application.setIntent(intent);
					startService(intent);
				}
			}
		}, false);
	}
}
