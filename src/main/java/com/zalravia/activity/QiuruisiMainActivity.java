/*
 * Drives a voice-activity screen with three timed question buttons and their progress bars, plus
 * two tabs sharing one area: a paged score ranking and the user's own per-question scores. Each
 * resume runs a fixed chain of requests: init, then personal scores, then a ranking page. Each
 * callback starts the next step whatever the outcome, so a failed init still loads both lists. The
 * fields flagRank, isTopFlush and page_num are shared by the click handler, the list listener and
 * the ranking callback. They pick the visible tab and decide whether ranking entries are replaced
 * or appended.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.custom.xlistview.XListView;
import com.zalravia.qiuruisi.InitInfo;
import com.zalravia.qiuruisi.InitParser;
import com.zalravia.qiuruisi.PersonalScoreInfo;
import com.zalravia.qiuruisi.PersonalScoreListBean;
import com.zalravia.qiuruisi.PersonalScoreParser;
import com.zalravia.qiuruisi.RankParser;
import com.zalravia.qiuruisi.ScoreRankInfo;
import com.zalravia.qiuruisi.ScoreRankList;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives pull-to-refresh and load-more events from the ranking XListView as its listener,
 * registered in setListener.
 */
public class QiuruisiMainActivity extends BaseActivity implements XListView.IXListViewListener{
	private TextView txt_return;
	private ImageView img_return; // 图像标签
	
	private RelativeLayout rl_personal_list;
	private TextView txt_no_data;
	
	private TextView txt_progress1,txt_progress2,txt_progress3;
	private ProgressBar pb1,pb2,pb3;
	
	private ListView lv_score;
	private Button btn_reading,btn_answer,btn_speech,btn_raffle;
	private Button btn_rank_tab,btn_score_tab;
	private ProgressDialog showProgressBar;
	
	/**
	 * Code received in the init response; passed unchanged as the "code" extra to each of the
	 * three question activities.
	 */
	private String returnCodes;
	/**
	 * Ranking page sent as pageNo; reset to 1 by a resume or refresh, incremented by load more.
	 */
	private int page_num = 1;
	
	/**
	 * Server time from the init response; each question opens once this value is at least that
	 * question's date below.
	 */
	private long sysDate;
	private long oneDate;
	private long twoDate;
	private long threeDate;
	
	/**
	 * Init values forwarded as extras: the first and third question strings go out as "enable",
	 * while the second is split on commas into strArrayCir, so "a,b,c" becomes three elements.
	 */
	private String enableReading;
	private String[] strArrayCir;
	private String enableSpeeching;
	

	/**
	 * True when the next ranking response should replace the list (resume or refresh), false when
	 * it should be appended (load more); it also decides whether a failure rolls page_num back.
	 */
	private Boolean isTopFlush = false;
	private XListView listView;
	private ScoreRankListAdapter listAdapter;
	
	private PersonalScoreListAdapter personalAdapter;
	
	/**
	 * Backing lists read by the two adapters on every call, so callbacks may replace these
	 * references and then only need notifyDataSetChanged.
	 */
	private List<ScoreRankInfo> scoreRankInfos = new ArrayList<ScoreRankInfo>();
	private List<PersonalScoreInfo> personalScoreInfos = new ArrayList<PersonalScoreInfo>();

