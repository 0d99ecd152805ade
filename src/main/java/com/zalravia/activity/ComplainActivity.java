/*
 * Submits a complaint about the question whose id arrives in the "qid" extra. Submit runs
 * processLogic, which requires non-empty content and shows a progress dialog. It then POSTs the
 * title, the content, a fixed complaint type and the question id with the stored user name and
 * token. userInfoCallback dismisses the dialog, toasts the outcome and closes the screen on
 * success; the return buttons close it without sending anything.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
 * 发起投诉 ComplainActivity
 * 
 */
public class ComplainActivity extends BaseActivity {

	/**
	 * Read once in loadViewLayout and sent to the server as questionId.
	 */
	private String question_id;
	private TextView txt_complain_title, txt_complain_submit;
	private EditText edt_title, edt_content;
	private ImageView img_return, img_submit;
	private ProgressDialog showProgressBar;

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			Intent intent = new Intent();
			intent.setClass(ComplainActivity.this, AnswerActivity.class);
			intent.putExtra("qid", question_id);
			finish();
			rightTransition();
			break;
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			processLogic();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		// 头顶
		txt_complain_title = (TextView) findViewById(R.id.common_top_main_tv_return);
		txt_complain_title.setText(getResources().getString(R.string.answer_main_complain));
		img_return = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		img_return.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		txt_complain_submit = (TextView) findViewById(R.id.common_top_main_tv_submit);
		txt_complain_submit.setText(getResources().getString(R.string.common_submit));
		img_submit = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		img_submit.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_subject_normal,
				R.drawable.common_top_main_subject_press));
		// 标题和内容
		edt_title = (EditText) findViewById(R.id.complain_details_title);
		edt_content = (EditText) findViewById(R.id.complain_details_content);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.complain_layout);
		// Read here because BaseActivity calls loadViewLayout before findViewById and setListener,
		// so the id is set before any click can reach processLogic.
		question_id = getIntent().getStringExtra("qid");
	}

	@Override
	protected void processLogic() {
		String title = edt_title.getText().toString().trim();
		String content = edt_content.getText().toString().trim();
		// Only the content is required, and an empty title is sent as an empty string. The
		// progress dialog is stored in a field before the request is queued, so the callback can
		// dismiss it.
		if (StringUtils.isEmpty(content)) {
			IToastUtils.toast(getApplicationContext(), "请输入完整信息！");
		} else {
			// 显示等待dialog
			showProgressBar = ProgressUtils.showProgress(showProgressBar, ComplainActivity.this);

			// The defaults "" and "0" are sent when nothing is stored under these keys.
			String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
			String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");

			// 构建reqVo
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.complain_action;
			HashMap<String, String> loginMap = new HashMap<>();
			loginMap.put("userName", userName);
			loginMap.put("token", token);
			loginMap.put("title", title);
			loginMap.put("complaintContent", content);
			// Sent as the fixed string "10" for every complaint from this screen.
			loginMap.put("complaintType", "10");
			loginMap.put("questionId", question_id);
			vo.requestDataMap = loginMap;

			vo.context = context;
			vo.jsonParser = new CommonParser();
			// false selects the POST branch in BaseTask.
			super.getDataFromServer(vo, userInfoCallback, false);
		}

	}

	private DataCallback<BaseDataInfo> userInfoCallback = new DataCallback<BaseDataInfo>() {

		@Override
		public void processData(BaseDataInfo object, StateType state) {
			// Dismissed before the switch so the dialog closes for every state.
			showProgressBar.dismiss();
			switch (state) {
			case server_busy:
				// 请求失败
				IToastUtils.toast(getApplicationContext(), "数据提交失败！");
				break;
			// On success the screen closes the same way the return buttons close it.
			case server_success:
				IToastUtils.toast(getApplicationContext(), "成功！");
				Intent intent = new Intent();
				intent.setClass(ComplainActivity.this, AnswerActivity.class);
				intent.putExtra("qid", question_id);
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
		// The title text uses the return text's id, so tapping it also closes the screen.
		txt_complain_title.setOnClickListener(this);
		img_return.setOnClickListener(this);
		txt_complain_submit.setOnClickListener(this);
		img_submit.setOnClickListener(this);
	}

}
