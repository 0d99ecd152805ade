/*
 * Lets the user rate a question on a four-level scale and add an optional text remark, then posts
 * both to the server. The layout is set in loadViewLayout; findViewById and setListener look up
 * the views and route their taps to onClickEvent, so they depend on that layout being set first.
 * Radio changes update the level field, and the submit tap runs processLogic, which builds the
 * request and passes it to getDataFromServer. userInfoCallBack receives the result, closes the
 * progress dialog, and finishes the screen only on success.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.BaseDataInfo;
import com.zalravia.web.gson.CommonParser;

import java.util.HashMap;

public class EvaluateActivity extends BaseActivity  implements RadioGroup.OnCheckedChangeListener{

	private ImageView iv_bg;
	private TextView tv_submit;
	private ProgressDialog showProgressBar;
	private String question_id;
	private EditText et_input;
	private RadioGroup mRadioGroup;
	private Handler mHandler=new Handler();
	private ScrollView scrollview;
	/**
	 * Sent as "level". It stays 4 until the radio group reports another choice, so submitting
	 * without touching the radios sends "4".
	 */
	private int evaluateXingJi=4;//1 2 3 4,默认是4好

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
			finish();
			super.rightTransition();
			break;
		case R.id.evaluate_main_tv_submit:
			processLogic();
			break;
		case R.id.evaluate_main_et_input:
			// The scroll to the bottom is posted 200 ms later instead of run at once, so it
			// happens after the tap on the input has been handled and keeps the box in view at the
			// bottom of the scroll view.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 200);
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		TextView tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(this.getResources().getText(R.string.common_return));
		
		iv_bg=(ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackgroundDrawable(IStateDrawableUtils.newSelector(this
				.getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		scrollview = (ScrollView) findViewById(R.id.evaluate_main_scrollview);
		mRadioGroup = (RadioGroup) findViewById(R.id.evaluate_main_radiogroup);
		et_input = (EditText) findViewById(R.id.evaluate_main_et_input);
		tv_submit=(TextView) findViewById(R.id.evaluate_main_tv_submit);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.evaluate_main);
		// The id arrives as an int extra and is kept as a string for the request map; with no
		// "qid" extra it becomes "1".
		question_id=getIntent().getIntExtra("qid", 1)+"";
	}

	@Override
	protected void processLogic() {
			// The dialog returned here is the one userInfoCallBack dismisses, so it has to be
			// assigned before the request goes out.
			showProgressBar=ProgressUtils.showProgress(showProgressBar, this);
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.evaluate_action;
			HashMap<String, String> loginMap = new HashMap<String, String>();
			loginMap.put("question_id", question_id);
			loginMap.put("level", evaluateXingJi+"");
			// The remark is trimmed and may be empty; nothing stops a submit without text.
			loginMap.put("desc", et_input.getText().toString().trim());

			vo.requestDataMap = loginMap;
			vo.context = context;
			vo.jsonParser = new CommonParser();
			super.getDataFromServer(vo, userInfoCallBack, false);
	}

	@Override
	protected void setListener() {
		iv_bg.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		et_input.setOnClickListener(this);
	}

	private DataCallback<BaseDataInfo> userInfoCallBack = new DataCallback<BaseDataInfo>() {

		@Override
		public void processData(BaseDataInfo result, StateType state) {
			// Dismissed before the switch, so the dialog closes whatever state comes back,
			// including states the switch ignores.
			showProgressBar.dismiss();
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), "评论失败！");
				break;
			case server_success:
				IToastUtils.toast(getApplicationContext(), "评论成功");
				// Only success closes the screen; the other states leave the input in place for
				// another try.
				finish();
				rightTransition();
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to a level, from 4 for good down to 1 for poor; any other id
		// leaves the level unchanged.
		switch (checkedId) {
		case R.id.evaluate_main_rb_good:
			evaluateXingJi=4;
			break;
		case R.id.evaluate_main_rb_fine:
			evaluateXingJi=3;
			break;
		case R.id.evaluate_main_rb_medium:
			evaluateXingJi=2;
			break;
		case R.id.evaluate_main_rb_poor:
			evaluateXingJi=1;
			break;

		default:
			break;
		}
		
	}

}
