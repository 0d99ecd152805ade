/*
 * Lets a logged-in user change the password. A submit click checks the three fields, and only if
 * every check passes does processLogic show a progress dialog. It then POSTs the old, new and
 * repeated passwords together with the stored user name and token. userInfoCallBack dismisses the
 * dialog and either toasts the failure or closes the screen after success.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.BaseDataInfo;
import com.zalravia.web.gson.CommonParser;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 密码页面
 * 
 */
public class ChangePwActivity extends BaseActivity {
	private ImageView iv_bg, submit_bg;
	private TextView tv_submit;
	private EditText oldPassword, newPassword, repeatPassword;
	private ProgressDialog showProgressBar;

	@Override
	protected void onClickEvent(View v) {
		// Runs for every click and uses the clicked view's window token to hide the keyboard
		// before the action.
		super.closeSoftKeybords(v);
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
			finish();
			rightTransition();
			break;
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			String str_oldPassword = oldPassword.getText().toString().trim();
			String str_newPassword = newPassword.getText().toString().trim();
			String str_repeatPassword = repeatPassword.getText().toString().trim();
			// The checks run in order and stop at the first failure: empty fields, then length,
			// then match. Example: new and repeat both "ab" fail the length check, so the mismatch
			// check is never reached.
			if (StringUtils.isEmpty(str_oldPassword) || StringUtils.isEmpty(str_newPassword)
					|| StringUtils.isEmpty(str_repeatPassword)) {
				IToastUtils.toast(getApplicationContext(), "密码不能为空！");
			} else {
				// Only the new and the repeated password need at least 3 characters after
				// trimming; the old one only has to be non-empty.
				if (str_newPassword.length() < 3 || str_repeatPassword.length() < 3) {
					IToastUtils.toast(getApplicationContext(), "密码位数不能小于3位!");
				} else {
					if (!str_newPassword.equals(str_repeatPassword)) {
						IToastUtils.toast(getApplicationContext(), "两次密码不一致！");
					} else {
						processLogic();
					}

				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void findViewById() {

		// 处理上方栏
		TextView tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.common_return));
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		submit_bg = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		submit_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_subject_normal,
				R.drawable.common_top_main_subject_press));
		tv_submit = (TextView) findViewById(R.id.common_top_main_tv_submit);
		tv_submit.setText(getResources().getText(R.string.common_submit));

		oldPassword = (EditText) findViewById(R.id.change_password_main_et_old_password);
		newPassword = (EditText) findViewById(R.id.change_password_main_et_new_password);
		repeatPassword = (EditText) findViewById(R.id.change_password_main_et_repeat_password);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.change_password_main);

	}

	@Override
	protected void processLogic() {

		// 显示等待dialog
		showProgressBar = ProgressUtils.showProgress(showProgressBar, ChangePwActivity.this);

		// The defaults "" and "0" are sent when nothing is stored under these keys.
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");

		// 构建reqVo
		RequestVo vo = new RequestVo();
		// requestUrl holds a string resource id, not the URL text itself.
		vo.requestUrl = R.string.update_password_action;
		HashMap<String, String> loginMap = new HashMap<>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		// The fields are trimmed the same way as in onClickEvent, so the server gets the values
		// that passed validation.
		loginMap.put("oldPassword", oldPassword.getText().toString().trim());
		loginMap.put("newPassword", newPassword.getText().toString().trim());
		loginMap.put("rePassword", repeatPassword.getText().toString().trim());
		vo.requestDataMap = loginMap;

		vo.context = context;
		vo.jsonParser = new CommonParser();
		// false selects the POST branch in BaseTask.
		super.getDataFromServer(vo, userInfoCallBack, false);
	}

	/**
	 * callBack
	 */
	private DataCallback<BaseDataInfo> userInfoCallBack = new DataCallback<BaseDataInfo>() {

		@Override
		public void processData(BaseDataInfo returnVo, StateType state) {
			// processLogic stores the dialog in this field before queuing the request, so it
			// exists here and is dismissed in all three states.
			showProgressBar.dismiss();
			switch (state) {
			// server_busy means the request ran but produced a null result.
			case server_busy:
				// 修改失败
				IToastUtils.toast(getApplicationContext(), "修改失败！");
				break;
			// Success closes the screen with the same right-slide exit as the return button.
			case server_success:
				IToastUtils.toast(getApplicationContext(), "密码修改成功！");
				finish();
				rightTransition();
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				break;
			}
		}

	};

	@Override
	protected void setListener() {
		iv_bg.setOnClickListener(this);
		submit_bg.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
}