	/**
	 * Routes every registered click: return finishes, the question buttons open their pages with
	 * the init values, and the two tab buttons swap highlight styles and visible lists. The tab
	 * choice is stored in flagRank so a later ranking response does not show the ranking over the
	 * personal tab.
	 */
	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.common_top_main_iv_return_bg:
			case R.id.common_top_main_tv_return:
				this.finish();
				this.rightTransition();
				break;
			case R.id.btn_qiuruisi_question1:
				Intent intent = new Intent(getApplicationContext(), DialogReadingActivity.class);
				intent.putExtra("enable", enableReading);
				intent.putExtra("code", returnCodes);
				startActivity(intent);
				this.leftTransition();
				break;
			case R.id.btn_qiuruisi_question2:
				Intent intent_circumstance = new Intent(getApplicationContext(), CircumstanceActivity.class);
				intent_circumstance.putExtra("strArray", strArrayCir);
				intent_circumstance.putExtra("code", returnCodes);
				startActivity(intent_circumstance);
				this.leftTransition();
				break;
			case R.id.btn_qiuruisi_question3:
				Intent intent_speech = new Intent(getApplicationContext(), TopicSpeechActivity.class);
				intent_speech.putExtra("enable", enableSpeeching);
				intent_speech.putExtra("code", returnCodes);
				startActivity(intent_speech);
				this.leftTransition();
				break;
			case R.id.btn_qiuruisi_raffle:
				Intent intent_raffle = new Intent(getApplicationContext(), QiuruisiActivity.class);
				startActivity(intent_raffle);
				this.leftTransition();
				break;
			case R.id.btn_qiuruisi_score_rank: 
				btn_rank_tab.setBackgroundResource(R.drawable.shape_blue_btn);
				btn_rank_tab.setTextColor(getResources().getColor(R.color.white));
				btn_score_tab.setBackgroundResource(R.drawable.shape_white_right);
				btn_score_tab.setTextColor(getResources().getColor(R.color.btn_blue));
				rl_personal_list.setVisibility(View.GONE);
				// An empty ranking is made INVISIBLE rather than GONE, and the no-data text is
				// left as it was; it is hidden only when entries exist.
				if(scoreRankInfos.isEmpty()){
					listView.setVisibility(View.INVISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					txt_no_data.setVisibility(View.GONE);
				}
				// 0 marks the ranking tab as selected; the ranking callback checks this.
				flagRank = 0;
				break;
			case R.id.btn_qiuruisi_personal_score_rank:
				btn_rank_tab.setBackgroundResource(R.drawable.shape_white_left);
				btn_rank_tab.setTextColor(getResources().getColor(R.color.btn_blue));
				btn_score_tab.setBackgroundResource(R.drawable.shape_blue_btn);
				btn_score_tab.setTextColor(getResources().getColor(R.color.white));
				rl_personal_list.setVisibility(View.VISIBLE);
				// The personal tab hides the ranking outright, regardless of its content.
				listView.setVisibility(View.GONE);
				if(personalScoreInfos.isEmpty()){
					lv_score.setVisibility(View.INVISIBLE);
				}else{
					lv_score.setVisibility(View.VISIBLE);
					txt_no_data.setVisibility(View.GONE);
				}
				flagRank = 1;
				break;
			default:
				break;
		}
	}

	/**
	 * Binds views once; the three question buttons start locked so they cannot be tapped before
	 * the init response decides which are open.
	 */
	@Override
	protected void findViewById() {
		// ==================== 标题 ====================
		txt_return = (TextView) this.findViewById(R.id.common_top_main_tv_return);
		txt_return.setText("语音活动");
		img_return = (ImageView) this.findViewById(R.id.common_top_main_iv_return_bg);
		img_return.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_return_normal, R.drawable.common_top_main_return_press));
		btn_reading = (Button) this.findViewById(R.id.btn_qiuruisi_question1);
		btn_answer = (Button) this.findViewById(R.id.btn_qiuruisi_question2);
		btn_speech = (Button) this.findViewById(R.id.btn_qiuruisi_question3);
		btn_reading.setClickable(false);
		btn_answer.setClickable(false);
		btn_speech.setClickable(false);
		btn_raffle = (Button) this.findViewById(R.id.btn_qiuruisi_raffle);
		listView = (XListView) this.findViewById(R.id.xListView_qiuruisi_score_rank);
		btn_rank_tab = (Button) this.findViewById(R.id.btn_qiuruisi_score_rank);
		btn_score_tab = (Button) this.findViewById(R.id.btn_qiuruisi_personal_score_rank);
		lv_score = (ListView)this.findViewById(R.id.listview_qrs_personal_rank);
		rl_personal_list =(RelativeLayout)this.findViewById(R.id.rl_qrs_person_rank);
		txt_no_data = (TextView)this.findViewById(R.id.txt_lv_nodata);
		pb1 = (ProgressBar)this.findViewById(R.id.pb_qrs_question1);
		pb2 = (ProgressBar)this.findViewById(R.id.pb_qrs_question2);
		pb3 = (ProgressBar)this.findViewById(R.id.pb_qrs_question3);
		txt_progress1 = (TextView)this.findViewById(R.id.txt_qrs_question1_progress);
		txt_progress2 = (TextView)this.findViewById(R.id.txt_qrs_question2_progress);
		txt_progress3 = (TextView)this.findViewById(R.id.txt_qrs_question3_progress);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_qiuruisi);
	}

	/**
	 * First request of the resume chain: shows the progress dialog and posts the stored user name
	 * and token. InitParser turns the reply into InitInfo for initInfoCallBack.
	 */
	private void initProcess() {
		showProgressBar = ProgressUtils.showProgress(showProgressBar, QiuruisiMainActivity.this);
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.qiuruisi_init;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		vo.requestDataMap = loginMap;
		vo.context =context;
		vo.jsonParser = new InitParser();
		vo.hostType = 2;
		super.getDataFromServer(vo, initInfoCallBack, false);
	}
	
	/**
	 * Requests the ranking page held in page_num. It is called at the end of the personal-score
	 * callback and directly by refresh and load more, and its callback is the one that dismisses
	 * the progress dialog.
	 */
	@Override
	protected void processLogic() {
		showProgressBar = ProgressUtils.showProgress(showProgressBar, QiuruisiMainActivity.this);
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.qiuruisi_rank;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		// The page number is sent as decimal text, so page 3 becomes "3".
		loginMap.put("pageNo", page_num+"");
		vo.requestDataMap = loginMap;
		vo.context =context;
		vo.jsonParser = new RankParser();
		vo.hostType = 2;
		super.getDataFromServer(vo, rankInfoCallBack, false);
	}

	
	/**
	 * Second request of the chain, started by the init callback; adds the stored "sid" preference
	 * as educationId and hands the reply to personalScoreCallBack.
	 */
	private void scoreProcess() {
		showProgressBar = ProgressUtils.showProgress(showProgressBar, QiuruisiMainActivity.this);
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		String sId = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "sid", "");
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.person_score_list_url;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		loginMap.put("educationId", sId);
		vo.requestDataMap = loginMap;
		vo.context =context;
		vo.jsonParser = new PersonalScoreParser();
		vo.hostType = 2;
		super.getDataFromServer(vo, personalScoreCallBack, false);
	}

	/**
	 * Registers this activity for clicks and attaches both adapters; both lists begin INVISIBLE
	 * and load more starts disabled until a ranking page shows there are enough entries.
	 */
	@Override
	protected void setListener() {
		img_return.setOnClickListener(this);
		txt_return.setOnClickListener(this);
		btn_reading.setOnClickListener(this);
		btn_answer.setOnClickListener(this);
		btn_speech.setOnClickListener(this);
		btn_raffle.setOnClickListener(this);
		btn_rank_tab.setOnClickListener(this);
		btn_score_tab.setOnClickListener(this);
		// setOnClickListener makes a view clickable again, so the question buttons are locked
		// once more until a successful init response opens them.
		btn_reading.setClickable(false);
		btn_answer.setClickable(false);
		btn_speech.setClickable(false);
		
		listAdapter = new ScoreRankListAdapter();
		listView.setAdapter(listAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(new ListScrollListener());
		
		personalAdapter = new PersonalScoreListAdapter();
		lv_score.setAdapter(personalAdapter);
		
		lv_score.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a question page reloads progress and opening
		// state; the ranking starts again at page 1 and replaces the list.
		isTopFlush = true;
		page_num = 1;
		initProcess();
	}
	/**
	 * Selected tab, 0 for the ranking and 1 for personal scores; written only by the tab buttons
	 * in onClickEvent.
	 */
	private int flagRank = 0;

// ============================ XListViewListener ===================================================
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads only the ranking from page 1 and replaces its entries; init and
		// personal scores are not requested again.
		isTopFlush = true;
		page_num = 1;
		processLogic();
	}

	@Override
	public void onLoadMore() {
		isTopFlush = false;
		// The page is advanced before the request is sent; the ranking callback rolls it back if
		// the request fails.
		page_num ++;
		processLogic();
	}

