/*
 * Lists a user's diagnosis history ten records at a time in a pull-to-refresh list. onResume and
 * onRefresh reset page_num to 1 and set isTopFlush, while onLoadMore clears it and advances the
 * page; each then calls processLogic to post the stored user name and token with the page size and
 * number. userInfoCallBack reads isTopFlush to decide whether the server's groups of records
 * replace or extend examPapersDataInfos, updates the list's refresh and load-more state, and
 * switches between the list and error layouts. DiagnosisHistoryAdapter renders examPapersDataInfos
 * directly, so that field is the single source for the rows.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.custom.xlistview.XListView;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.diagnoseHistory.DiagnoseHistoryInfo;
import com.zalravia.web.gson.diagnoseHistory.DiagnoseHistoryParser;
import com.zalravia.web.gson.diagnoseHistory.ExamPaperInfo;
import com.zalravia.web.gson.diagnoseHistory.ExamPapersDataInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学业诊断历史
 */
public class DiagnosisHistoryActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tv_return;
	private ImageView iv_bg;

	private LinearLayout ll_show;
	private LinearLayout ll_error;

	private XListView xListView;
	private DiagnosisHistoryAdapter anAdapter;

	/**
	 * Sent as pageNum; starts at 1, is raised by onLoadMore, and goes back by one when a load-more
	 * request fails.
	 */
	private int page_num = 1;
	/**
	 * True while the request in flight is a first-page load and false for load-more; the callback
	 * reads it to choose between replacing and appending.
	 */
	private Boolean isTopFlush = false;

	/**
	 * Flattened records from every group; a refresh with data swaps in a new list object, which
	 * the adapter picks up because it reads this field on each call.
	 */
	private List<ExamPapersDataInfo> examPapersDataInfos = new ArrayList<ExamPapersDataInfo>();

	private ProgressDialog showProgressBar;

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_tv_return:
		case R.id.common_top_main_iv_return_bg:
			finish();
			rightTransition();
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText("学业诊断历史");
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		ll_show = (LinearLayout) findViewById(R.id.diagnosis_history_main_ll_show);
		ll_error = (LinearLayout) findViewById(R.id.diagnosis_history_main_ll_error);
		// The error layout starts hidden; the callback decides which of the two layouts shows
		// after each response.
		ll_error.setVisibility(View.GONE);

		xListView = (XListView) this
				.findViewById(R.id.diagnosis_history_main_lv_xlistview);
		xListView.startRefresh();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.diagnosis_history_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isTopFlush = true;
		// Coming back to the screen requests page 1 again, handled as a refresh.
		page_num = 1;
		processLogic();
	}

	@Override
	protected void processLogic() {
		showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token =  CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");

		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.diagnosis_history_action;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		// The callback compares record counts with this same 10 to decide whether more pages may
		// exist.
		loginMap.put("pageSize", "10");
		loginMap.put("pageNum", page_num + "");
		vo.requestDataMap = loginMap;
		vo.context = context;
		vo.jsonParser = new DiagnoseHistoryParser();
		super.getDataFromServer(vo, userInfoCallBack, false);
	}

	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		iv_bg.setOnClickListener(this);

		anAdapter = new DiagnosisHistoryAdapter();
		xListView.setAdapter(anAdapter);
		xListView.setXListViewListener(this);
		// Load-more is off at the start; the callback turns it on once a first page brings at
		// least 10 records.
		xListView.setPullLoadEnable(false);
		xListView.setOnScrollListener(new ListScrollListener());
	}

	@Override
	public void onRefresh() {
		isTopFlush = true;
		page_num = 1;
		processLogic();
	}

	@Override
	public void onLoadMore() {
		isTopFlush = false;
		page_num++;
		processLogic();
	}

	private BaseActivity.DataCallback userInfoCallBack = new BaseActivity.DataCallback<DiagnoseHistoryInfo>() {
		@Override
		public void processData(DiagnoseHistoryInfo object, BaseActivity.StateType stateType) {
			showProgressBar.dismiss();
			switch (stateType) {
			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// 加载更多失败时页码退回，下次仍请求这一页
				if (!isTopFlush) {
					page_num--;
				}
				break;
			case server_busy:
				IToastUtils.toast(getApplicationContext(),getString(R.string.data_fail));
				xListView.stopRefresh();
				xListView.stopLoadMore();
				if (!isTopFlush) {
					page_num--;
				}
				break;
			case server_success:
				if (isTopFlush) {
					List<ExamPaperInfo> examPaperInfos = object.getData();
					if (examPaperInfos != null && !examPaperInfos.isEmpty()) {
						// The records of every group are shown, in order.
						examPapersDataInfos = new ArrayList<ExamPapersDataInfo>();
						for (ExamPaperInfo examPaperInfo : examPaperInfos) {
							examPapersDataInfos.addAll(examPaperInfo.getData());
						}
						// Example: groups of 6 and 5 records give 11, which enables load-more,
						// while 9 in total leaves it off.
						if (examPapersDataInfos.size() >= 10) {
							xListView.setPullLoadEnable(true);
						}
					}
				} else {// 加载更多
					List<ExamPaperInfo> examPaperInfos = object.getData();
					// Collected separately so that the size check below counts only this page's
					// records, not the whole list.
					List<ExamPapersDataInfo> examPapersDataInfos1 = new ArrayList<ExamPapersDataInfo>();
					if (examPaperInfos != null && !examPaperInfos.isEmpty()) {
						for (ExamPaperInfo examPaperInfo : examPaperInfos) {
							examPapersDataInfos1.addAll(examPaperInfo.getData());
						}
						if (examPapersDataInfos1.size() != 0) {
							for (ExamPapersDataInfo examPapersDataInfo : examPapersDataInfos1) {
								examPapersDataInfos.add(examPapersDataInfo);
							}
							// A short page, for example 7 records, is taken as the last one:
							// load-more is turned off and the footer says there is no more data.
							if (examPapersDataInfos1.size() < 10) {
								xListView.stopLoadMore();
								xListView.setFooterText("没有更多的数据");
								xListView.setPullLoadEnable(false);
							}
						} else {
							// Every group came back empty, so the same end-of-data handling
							// applies.
							xListView.stopLoadMore();
							xListView.setFooterText("没有更多的数据");
							xListView.setPullLoadEnable(false);
						}
					} else {
						// No groups at all also ends paging.
						xListView.stopLoadMore();
						xListView.setFooterText("没有更多的数据");
						xListView.setPullLoadEnable(false);
					}
				}
				// Runs for both refresh and load-more so that replaced or appended rows appear.
				if (anAdapter != null) {
					anAdapter.notifyDataSetChanged();
				}
				// Both stop calls run whichever mode was active, closing the header or footer
				// indicator.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;
			default:
				break;
			}
			// Runs after every response, failures included, so a failed first load with nothing
			// shown switches to the error layout, while a failure with rows already loaded keeps
			// the list.
			if (examPapersDataInfos.isEmpty()) {
				ll_show.setVisibility(View.INVISIBLE);
				ll_error.setVisibility(View.VISIBLE);
			} else {
				ll_show.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.INVISIBLE);
			}
		}
	};

	private class DiagnosisHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return examPapersDataInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return examPapersDataInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExamPapersDataInfo examPapersDataInfo = examPapersDataInfos
					.get(position);
			ViewHolder viewHolder = null;
			// A row is inflated only when no recycled view is passed in; the ViewHolder kept in
			// its tag saves the four lookups on reuse.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DiagnosisHistoryActivity.this)
						.inflate(R.layout.diagnosis_history_main_item, null);
				viewHolder.subjectName = (TextView) convertView
						.findViewById(R.id.diagnosis_history_main_item_tv_subject);
				viewHolder.diagnosisTime = (TextView) convertView
						.findViewById(R.id.diagnosis_history_main_item_tv_time);
				viewHolder.diagnosisContent = (TextView) convertView
						.findViewById(R.id.diagnosis_history_main_item_tv_content);
				viewHolder.diagnosisPercent = (TextView) convertView
						.findViewById(R.id.diagnosis_history_main_item_tv_percent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.subjectName.setText(examPapersDataInfo.getSubjectName());
			viewHolder.diagnosisTime.setText(examPapersDataInfo.getTime());
			viewHolder.diagnosisContent.setText(examPapersDataInfo
					.getUnitName());
			viewHolder.diagnosisPercent.setText(examPapersDataInfo
					.getAccuracy());//正确率
			return convertView;
		}
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItemId = totalItemCount - 1;
			if (totalItemCount > visibleItemCount) {
				if (totalItemCount == lastItemId) {
					xListView.setPullLoadEnable(true);
				}
			}
		}
	}

	/**
	 * Holds one row's four text views and is stored as that row view's tag.
	 */
	class ViewHolder {
		TextView subjectName;
		TextView diagnosisTime;
		TextView diagnosisContent;
		TextView diagnosisPercent;
	}

	/**
	 * Returns y divided by z as a percentage with one decimal; for example, y=1 and z=4 give 0.25,
	 * which formats as 25.0%.
	 */
	public String getPercent(int y, int z) {
		// Converting to double first avoids integer division, which would turn 1/4 into 0.
		double baiy = y * 1.0;
		double baiz = z * 1.0;
		double fen = baiy / baiz;
		DecimalFormat df1 = new DecimalFormat("##.0%"); // 百分比格式，保留一位小数
		String baifenbi;
		// The pattern has no required integer digit, so 0 formats as ".0%", and 0.005 formats as
		// ".5%". Any text starting with "." gets a leading "0", so 0.005 reads "0.5%".
		if ("".equals(df1.format(fen).split("\\.")[0])) {
			baifenbi = "0" + df1.format(fen);
		} else {
			baifenbi = df1.format(fen);
		}
		return baifenbi;
	}
}
