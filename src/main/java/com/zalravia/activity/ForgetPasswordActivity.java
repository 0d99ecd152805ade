/*
 * Resets a forgotten password. The user enters an account id, name, birthday and the new password
 * twice, and the form is posted to the server. loadViewLayout sets the layout, findViewById styles
 * the header and fetches the five inputs, and setListener routes taps to onClickEvent. Submitting
 * runs processLogic, which checks the fields locally before it shows a progress dialog and calls
 * getDataFromServer; userInfoCallback closes the dialog and leaves the screen only on success. A
 * separate button hands a URI from a string resource to whatever app handles ACTION_VIEW.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.BaseDataInfo;
import com.zalravia.web.gson.CommonParser;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ForgetPasswordActivity extends BaseActivity {
	private EditText edt_userId, edt_Name, edt_birthday, edt_newPassword, edt_repeatPassword;
	private ImageView img_submit,img_rtn;
	private TextView txt_submit,txt_rtn;
	private Button btn_forget_id;
	private ProgressDialog showProgressBar;
	

	@Override
	protected void onClickEvent(View v) {
		// Runs before any branch, so the keyboard is closed for every tap alike: submit, return
		// and the id button.
		super.closeSoftKeybords(v);
		switch (v.getId()) {
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			processLogic();
			break;
		case R.id.common_top_main_iv_return_bg:
			finish();
			rightTransition();
			break;
		case R.id.forget_password_forget_id_btn:
			// startActivity lets the system pick an app for the ACTION_VIEW intent, and it throws
			// ActivityNotFoundException if no app can handle the URI.
			Uri uri = Uri.parse(getString(R.string.forget_eduid_address));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}

	}

	@Override
	protected void findViewById() {
		txt_rtn=(TextView) findViewById(R.id.common_top_main_tv_return);
		txt_rtn.setText("忘记密码");
		img_rtn=(ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		img_rtn.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		img_submit=(ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		img_submit.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_subject_normal,
				R.drawable.common_top_main_subject_press));
		txt_submit=(TextView) findViewById(R.id.common_top_main_tv_submit);
		txt_submit.setText(getResources().getText(R.string.common_submit));
		
		edt_userId = (EditText) findViewById(R.id.forget_password_edu_id);
		edt_Name = (EditText) findViewById(R.id.forget_password_personal_name);
		edt_birthday = (EditText) findViewById(R.id.forget_password_birthday);
		edt_newPassword = (EditText) findViewById(R.id.forget_password_new);
		edt_repeatPassword = (EditText) findViewById(R.id.forget_password_repeat);
		btn_forget_id = (Button) findViewById(R.id.forget_password_forget_id_btn);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	protected void processLogic() {
		String userId = edt_userId.getText().toString().trim();
		String name =edt_Name.getText().toString().trim();
		String birthday = edt_birthday.getText().toString().trim();
		String newPassword = edt_newPassword.getText().toString().trim();
		String repeatPassword = edt_repeatPassword.getText().toString().trim();
		// Trimming first means a field holding only spaces counts as empty. All five fields must
		// be filled before the match check runs.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(name) || StringUtils.isEmpty(birthday)
				|| StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(repeatPassword)) {
			IToastUtils.toast(getApplicationContext(), "请输入完整信息！");
		} else if (!newPassword.equals(repeatPassword)) {
			IToastUtils.toast(getApplicationContext(), "两次密码不一致！");
		} else {
			// Reached only when the local checks pass, so no dialog appears for input errors and
			// no request is made.
			showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.forget_epwd_address;
			HashMap<String, String> loginMap = new HashMap<String, String>();
			// The id typed in the first field goes under the key userName, not under a separate id
			// key.
			loginMap.put("userName", userId);
			loginMap.put("name", name);
			loginMap.put("birthDay", birthday);
			loginMap.put("newPassword", newPassword);
			// The repeated password is sent along with the new one, although the two were already
			// checked equal.
			loginMap.put("rePassword", repeatPassword);
			vo.requestDataMap = loginMap;
			vo.context = context;
			vo.jsonParser = new CommonParser();
			super.getDataFromServer(vo, userInfoCallback, false);
		}
	}

	@Override
	protected void setListener() {
		img_rtn.setOnClickListener(this);
		img_submit.setOnClickListener(this);
		txt_submit.setOnClickListener(this);
		btn_forget_id.setOnClickListener(this);

	}

	private DataCallback<BaseDataInfo> userInfoCallback = new DataCallback<BaseDataInfo>() {

		@Override
		public void processData(BaseDataInfo result, StateType state) {
			// Dismissed before branching; the switch has no default, so any unlisted state only
			// closes the dialog.
			showProgressBar.dismiss();
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), "修改失败！");
				break;
			case server_success:
				IToastUtils.toast(getApplicationContext(), "密码修改成功！");
				// Only success ends the screen; on failure the entered values stay for another
				// attempt.
				finish();
				rightTransition();
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				break;
			}
		}

	};

}
