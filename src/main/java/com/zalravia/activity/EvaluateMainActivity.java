/*
 * Collects a titled evaluation of a question, made of text, a star rating and a thumbs-up toggle,
 * and posts it with the stored user name and token. loadViewLayout reads the question id from the
 * intent. findViewById sets up the header buttons and sets the rating bar to 5, and setListener
 * routes the taps to onClickEvent. Submitting goes through processLogic, which refuses empty
 * content; otherwise it shows a progress dialog and calls getDataFromServer, and userInfoCallback
 * closes the dialog and finishes the screen on success. thumbStatus is shared between the tap
 * handler and processLogic, and a raised thumb overrides the bar's rating.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class EvaluateMainActivity extends BaseActivity {
	private int starNum;
	/**
	 * The two thumb states double as star counts. thumbYes is 5, so it can be sent directly as the
	 * star value when the thumb is raised.
	 */
	private static final int thumbNo = 0;
	private static final int thumbYes = 5;
	private EditText edt_evaluate_title;
	private EditText edt_evaluate_content;
	private RatingBar ratingBar;
	private TextView txt_eva_submit;
	private TextView txt_eva_rt;
	private ImageView img_return;
	private ImageView img_thumb;
	private ImageView img_submit;
	private String question_id;
	private ProgressDialog showProgressBar;
	/**
	 * Starts unraised; each tap on the thumb image flips it through switchThumb.
	 */
	private int thumbStatus = thumbNo;

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// The header text and the header image behave alike, so both ids share each branch.
		case R.id.common_top_main_tv_return:
		case R.id.common_top_main_iv_return_bg:
			Intent turnBack = new Intent();
			turnBack.setClass(this, AnswerActivity.class);
			turnBack.putExtra("qid", question_id);
			finish();
			rightTransition();
			break;
		case R.id.common_top_main_tv_submit:
		case R.id.common_top_main_iv_submit_bg:
			processLogic();
			break;
		case R.id.evaluate_thumb:
			switchThumb();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles between the two states and swaps the drawable to match. thumbStatus is only ever
	 * assigned thumbNo or thumbYes, so no other case is reached.
	 */
	private void switchThumb() {
		switch (thumbStatus) {
		case thumbNo:
			img_thumb.setBackgroundResource(R.drawable.course_content_redgood);
			thumbStatus = thumbYes;
			break;
		case thumbYes:
			img_thumb.setBackgroundResource(R.drawable.course_content_good);
			thumbStatus = thumbNo;
			break;
		}

	}

	@Override
	protected void findViewById() {
		txt_eva_rt = (TextView) findViewById(R.id.common_top_main_tv_return);
		txt_eva_rt.setText("评价");
		img_return = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		img_return.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
		R.drawable.common_top_main_return_normal,
		R.drawable.common_top_main_return_press));
		txt_eva_submit = (TextView) findViewById(R.id.common_top_main_tv_submit);
		txt_eva_submit.setText(getResources().getString(R.string.common_submit));
		img_submit = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		img_submit.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
		R.drawable.common_top_main_subject_normal,
		R.drawable.common_top_main_subject_press));
		edt_evaluate_title = (EditText) findViewById(R.id.evaluate_details_title);
		edt_evaluate_content = (EditText) findViewById(R.id.evaluate_details_content);
		ratingBar = (RatingBar) findViewById(R.id.evaluate_ratingBar);
		// 设置默认值为5
		ratingBar.setRating(5);
		img_thumb = (ImageView) findViewById(R.id.evaluate_thumb);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.evaluate_layout);
		Intent getData = getIntent();
		if (getData != null) {
			// getStringExtra yields null when there is no such string extra; that null is then
			// placed in the map as questionId.
			question_id = getData.getStringExtra("qid");// 获取问题id
		}
	}

	@Override
	protected void processLogic() {

		String title = edt_evaluate_title.getText().toString().trim();
		String content = edt_evaluate_content.getText().toString().trim();
		// Only the content is required; an empty title is sent as an empty string.
		if (StringUtils.isEmpty(content)) {
			IToastUtils.toast(getApplicationContext(), "请输入完整信息！");
		} else {
			showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
			// 获取评论的星级
			starNum = (int) ratingBar.getRating();
			String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
			// Without a stored token the request carries "0"; without a stored user name it
			// carries an empty string.
			String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");// 默认值是0
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.eva_action;
			HashMap<String, String> loginMap = new HashMap<String, String>();
			loginMap.put("userName", userName);
			loginMap.put("token", token);
			loginMap.put("title", title);
			loginMap.put("evaluation", content);
			loginMap.put("evaluationType", "10");
			loginMap.put("questionId", question_id);
			// 点了赞按赞的星级（5）发送，否则发送评分条的星级
			loginMap.put("evaluationStars", (thumbStatus == thumbYes ? thumbStatus : starNum) + "");
			vo.requestDataMap = loginMap;
			vo.context = context;
			vo.jsonParser = new CommonParser();
			super.getDataFromServer(vo, userInfoCallback, false);
		}

	}

	private DataCallback<BaseDataInfo> userInfoCallback = new DataCallback<BaseDataInfo>() {

		@Override
		public void processData(BaseDataInfo result, StateType state) {
			// Closes the dialog created in processLogic before looking at the state; any state not
			// listed falls through with no toast and leaves the screen open.
			showProgressBar.dismiss();
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), "数据提交失败！");
				break;
			case server_success:
				IToastUtils.toast(getApplicationContext(), "成功！");
				Intent turnToAnswer = new Intent();
				turnToAnswer.setClass(EvaluateMainActivity.this, IndexActivity.class);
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
		txt_eva_rt.setOnClickListener(this);
		img_return.setOnClickListener(this);
		txt_eva_submit.setOnClickListener(this);
		img_submit.setOnClickListener(this);
		img_thumb.setOnClickListener(this);

	}

}
