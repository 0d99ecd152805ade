/*
 * Shows the user's questions as a paged list filtered by status, fetched ten per page from the
 * server, and opens one in AnswerActivity when tapped. The overridden hooks set the layout, bind
 * views and start the first list refresh, and attach the adapter and click handlers. onResume and
 * the list's refresh and load-more callbacks set page_num and isTopFlush before calling
 * processLogic. userInfoCallBack then either replaces or appends to questions, which
 * SubjectAdapter reads directly. The refresh flag carries a result from a started activity into
 * the next onResume.
 */
package com.zalravia.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.bean.Question;
import com.zalravia.common.params.CommonSubjectParams;
import com.zalravia.custom.xlistview.XListView;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.NetUtil;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.index.QuestionInfo;
import com.zalravia.web.gson.index.QuestionParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private ImageView iv_bg;
	private ImageView iv_next;
	private LinearLayout ll_error;
	private TextView tv_return;
	private TextView tv_submit;
	private ImageView submit_bg;
	/**
	 * Created in setListener; the callback checks it for null before notifying, so a response can
	 * arrive before it exists.
	 */
	private SubjectAdapter anAdapter;
	/**
	 * Rows shown by SubjectAdapter. A refresh replaces this list object with the parsed page, and
	 * a load-more appends to it.
	 */
	private List<Question> questions = new ArrayList<Question>();
	/**
	 * 1-based page sent as pageNum. onRefresh and a reloading onResume reset it to 1, and
	 * onLoadMore increments it.
	 */
	private int page_num = 1;
	private XListView xListView;
	/**
	 * True when the pending response should replace the list rather than append to it. It is read
	 * when the response arrives, so it must be set before processLogic is called.
	 */
	private Boolean isTopFlush = false;
	/**
	 * Cleared only by a 101 result and set back to true at the end of every onResume, so it
	 * suppresses at most one reload.
	 */
	private Boolean refresh = true;
	private LinearLayout ll_sift;
	private TextView txt_noAnswer;
	private TextView txt_answer;
	private TextView txt_finish;
	/**
	 * Status filter sent with every request. It stays "4" until a filter tab is tapped, which sets
	 * it to "1", "2" or "3".
	 */
	private String questionStatus = "4";

	@Override
	protected void onClickEvent(View v)
	{
		// The return views close this screen and the submit views open QuestionActivity. Each
		// filter tab highlights itself, stores its status and asks the list to refresh, so the
		// next request carries the new filter.
		switch (v.getId())
		{
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			// 返回
			finish();
			rightTransition();
			break;
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			Intent questionIntent = new Intent(getApplicationContext(), QuestionActivity.class);
			startActivity(questionIntent);
			leftTransition();
			break;
		case R.id.txt_index_sift_no_answer:
			setSiftTextColor(1);
			questionStatus = "1";
			xListView.startRefresh();
			break;
		case R.id.txt_index_sift_answer:
			setSiftTextColor(2);
			questionStatus = "2";
			xListView.startRefresh();
			break;
		case R.id.txt_index_sift_finish:
			setSiftTextColor(3);
			questionStatus = "3";
			xListView.startRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Colours tab i light orange and the other two white, where 1 is the no-answer tab, 2 the
	 * answer tab and 3 the finish tab. Any other i leaves every colour unchanged.
	 */
	private void setSiftTextColor(int i)
	{
		switch (i)
		{
		case 1:
			txt_noAnswer.setTextColor(getResources().getColor(R.color.light_orange));
			txt_answer.setTextColor(getResources().getColor(R.color.white));
			txt_finish.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			txt_noAnswer.setTextColor(getResources().getColor(R.color.white));
			txt_answer.setTextColor(getResources().getColor(R.color.light_orange));
			txt_finish.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			txt_noAnswer.setTextColor(getResources().getColor(R.color.white));
			txt_answer.setTextColor(getResources().getColor(R.color.white));
			txt_finish.setTextColor(getResources().getColor(R.color.light_orange));
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the title bar, the filter tabs, the error panel and the list, and gives both title-bar
	 * images normal and pressed selector backgrounds. The first load starts at the end, once the
	 * list view is bound.
	 */
	@Override
	protected void findViewById()
	{
		tv_return = (TextView) this.findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.answer_title));
		tv_submit = (TextView) this.findViewById(R.id.common_top_main_tv_submit);
		tv_submit.setText(R.string.question_submit);
		submit_bg = (ImageView) this.findViewById(R.id.common_top_main_iv_submit_bg);
		submit_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_add_normal, R.drawable.common_top_main_add_press));
		iv_bg = (ImageView) this.findViewById(R.id.common_top_main_iv_return_bg);
		ll_sift = (LinearLayout) this.findViewById(R.id.ll_index_main_sift);
		txt_noAnswer = (TextView) this.findViewById(R.id.txt_index_sift_no_answer);
		txt_answer = (TextView) this.findViewById(R.id.txt_index_sift_answer);
		txt_finish = (TextView) this.findViewById(R.id.txt_index_sift_finish);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_return_normal, R.drawable.common_top_main_return_press));
		// Shown in place of the list whenever questions is empty after a response.
		ll_error = (LinearLayout) findViewById(R.id.index_main_ll_error);
		xListView = (XListView) findViewById(R.id.index_main_lv_xlistview);
		xListView.startRefresh();
	}

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.index_main);
	}

	/**
	 * A resume that reloads resets paging to page 1 with replace semantics. A reload is skipped
	 * only once after AnswerActivity returns 101, and even then it still runs if the list is
	 * empty; a skipped reload keeps the page count of the rows shown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("IndexActivity", "onResume:" + refresh);
		// If refresh is false and there are no rows, page_num is still reset to 1 and isTopFlush
		// set. The load in the else branch therefore replaces rather than appends.
		if (refresh || questions.size() == 0)
		{
			isTopFlush = true;
			page_num = 1;
		}
		if (refresh)
		{
			Log.e("IndexActivity", "onResume1");
			processLogic();
		} else if (questions.size() == 0)
		{
			processLogic();
		}
		refresh = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so a 101 from any activity started for result clears
		// refresh and lets the next onResume keep the current rows.
		if (resultCode == 101) {
			refresh = false;
		}
	}

	/**
	 * Builds the list request from the stored userName and token (defaults "" and "0"), the
	 * current filter and page_num, then sends it with userInfoCallBack. The callback reads
	 * isTopFlush when the response comes back, not when the request was made.
	 */
	@Override
	protected void processLogic()
	{
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.question_action;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("questionStatus", questionStatus);
		loginMap.put("token", token);
		// Matches the 10-row threshold in userInfoCallBack that enables pull-to-load.
		loginMap.put("pageSize", "10");
		loginMap.put("pageNum", String.valueOf(page_num));
		requestVo.requestDataMap = loginMap;
		requestVo.context = context;
		requestVo.jsonParser = new QuestionParser();
		super.getDataFromServer(requestVo, userInfoCallBack, false);
	}

	/**
	 * Attaches the adapter over questions. Load-more starts disabled and is turned on when a
	 * refresh returns at least 10 rows.
	 */
	@Override
	protected void setListener()
	{
		tv_return.setOnClickListener(this);
		submit_bg.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		anAdapter = new SubjectAdapter();
		xListView.setAdapter(anAdapter);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setOnScrollListener(new ListScrollListener());
		iv_bg.setOnClickListener(this);
		txt_answer.setOnClickListener(this);
		txt_noAnswer.setOnClickListener(this);
		txt_finish.setOnClickListener(this);
	}

	/**
	 * Resetting page_num to 1 means a later onLoadMore asks for page 2, however far paging had
	 * gone before.
	 */
	@Override
	public void onRefresh()
	{
		isTopFlush = true;
		page_num = 1;
		processLogic();
	}

	@Override
	public void onLoadMore()
	{
		// Appends the next page. If the request fails, processData steps page_num back.
		isTopFlush = false;
		page_num++;
		processLogic();
	}

	/**
	 * Merges one response into questions and stops both loading indicators in every handled state.
	 * Afterwards it rolls back a failed load-more page and switches between the list and the error
	 * panel.
	 */
	private DataCallback<QuestionInfo> userInfoCallBack = new DataCallback<QuestionInfo>() {

		@Override
		public void processData(QuestionInfo object, StateType state) {
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;

			case server_success:
				// A refresh of 10 or more rows enables load-more; fewer rows disables it. For
				// example, 7 rows disables it, while 10 enables it even if page 2 turns out empty.
				if (isTopFlush) {
					questions = object.getQuestion();
					if (questions.size() >= 10) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
				} else {
					List<Question> datas = object.getQuestion();
					// An empty appended page shows the no-more footer. page_num is not rolled
					// back, because the request itself succeeded.
					if (datas.size() == 0) {
						xListView.stopLoadMore();
						xListView.setFooterText("没有更多的数据");
					} else {
						for (Question q : datas) {
							questions.add(q);
						}
					}
				}
				if (anAdapter != null) {
					anAdapter.notifyDataSetChanged();
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				xListView.stopRefresh();
				xListView.stopLoadMore();
				break;
			default:
				break;
			}
			// A failed load-more gives its page back, so the next one asks for it again.
			if (state != StateType.server_success && !isTopFlush) {
				page_num--;
			}
			// Checked after every state. A failed first load with no rows shows the error panel,
			// while a failure with rows already shown keeps the list.
			if (questions.isEmpty()) {
				xListView.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			} else {
				xListView.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
			}
		}
	};
	long lastTime = 0;
	long currentTime = 0;

	/**
	 * Indexes questions directly, so any change to that list must be followed by
	 * notifyDataSetChanged, as the callback does.
	 */
	private class SubjectAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			return questions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return questions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row is inflated once and its views are cached in a ViewHolder tag. A recycled row
			// reuses its holder, so any view not set below keeps the previous item's value.
			final Question question = questions.get(position);
			ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(IndexActivity.this)
						.inflate(R.layout.index_main_adapter_item, null);
				viewHolder.subjectBg = (LinearLayout) convertView
						.findViewById(R.id.index_main_adapter_item_ll_object_name);
				viewHolder.subjectName = (TextView) convertView
						.findViewById(R.id.index_main_adapter_item_tv_object_name);
				viewHolder.questionTitle = (TextView) convertView
						.findViewById(R.id.index_main_adapter_item_tv_question_title);
				viewHolder.questionContent = (TextView) convertView
						.findViewById(R.id.index_main_adapter_item_tv_question_content);
				viewHolder.questionTime = (TextView) convertView
						.findViewById(R.id.index_main_adapter_item_tv_question_time);
				viewHolder.questionStatebg = (LinearLayout) convertView
						.findViewById(R.id.index_main_adapter_item_ll_question_state);
				viewHolder.questionState = (TextView) convertView
						.findViewById(R.id.index_main_adapter_item_tv_question_state);
				viewHolder.questionStance = (TextView) convertView
						.findViewById(R.id.index_main_adapter_item_tv_question_stance);
				viewHolder.questionStar = (RatingBar) convertView.findViewById(R.id.index_ratingBar);
				viewHolder.imgThumb=(ImageView)convertView.findViewById(R.id.index_adapter_thumb);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The rating bar only displays the rating; it is disabled and cannot take focus.
			viewHolder.questionStar.setEnabled(false);
			viewHolder.questionStar.setFocusableInTouchMode(false);
			viewHolder.questionStar.setFocusable(false);
			// getEvaluationStars must hold a decimal integer, because Integer.parseInt throws
			// NumberFormatException otherwise.
			viewHolder.questionStar.setRating(Integer.parseInt(question.getEvaluationStars()));
			// Only 5 sets the red thumb. Any other value sets the plain one, so a recycled row never
			// keeps the previous item's image.
			switch (Integer.parseInt(question.getEvaluationStars())) {
			case 0:
				viewHolder.imgThumb.setBackgroundResource(R.drawable.course_content_good);
				break;

			case 5:
				viewHolder.imgThumb.setBackgroundResource(R.drawable.course_content_redgood);
				break;
			default:
				viewHolder.imgThumb.setBackgroundResource(R.drawable.course_content_good);
				break;
			}
			
			String title = question.getTitle();
			// Only a null title falls back to the fixed prompt text; an empty title is shown as it
			// is.
			if (title != null) {
				viewHolder.questionTitle.setText(question.getTitle());
			} else {
				viewHolder.questionTitle.setText("请老师解答：");
			}
			viewHolder.questionContent.setText(question.getContent());
			viewHolder.questionTime.setText(question.getDataTime());
			// The seven subject icons pick the subject label and colour. Any other value leaves
			// the recycled row's label and colour.
			switch (CommonSubjectParams.getSubjectIcon(question.getSubjectName())) {
			case CommonSubjectParams.YW:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_yw));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.yw_color));
				break;
			case CommonSubjectParams.SX:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_sx));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.sx_color));
				break;
			case CommonSubjectParams.YY:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_yy));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.yy_color));
				break;
			case CommonSubjectParams.HX:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_hx));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.hx_color));
				break;
			case CommonSubjectParams.SW:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_sw));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.sw_color));
				break;
			case CommonSubjectParams.DL:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_dl));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.dl_color));
				break;
			case CommonSubjectParams.WL:
				viewHolder.subjectName.setText(getResources().getString(R.string.question_wl));
				viewHolder.subjectBg.setBackgroundColor(getResources().getColor(R.color.wl_color));
				break;
			}
			viewHolder.questionState.setText(question.getStatusName());

			// The stance text is the same fixed text on every row. State 1 uses yjd_color, states
			// 2 to 4 ytj_color and state 5 ypj_color, and any other state keeps the recycled row's
			// colour. getQuestionSate must parse as an integer.
			viewHolder.questionStance.setText("待解答");
			if (Integer.parseInt(question.getQuestionSate()) == 1)
			{
				viewHolder.questionStatebg.setBackgroundColor(getResources().getColor(R.color.yjd_color));
			} else if (Integer.parseInt(question.getQuestionSate()) == 2 || Integer.parseInt(question.getQuestionSate()) == 3 || Integer.parseInt(question.getQuestionSate()) == 4)
			{
				viewHolder.questionStatebg.setBackgroundColor(getResources().getColor(R.color.ytj_color));
			} else if (Integer.parseInt(question.getQuestionSate()) == 5)
			{
				viewHolder.questionStatebg.setBackgroundColor(getResources().getColor(R.color.ypj_color));
			}
			
			return convertView;
		}
	}

	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (totalItemCount > visibleItemCount)
			{
				if (totalItemCount == totalItemCount - 1)
				{
					xListView.setPullLoadEnable(true);
				}
			}
		}

	}

	/**
	 * Holds the views of one inflated row. It is stored as the row's tag so getView looks them up
	 * once per inflation.
	 */
	static class ViewHolder
	{
		TextView subjectName;
		LinearLayout subjectBg;
		LinearLayout questionStatebg;
		ImageView imgThumb;
		TextView questionTitle;
		TextView questionContent;
		TextView questionTime;
		TextView questionState;
		TextView questionStance;
		RatingBar questionStar;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Without a network connection the tap only shows the network-failure toast.
		if (NetUtil.hasNetwork(this))
		{
			Intent answerIntent = new Intent(getApplicationContext(), AnswerActivity.class);
			// The clicked position is one more than the index in questions, so position 1 opens
			// questions.get(0). The result comes back through onActivityResult.
			answerIntent.putExtra("qid", questions.get(arg2 - 1).getQuestionId());
			startActivityForResult(answerIntent, 100);
			leftTransition();
		} else
		{
			IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
		}
		return;
	}

	@Override
	public void onBackPressed()
	{
		// Takes the same exit path as the return button, including the right-side transition.
		finish();
		rightTransition();
	}
}
