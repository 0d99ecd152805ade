/*
 * Loads the user's subject list from the server and shows each subject as an icon tile in a grid.
 * Tapping a tile opens QuestionDetailsActivity. The request starts in loadViewLayout, right after
 * the layout is set. userInfoCallBack then replaces the shared subjects list and refreshes the
 * adapter. QuestionAdapter and onItemClick both read that same subjects list by position, so tiles
 * and taps stay aligned. Each tile picks a pressed/normal drawable pair from the icon code that
 * CommonSubjectParams maps from the subject name.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.bean.Subject;
import com.zalravia.common.params.CommonSubjectParams;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.subject.SubjectInfo;
import com.zalravia.web.gson.subject.SubjectParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView iv_bg;
	private ProgressDialog showProgressBar;
	private TextView tv_return;
	private GridView gridView;
	/**
	 * Starts empty, so the grid shows zero tiles until the server answers. A successful response
	 * replaces the list instead of adding to it.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();
	private QuestionAdapter questionAdapter;

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			finish();
			rightTransition();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.subject_return));
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		gridView = (GridView) findViewById(R.id.question_main_gridview);
		questionAdapter = new QuestionAdapter();
		gridView.setAdapter(questionAdapter);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.question_main);
		// The request starts here, before findViewById creates questionAdapter. The callback uses
		// questionAdapter, so it must run after the views are bound.
		processLogic();
	}

	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		iv_bg.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The returned dialog is stored so that the callback can dismiss it whatever result comes
		// back.
		showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
		// 请求数据
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		// A missing token is sent as "0", while a missing userName is sent as an empty string.
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		RequestVo vo = new RequestVo();
		// requestUrl holds a string resource id rather than the URL text itself.
		vo.requestUrl = R.string.subject_action;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		vo.requestDataMap = loginMap;
		vo.context = context;
		vo.jsonParser = new SubjectParser();
		super.getDataFromServer(vo, userInfoCallBack, false);
	}

	@SuppressWarnings("rawtypes")
	private DataCallback userInfoCallBack = new DataCallback<SubjectInfo>() {

		@Override
		public void processData(SubjectInfo resultObj, StateType type) {
			// Dismissed before the switch, so the spinner closes for every state, including
			// default.
			showProgressBar.dismiss();
			switch (type) {
			case server_success:// 服务器连接成功，服务器成功返回数据
				// The list is swapped for the server's list, and notifyDataSetChanged makes the
				// grid read it again through getCount and getView.
				subjects = resultObj.getSubject();
				questionAdapter.notifyDataSetChanged();
				break;
			// On a network failure the screen stays open with an empty grid. A server error, by
			// contrast, closes the screen after the toast.
			case net_failed:// 幕后请求时连接服务器失败
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				break;
			case server_busy:// 服务器连接成功，服务器返回异常
				IToastUtils.toast(getApplicationContext(), "内容获取失败");
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter displays, so the tapped tile and the chosen
		// subject match.
		Subject subject = subjects.get(position);
		Intent intent = new Intent(this, QuestionDetailsActivity.class);
		intent.putExtra("subid", subject.getSubjectId());
		// Passes the icon code computed from the subject name, the same lookup getView uses for
		// the tile image.
		intent.putExtra("subIcon", CommonSubjectParams.getSubjectIcon(subject.getName()));
		startActivity(intent);
		leftTransition();
	}

	private class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Subject subject = subjects.get(position);
			SettingActivityHoder hoder;
			// Inflates a new tile only when there is no recycled view, and caches its ImageView in
			// a holder stored as the tag.
			if (convertView == null) {
				hoder = new SettingActivityHoder();
				convertView = LayoutInflater.from(QuestionActivity.this).inflate(R.layout.question_main_adapter_item, parent,
						false);
				hoder.ll_bg = (ImageView) convertView.findViewById(R.id.question_main_adapter_item_iv_pic);
				convertView.setTag(hoder);
			} else {
				hoder = (SettingActivityHoder) convertView.getTag();
			}
			// icon numbers follow CommonSubjectParams, not QuestionItemParams
			switch (CommonSubjectParams.getSubjectIcon(subject.getName())) {
			// Each case builds a selector with the pressed image for touch and the normal image
			// otherwise.
			case CommonSubjectParams.DL:
				StateListDrawable newSelector_dl = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_dl_nromal, R.drawable.question_dl_press);
				hoder.ll_bg.setBackground(newSelector_dl);
				break;
			case CommonSubjectParams.HX:
				StateListDrawable newSelector_hx = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_hx_nromal, R.drawable.question_hx_press);
				hoder.ll_bg.setBackground(newSelector_hx);
				break;
			case CommonSubjectParams.SW:
				StateListDrawable newSelector_sw = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_sw_nromal, R.drawable.question_sw_press);
				hoder.ll_bg.setBackground(newSelector_sw);

				break;
			case CommonSubjectParams.SX:
				StateListDrawable newSelector_sx = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_sx_nromal, R.drawable.question_sx_press);
				hoder.ll_bg.setBackground(newSelector_sx);
				break;
			case CommonSubjectParams.WL:
				StateListDrawable newSelector_wl = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_wl_nromal, R.drawable.question_wl_press);
				hoder.ll_bg.setBackground(newSelector_wl);
				break;
			case CommonSubjectParams.YW:
				StateListDrawable newSelector_yw = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_yw_nromal, R.drawable.question_yw_press);
				hoder.ll_bg.setBackground(newSelector_yw);
				break;
			case CommonSubjectParams.YY:
				StateListDrawable newSelector_yy = IStateDrawableUtils.newSelector(getApplicationContext(),
						R.drawable.question_yy_nromal, R.drawable.question_yy_press);
				hoder.ll_bg.setBackground(newSelector_yy);
				break;
			// A name with no matching code leaves the background untouched, so a recycled tile
			// keeps the icon it showed before.
			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * View holder that saves a findViewById lookup each time a tile is rebound.
	 */
	class SettingActivityHoder {
		ImageView ll_bg;
	}
}