// ============================ DataCallback ===================================================
	private DataCallback<InitInfo> initInfoCallBack = new DataCallback<InitInfo>(){
		
		// Handles the init reply and then starts scoreProcess in every case. On a busy server or a
		// network failure the question buttons turn gray and stay locked.
		@Override
		public void processData(InitInfo data, StateType state) {
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
				btn_reading.setBackgroundResource(R.drawable.shape_gray_btn);
				btn_answer.setBackgroundResource(R.drawable.shape_gray_btn);
				btn_speech.setBackgroundResource(R.drawable.shape_gray_btn);
				btn_reading.setClickable(false);
				btn_answer.setClickable(false);
				btn_speech.setClickable(false);
				break;
			case server_success:
				// 成功
				enableReading = data.getQuestionOne();
				// Forwarded to CircumstanceActivity as the "strArray" extra.
				strArrayCir = data.getQuestionTwo().split(",");
				enableSpeeching = data.getQuestionThree();
				sysDate = data.getSysDate();
				oneDate = data.getOneDate();
				twoDate = data.getTwoDate();
				threeDate = data.getThreeDate();
				returnCodes = data.getReturnCodes();
				
				// Each progress value arrives as text, is parsed for the bar and is shown with a
				// percent sign, so "40" gives a bar at 40 and the label "40%". Text that is not a
				// decimal integer makes parseInt throw NumberFormatException.
				pb1.setProgress(Integer.parseInt(data.getProgress1()));
				txt_progress1.setText(data.getProgress1()+"%");
				pb2.setProgress(Integer.parseInt(data.getProgress2()));
				txt_progress2.setText(data.getProgress2()+"%");
				pb3.setProgress(Integer.parseInt(data.getProgress3()));
				txt_progress3.setText(data.getProgress3()+"%");

				// A question opens when the server time has reached its date. With sysDate 100 and
				// oneDate 100 the button becomes clickable and orange; with oneDate 101 it stays
				// locked and its label gets the waiting suffix.
				if(sysDate >= oneDate){
					btn_reading.setClickable(true);
					btn_reading.setBackgroundResource(R.drawable.shape_orange_btn);
					btn_reading.setText("第一题：篇章朗读");
				}else{
					btn_reading.setText("第一题：篇章朗读"+"   "+"等待开放");
					btn_reading.setClickable(false);	
				}
				
				if(sysDate >= twoDate){
					btn_answer.setClickable(true);
					btn_answer.setBackgroundResource(R.drawable.shape_orange_btn);
					btn_answer.setText("第二题：情景问答");
				}else{
					btn_answer.setText("第二题：情景问答"+"   "+"等待开放");
					btn_answer.setClickable(false);	
				}
				if(sysDate >= threeDate){
					btn_speech.setClickable(true);
					btn_speech.setBackgroundResource(R.drawable.shape_orange_btn);
					btn_speech.setText("第三题：话题复述");
				}else{
					btn_speech.setText("第三题：话题复述"+"   "+"等待开放");
					btn_speech.setClickable(false);	
				}
				
				break;
			case net_failed:
				// 网络错误
				IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
				btn_reading.setBackgroundResource(R.drawable.shape_gray_btn);
				btn_answer.setBackgroundResource(R.drawable.shape_gray_btn);
				btn_speech.setBackgroundResource(R.drawable.shape_gray_btn);
				btn_reading.setClickable(false);
				btn_answer.setClickable(false);
				btn_speech.setClickable(false);
				break;
			default:
				break;
			}
			scoreProcess();
		}
		
	};

	/**
	 * Stores the personal score list and then requests the ranking via processLogic in every case,
	 * finishing the chain.
	 */
	private DataCallback<PersonalScoreListBean> personalScoreCallBack = new DataCallback<PersonalScoreListBean>(){
		@Override
		public void processData(PersonalScoreListBean data, StateType state) {
			switch (state) {
				case server_busy:
					IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
					lv_score.setVisibility(View.GONE);
					break;
				case server_success:
					// The adapter reads personalScoreInfos directly, so swapping the reference
					// here is picked up by notifyDataSetChanged. The value must not be null, since
					// isEmpty is called on it below.
					personalScoreInfos = data.getScoreList();
					if(personalAdapter != null){
						personalAdapter.notifyDataSetChanged();
					}
					break;
				case net_failed:
					// 网络错误
					IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
					lv_score.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			// Runs after any outcome, so a failed request leaves earlier scores visible if any
			// were loaded. An empty list is made GONE here, unlike the INVISIBLE used by the tab
			// handler.
			if(personalScoreInfos.isEmpty()){
				lv_score.setVisibility(View.GONE);
			}else{
				lv_score.setVisibility(View.VISIBLE);
				txt_no_data.setVisibility(View.GONE);
			}
			processLogic();
		}
		
	};
	
	/**
	 * Last step of the chain and also the target of refresh and load more; merges the returned
	 * page according to isTopFlush and settles the list's footer and visibility.
	 */
	private DataCallback<ScoreRankList> rankInfoCallBack = new DataCallback<ScoreRankList>(){
		
		@Override
		public void processData(ScoreRankList data, StateType state) {
			// Dismissed here rather than in the earlier callbacks because this reply ends the
			// chain.
			showProgressBar.dismiss();
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
				listView.stopRefresh();
				listView.stopLoadMore();
				// Only load more advanced page_num, so only then is it stepped back: a failed
				// request for page 3 leaves page_num at 2.
				if (!isTopFlush) {
					page_num--;
				}
				break;
			case server_success:
				// A resume or a pull-to-refresh replaces the list; load more appends the returned
				// page to scoreRankInfos.
				if (isTopFlush) {
					scoreRankInfos = data.getRankList();
					// Load more is offered only when at least 10 entries are held: a first page of
					// 10 enables it, and a first page of 7 disables it.
					if(scoreRankInfos.size()>=10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
				} else {
					List<ScoreRankInfo> list = data.getRankList();
					if (list.size() != 0) {
						for(ScoreRankInfo info : list){
							scoreRankInfos.add(info);
						}
						// The check uses the total held, not the page size. With 10 held, a page
						// of 3 gives 13 and load more stays on; only an empty page turns it off
						// below.
						if(scoreRankInfos.size()>=10){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
					} else {
						// An empty page ends paging: the footer says there is no more data and
						// load more is switched off.
						listView.stopLoadMore();
						listView.setFooterText("没有更多数据");
						listView.setPullLoadEnable(false);
					}
				}
				// The adapter reads scoreRankInfos at call time, so this refreshes the rows after
				// either a replace or an append.
				if(listAdapter != null){
					listAdapter.notifyDataSetChanged();
				}
				// Both indicators are stopped whichever gesture started the request.
				listView.stopRefresh();
				listView.stopLoadMore();
				break;
			case net_failed:
				// 网络错误
				IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!isTopFlush) {
					page_num--;
				}
				break;
			default:
				break;
			}
			// Visibility follows whatever the list holds after the switch, so a failed request
			// keeps showing earlier entries; while the personal tab is selected the ranking stays
			// hidden. The no-data text is hidden only when entries are shown.
			if(scoreRankInfos.isEmpty() || flagRank == 1){
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
				txt_no_data.setVisibility(View.GONE);
			}
		}
	};
	
	
	
	 private void scoreDataCheck() {
	}	   
	   
// ============================ XListView 适配器 ============================		
		
	private class ScoreRankListAdapter extends BaseAdapter {

		/**
		 * Rows come straight from scoreRankInfos by position, and item ids are the positions.
		 */
		public int getCount() {
			return scoreRankInfos.size();
		}

		public Object getItem(int position) {
			return scoreRankInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag, so the four TextViews are looked up
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreRankInfo info = scoreRankInfos.get(position);
			ViewHolder viewHolder = null;// 视图容器
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(QiuruisiMainActivity.this).inflate(R.layout.item_qrs_rank_list, null);
				viewHolder.studentId = (TextView) convertView.findViewById(R.id.txt_id_qrs_rank_adapter);
				viewHolder.studentName = (TextView) convertView.findViewById(R.id.txt_name_qrs_rank_adapter);
				viewHolder.studentScore = (TextView) convertView.findViewById(R.id.txt_score_qrs_rank_adapter);
				viewHolder.studentAddress = (TextView) convertView.findViewById(R.id.txt_area_qrs_rank_adapter);
				convertView.setTag(viewHolder);// 存储数据
			} else {
				viewHolder = (ViewHolder) convertView.getTag();// 获取存储数据
			}
			viewHolder.studentId.setText(info.getId());
			viewHolder.studentName.setText(info.getName());
			viewHolder.studentScore.setText(info.getScore());
			viewHolder.studentAddress.setText(info.getAddress());
			return convertView;
		}
	}


	/**
	 * Shows one row per PersonalScoreInfo, with one cell per question score, read from
	 * personalScoreInfos at call time.
	 */
	private class PersonalScoreListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return personalScoreInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return personalScoreInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PersonalScoreInfo psinfo = personalScoreInfos.get(position);
			PersonalListHolder plHolder = null;
			if(convertView==null){
				plHolder = new PersonalListHolder();
				convertView = LayoutInflater.from(QiuruisiMainActivity.this).inflate(R.layout.item_qrs_personal_score_list, null);
				plHolder.txtQuestion1 = (TextView)convertView.findViewById(R.id.txt_question1_personal_list_item);
				plHolder.txtQuestion2 = (TextView)convertView.findViewById(R.id.txt_question2_personal_list_item);
				plHolder.txtQuestion3 = (TextView)convertView.findViewById(R.id.txt_question3_personal_list_item);
				convertView.setTag(plHolder);
			}else{
				plHolder = (PersonalListHolder) convertView.getTag();
			}
			// A score of "0" is shown as a blank. The replacement is written into the item itself,
			// so later binds of the same entry see " " rather than "0".
			if("0".equals(psinfo.getScoreQuestion1())){
				psinfo.setScoreQuestion1(" ");
			}
			if("0".equals(psinfo.getScoreQuestion2())){
				psinfo.setScoreQuestion2(" ");
			}
			if("0".equals(psinfo.getScoreQuestion3())){
				psinfo.setScoreQuestion3(" ");
			}
			plHolder.txtQuestion1.setText(psinfo.getScoreQuestion1());
			plHolder.txtQuestion2.setText(psinfo.getScoreQuestion2());
			plHolder.txtQuestion3.setText(psinfo.getScoreQuestion3());
			return convertView;
		}		
	}
	
	
	
// ============================ ViewHolder ============================
	
	class ViewHolder {
		/**
		 * Caches the TextViews of a ranking row; stored as the row's tag.
		 */
		TextView studentId;
		TextView studentName;
		TextView studentScore;
		TextView studentAddress;
	}
	
	/**
	 * Caches the three score cells of a personal row, stored as that row's tag.
	 */
	class PersonalListHolder{
		TextView txtQuestion1;
		TextView txtQuestion2;
		TextView txtQuestion3;
	}
	
	/**
	 * Attached to the ranking list in setListener; scroll-state changes are ignored.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(totalItemCount>visibleItemCount&&totalItemCount==totalItemCount-1){
				listView.setPullLoadEnable(true);
			}
		}
	}
	
}
