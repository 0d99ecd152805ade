/*
 * Shows one question with its answers and follow-ups, fetched from the server by question id, and
 * lets the user play voice clips, open images, and move on to evaluation, further questions or a
 * complaint. The id comes from the launching intent's "qid" extra. Every onResume calls
 * processLogic, which posts a request whose reply lands in httpHandler. The handler builds a
 * Question plus replyList, which it shares with AnswerAdapter, then sets what the grid, voice row,
 * bottom bar and complaint controls show. Audio URLs are downloaded on background threads to the
 * app's data folder, and playAmr plays the local copy when it exists or else the URL itself.
 */
package com.zalravia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.R;
import com.zalravia.bean.Question;
import com.zalravia.bean.Reply;
import com.zalravia.common.params.CommonSubjectParams;
import com.zalravia.custom.gridview.MyGridView;
import com.zalravia.custom.listview.MyListView;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.FilePathUtils;
import com.zalravia.utils.HttpDownloadHelper;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ImageLoadHelp;
import com.zalravia.utils.NetUtil;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.BaseDataInfo;
import com.zalravia.web.gson.CommonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_voice;
	private TextView tv_timer;

	private TextView tv_return;
	private ImageView iv_bg;

	private ImageView img_complain;

	private TextView txt_complain;

	private TextView noKnow;
	private TextView know;
	private LinearLayout bottomLayout;
	private LinearLayout ll_voice_time;

	private MyGridView gridview;

	private MyListView xListView;

	/**
	 * Id read from the "qid" extra in loadViewLayout, sent as questionId on every load and passed
	 * on as "qid" to the evaluation screen.
	 */
	private String question_id;

	/**
	 * Null until the first successful load; the bottom-bar and complaint click handlers read it.
	 */
	private Question dataQuestion;

	private ProgressDialog showProgressBar ;

	/**
	 * One player at a time: playAmr releases the previous one before creating another, and
	 * onDestroy releases the last.
	 */
	private MediaPlayer mediaPlayer;
	private SoundPool soundPool;
	private AnswerAdapter anAdapter;

	private LinearLayout ll_complain;
	private TextView txt_complain_title;
	private TextView txt_complain_content;

	/**
	 * Shared between the parse in httpHandler, which fills it, and AnswerAdapter, which reads it;
	 * the same list object is also handed to the Question as its replies.
	 */
	ArrayList<Reply> replyList = new ArrayList<Reply>(); // 跟问

	HashMap<Integer, Integer> soundId = new HashMap<Integer, Integer>();
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views directly; processLogic passes it to NetUtil.getData as the target for the response.
	 */
	Handler httpHandler = new Handler() {

		@Override
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			// A null body counts as a failed request and ends in the failure toast at the bottom.
			String webContent = NetUtil.getWebContent(msg);
			if (showProgressBar != null) {
				showProgressBar.dismiss();
			}
			if (webContent != null) {
				Log.e("ygzhang", "问题详情页>>"+webContent);
				JsonParser jsonParser = new JsonParser();
				// The body must be a JSON object with a string "code"; only "200" with a non-empty
				// "list" fills the screen, and anything else leaves the views as they were.
				JsonObject asJsonObject = jsonParser.parse(webContent).getAsJsonObject();
				String code = asJsonObject.get("code").getAsString();
				if ("200".equals(code) && asJsonObject.get("list").getAsJsonArray().size() > 0) {
					JsonArray jsonArray = asJsonObject.get("list").getAsJsonArray();
					if (jsonArray.size() > 0) {
						dataQuestion = new Question();
						// isComplaints and complaintContent come from the top level of the
						// response, not from the list entries.
						dataQuestion.setIsComplaints(asJsonObject.get("isComplaints").getAsString());// 0未申诉
						dataQuestion.setComplaintContent(asJsonObject.get("complaintContent").getAsString());
						// Entry 0 of list is always taken as the question itself; the entries
						// after it are replies.
						JsonObject json_question = jsonArray.get(0).getAsJsonObject();
						dataQuestion.setContent(json_question.get("content").getAsString());
						dataQuestion.setTitle(json_question.get("questionTitle").getAsString());
						dataQuestion.setQuestionId(json_question.get("questionId").getAsString());
						dataQuestion.setStuName(json_question.get("stuName").getAsString());
						dataQuestion.setSubjectName(json_question.get("subjectName").getAsString());
						dataQuestion.setQuestionSate(json_question.get("questionSate").getAsString());
						dataQuestion.setSchoolName(json_question.get("schoolName").getAsString());
						dataQuestion.setGradeName(json_question.get("gradeName").getAsString());
						// 提问内容图片
						JsonElement element = json_question.get("imgArray");
						ArrayList<String> imgList = new ArrayList<String>();

						// imgArray and audioArray are optional; images are stored only when the
						// array is non-empty, so an absent or empty array leaves the question's
						// image list unset.
						if (element != null) {
							JsonArray imgArray = element.getAsJsonArray();
							if (imgArray.size() > 0) {
								for (int i=0; i<imgArray.size(); i++) {
									String imgSrc = imgArray.get(i).getAsString();
									imgList.add(imgSrc);
									}
								dataQuestion.setImages_src(imgList);
							}
						}

						// 录音
						JsonElement audioElement = json_question.get("audioArray");
						if (audioElement != null) {
							JsonArray audioArray = audioElement.getAsJsonArray();
							if (audioArray.size() > 0) {
								// Only the first audio URL is kept; further entries are ignored.
								String audioSrc = audioArray.get(0).getAsString();
								dataQuestion.setAudios_src(audioSrc);
							}
						}
						// 其余条目为解答与追问
						if (jsonArray.size() > 1) {
							// The list is cleared and refilled only when at least one reply is
							// present; a response holding only the question entry leaves earlier
							// rows in place.
							if (replyList.size() > 0) {
								replyList.clear();
							}
							// Starts at 1 to skip the question entry; for example, a list of 3
							// entries yields replies from indexes 1 and 2.
							for (int i=1; i<jsonArray.size(); i++) {
								Reply dataReply = new Reply();
								JsonObject json_reply = jsonArray.get(i).getAsJsonObject();
								// 解答内容、标题、帖主
								dataReply.setContent(json_reply.get("content").getAsString());
								dataReply.setTitle(json_reply.get("questionTitle").getAsString());
								// participant later decides the row label in AnswerAdapter.
								dataReply.setParticipant(json_reply.get("participant").getAsString());
								// 解答图片
								JsonElement image_element = json_reply.get("imgArray");
								ArrayList<String> image_list = new ArrayList<String>();

								if (image_element != null) {
									JsonArray imgArray = image_element.getAsJsonArray();
									if (imgArray.size() > 0) {
										for (int j=0; j<imgArray.size(); j++) {
											String imgSrc = imgArray.get(j).getAsString();
											image_list.add(imgSrc);
										}
										dataReply.setImages_src(image_list);
									}
								}

								// 录音
								JsonElement audio_element = json_reply.get("audioArray");
								if (audio_element != null) {
									JsonArray audioArray = audio_element.getAsJsonArray();
									if (audioArray.size() > 0) {
										String audioSrc = audioArray.get(0).getAsString();
										dataReply.setAudios_src(audioSrc);
									}
								}
								replyList.add(dataReply);
							}
							dataQuestion.setReplies(replyList);
						}
					}
					if (dataQuestion.getImages_src() != null) {
						gridview.setVisibility(View.VISIBLE);
						gridview.setAdapter(new PicAdapter(dataQuestion.getImages_src()));
					} else {
						gridview.setVisibility(View.GONE);
					}
					// The download starts right away in the background so a later tap can play the
					// local copy; until it finishes, playAmr falls back to the remote URL.
					if (dataQuestion.getAudios_src() != null) {
						downloadAmr(dataQuestion.getAudios_src());
						ll_voice_time.setVisibility(View.VISIBLE);
					} else {
						ll_voice_time.setVisibility(View.GONE);
					}
					// The listener gets the same list as PicAdapter, so a tapped position maps to
					// the image URL shown there.
					gridview.setOnItemClickListener(new MyGridViewOnItemClickListener(dataQuestion.getImages_src()));

					String status = dataQuestion.getQuestionSate();

					// A non-numeric questionSate throws NumberFormatException here. States 3 and 4
					// show the bottom buttons and the complaint action, while 1, 2 and 5 hide
					// them. Any other value leaves their visibility as it was, and findViewById
					// starts the complaint action hidden.
					switch (Integer.parseInt(status)) {
					case 1:
						bottomLayout.setVisibility(View.GONE);
						txt_complain.setVisibility(View.GONE);
						img_complain.setVisibility(View.GONE);
						break;
					case 2:
						bottomLayout.setVisibility(View.GONE);
						txt_complain.setVisibility(View.GONE);
						img_complain.setVisibility(View.GONE);
						break;
					case 5:
						bottomLayout.setVisibility(View.GONE);
						txt_complain.setVisibility(View.GONE);
						img_complain.setVisibility(View.GONE);
						break;
					case 3:
						bottomLayout.setVisibility(View.VISIBLE);
						txt_complain.setVisibility(View.VISIBLE);
						img_complain.setVisibility(View.VISIBLE);
						break;
					case 4:
						bottomLayout.setVisibility(View.VISIBLE);
						txt_complain.setVisibility(View.VISIBLE);
						img_complain.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					// Only exactly "0" hides the complaint panel; any other value shows it with
					// the stored complaint text.
					if ("0".equals(dataQuestion.getIsComplaints())) {//未申诉
						ll_complain.setVisibility(View.GONE);
					} else {//已申诉
						ll_complain.setVisibility(View.VISIBLE);
						txt_complain_content.setText(dataQuestion.getComplaintContent());
					}
					// The header is "[ school grade name ]" followed by the title, with a fixed
					// prompt when the title is null or empty; for example, school S, grade G, name
					// N and title "" give "[ S G N ]\n请老师解答问题：".
					String titleString = dataQuestion.getTitle();

					if (titleString != null) {
						if (!"".equals(titleString)) {
							tv_title.setText("[ " + dataQuestion.getSchoolName() + " " + dataQuestion.getGradeName() + " " + dataQuestion.getStuName() + " ]" + "\n" + titleString);
						} else {
							tv_title.setText("[ " + dataQuestion.getSchoolName() + " " + dataQuestion.getGradeName() + " " + dataQuestion.getStuName() + " ]" + "\n" + "请老师解答问题：");
						}
					} else {
						tv_title.setText("[ " + dataQuestion.getSchoolName() + " " + dataQuestion.getGradeName() + " " + dataQuestion.getStuName() + " ]" + "\n" + "请老师解答问题：");
					}
					tv_content.setText(dataQuestion.getContent());
					// Reads dataQuestion when tapped, so it plays the audio of whichever question
					// was loaded last.
					tv_voice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							playAmr(dataQuestion.getAudios_src());
						}
					});
					// Redraws reply rows from replyList, which the parse above has just refilled.
					anAdapter.notifyDataSetChanged();
				}
			} else {
				IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
			}
		}

	};

	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();

		}
	};

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		// Returning sends result code 101 back with the launching intent before finishing.
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			Intent finishIntent = getIntent();
			setResult(101, finishIntent);
			finish();
			rightTransition();
			break;
		// Closes this screen after opening evaluation, so going back from there does not return
		// here.
		case R.id.answer_main_tv_know:
			Intent intentEva = new Intent();
			intentEva.setClass(this,
					EvaluateMainActivity.class);
			intentEva.putExtra("qid", question_id);
			startActivity(intentEva);
			finish();
			leftTransition();
			break;
		// Stays open underneath; on return, onResume reloads the question. The subject icon is
		// looked up by subject name.
		case R.id.answer_main_tv_no_know:
			Intent intent = new Intent(getApplicationContext(), QuestionDetailsActivity.class);
			intent.putExtra("first", 0);
			intent.putExtra("qid", dataQuestion.getQuestionId());
			intent.putExtra("subid", dataQuestion.getSubjectId());
			intent.putExtra("subIcon", CommonSubjectParams.getSubjectIcon(dataQuestion.getSubjectName()));
			startActivity(intent);
			leftTransition();
			break;
		// Both the text and the image of the top-right action open the complaint screen for the
		// loaded question.
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			Intent intentComplaint = new Intent(getApplicationContext(), ComplainActivity.class);
			intentComplaint.putExtra("qid", dataQuestion.getQuestionId());
			startActivity(intentComplaint);
			leftTransition();
			break;
		default:
			break;
		}
	}

	/**
	 * Same result code and transition as the on-screen return button.
	 */
	@Override
	public void onBackPressed() {
		Intent finishIntent = getIntent();
		setResult(101, finishIntent);
		finish();
		rightTransition();
	}

	private void SkipEvaluate() {
		Intent intenta = new Intent(
				getApplicationContext(),
				EvaluateActivity.class);
		intenta.putExtra("qid", dataQuestion.getId().intValue());
		startActivity(intenta);
		finish();
		leftTransition();
	}

	/**
	 * Needs the layout set by loadViewLayout; the complaint action starts hidden and is shown only
	 * for states 3 and 4 after a load.
	 */
	@Override
	protected void findViewById() {
		ll_voice_time = (LinearLayout) findViewById(R.id.answer_main_ll_voice_time);

		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.answer_detail));
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		txt_complain = (TextView) findViewById(R.id.common_top_main_tv_submit);
		txt_complain.setText(getResources().getText(R.string.answer_main_complain));
		txt_complain.setVisibility(View.GONE);
		img_complain = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		img_complain.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_add_normal,
				R.drawable.common_top_main_add_press));
		img_complain.setVisibility(View.GONE);

		noKnow = (TextView) findViewById(R.id.answer_main_tv_no_know);
		know = (TextView) findViewById(R.id.answer_main_tv_know);
		know.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.answer_main_botton_normal,
				R.drawable.answer_main_botton_press));
		noKnow.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.answer_main_botton_normal,
				R.drawable.answer_main_botton_press));
		bottomLayout = (LinearLayout) findViewById(R.id.answer_main_bottom_linearlayout);
		tv_title = (TextView) findViewById(R.id.answer_main_tv_title);
		tv_content = (TextView) findViewById(R.id.answer_main_tv_content);
		tv_timer = (TextView) findViewById(R.id.answer_main_tv_timer);
		tv_voice = (TextView) findViewById(R.id.answer_main_tv_voice);
		gridview = (MyGridView) findViewById(R.id.answer_main_gridview);
		xListView = (MyListView) findViewById(R.id.answer_main_lv_mylistview);

		//申诉
		ll_complain = (LinearLayout) findViewById(R.id.ll_complain_answer);
		txt_complain_title = (TextView) findViewById(R.id.answer_complain_tv_title);
		txt_complain_content = (TextView) findViewById(R.id.answer_complain_tv_content);
	}

	/**
	 * qid is read as a String extra; an extra stored as another type gives null here.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.answer_main);
		Intent getData = getIntent();
		if (getData != null) {
			question_id = getData.getStringExtra("qid");
		}

	}

	/**
	 * Reloading on every resume keeps the screen current after returning from the complaint or
	 * question screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		processLogic();
	}

	/**
	 * Releasing here frees the native player, so a clip still playing stops with the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void processLogic() {
		Log.e("ygzhang", "processLogic >>>>>>>>>");
		// The dialog is created once and reused by later loads; the handler dismisses it when a
		// response arrives.
		if (showProgressBar == null) {
			showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
		}
		// Missing preferences fall back to an empty user name and a token of "0"; the key and
		// value arrays are matched by index.
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		String url = getResources().getString(R.string.app_host) + getResources().getString(R.string.question_details);
		String[] key = { "userName", "token", "questionId" };
		String[] value = { userName, token, question_id };
		NetUtil.getData(httpHandler, url, key, value, true, this);
	}

	/**
	 * Null or empty URLs are skipped; each call starts its own thread, even for a URL already
	 * fetched.
	 */
	private void downloadAmr(String audioUrl) {
		if (!TextUtils.isEmpty(audioUrl)) {
			new DownThread(audioUrl).start();
		}
	}

	/**
	 * Takes everything after the last "/": "a/b/c.amr" gives "c.amr". A URL with no slash comes
	 * back whole, since lastIndexOf gives -1 and adding 1 makes 0. A null URL throws inside the
	 * try and yields "".
	 */
	private String getamrName(String audioUrl) {
		String substring = "";
		try {
			substring = audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return substring;

	}

	/**
	 * Must run after findViewById, since every view used here is assigned there; the reply adapter
	 * is created once here and kept for the activity's life.
	 */
	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
		know.setOnClickListener(this);
		noKnow.setOnClickListener(this);
		anAdapter = new AnswerAdapter();
		xListView.setAdapter(anAdapter);
		txt_complain.setOnClickListener(this);
		img_complain.setOnClickListener(this);
	}

	/**
	 * Stops without releasing, so the player object stays for playAmr to release on the next play.
	 */
	public void stopAmr() {

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Acts as a toggle: a tap while a clip is playing stops it; otherwise any old player is
	 * released and a new one plays the clip.
	 */
	private void playAmr(String path) {
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				Log.i("ChatMsgAdapter", "amrName  =  "+ path);
				// 优先播放已下载的本地文件
				File file = new File(FilePathUtils.getDefaultDataPath(context), getamrName(path));
				String amrName = "";
				if (file.exists()) {
					amrName = file.toString();
				} else {
					amrName = path;
				}

				mediaPlayer.setDataSource(amrName);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepare() is synchronous, so the main thread waits until the source is ready,
				// including for a remote URL.
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

					}
				});
			} catch (Exception e) {
				// Any failure, from a bad source to preparing, releases and clears the player so
				// the next tap starts fresh.
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
				IToastUtils.toast(getApplicationContext(), "语音播放失败");
			}
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	}

	/**
	 * Sends question_id with empty level and desc through the base class; the answer arrives in
	 * userInfoCallBack.
	 */
	private void processEvaluate(int requestUrl) {
		if (showProgressBar != null && !showProgressBar.isShowing()) {
			showProgressBar.show();
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = requestUrl;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("question_id", question_id);
		loginMap.put("level", "");
		loginMap.put("desc", "");
		vo.requestDataMap = loginMap;
		vo.context = context;
		vo.jsonParser = new CommonParser();
		super.getDataFromServer(vo, userInfoCallBack, false);
	}

	/**
	 * Rows are the replies after the question, in the order the server listed them.
	 */
	private class AnswerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, so each branch below sets
			// visibility both ways to clear what an earlier reply left.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AnswerActivity.this).inflate(R.layout.answer_detail_main_adapter_item, null);
				holder.myGridView = (MyGridView) convertView.findViewById(R.id.answer_detail_main_adapter_item_gridview);
				holder.answerContent = (TextView) convertView.findViewById(R.id.answer_detail_main_adapter_item_tv_content);
				holder.tv_voice = (TextView) convertView.findViewById(R.id.answer_detail_main_adapter_item_tv_voice);
				holder.tv_timer = (TextView) convertView.findViewById(R.id.answer_detail_main_adapter_item_tv_timer);
				holder.answerState = (TextView) convertView.findViewById(R.id.answer_detail_main_adapter_item_tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Reply reply = replyList.get(position);
			final String audios_src = reply.getAudios_src();
			// Binding a row with audio starts a background download of that clip, each time the
			// row is drawn.
			if (audios_src != null && !"".equals(audios_src)) {
				downloadAmr(reply.getAudios_src());
				holder.tv_voice.setVisibility(View.VISIBLE);
				holder.tv_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playAmr(audios_src);
					}
				});
			} else {
				holder.tv_voice.setVisibility(View.GONE);
			}

			holder.answerContent.setText(reply.getContent());
			// A participant of "2" labels the row as a student follow-up; any other value labels
			// it as an answer.
			if("2".equals(reply.getParticipant())){
				holder.answerState.setText("学生追问：" + reply.getTitle());
			}else{
				holder.answerState.setText("解答内容：" + reply.getTitle());
			}
			ArrayList<String> pics = reply.getImages_src();
			if (pics != null && pics.size() > 0) {
				holder.myGridView.setVisibility(View.VISIBLE);
				holder.myGridView.setAdapter(new PicAdapter(pics));
				holder.myGridView.setOnItemClickListener(new MyGridViewOnItemClickListener(reply.getImages_src()));

			} else {
				holder.myGridView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Dismisses the dialog whatever the outcome; processEvaluate sends the request that leads
	 * here.
	 */
	private DataCallback userInfoCallBack = new DataCallback<BaseDataInfo>() {
		@Override
		public void processData(BaseDataInfo result, StateType state) {
			showProgressBar.dismiss();
			switch (state) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), "解答失败，请重试！");
				break;
			// Success opens the evaluation screen with no question id extra and keeps this screen
			// open.
			case server_success:
				IToastUtils.toast(getApplicationContext(), "解答成功");
				Intent intent = new Intent(getApplicationContext(), EvaluateMainActivity.class);
				startActivity(intent);
				leftTransition();
				break;

			case net_failed:
				IToastUtils.toast(getApplicationContext(), getString(R.string.net_fail));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Saves the clip to the default data folder under the file name from getamrName, which is the
	 * name playAmr looks for.
	 */
	class DownThread extends Thread {
		String audioUrl;

		public DownThread(String audioUrl) {
			this.audioUrl = audioUrl;

		}

		public void run() {
			HttpDownloadHelper.downFile(audioUrl, FilePathUtils.getDefaultDataPath(context), getamrName(audioUrl));
		}
	}

	/**
	 * Views of one reply row, found once and kept in the row's tag.
	 */
	class ViewHolder {
		MyGridView myGridView;
		TextView answerContent;
		TextView tv_voice;
		TextView tv_timer;
		TextView answerState;
	}

	/**
	 * Holds the list given to the grid's adapter, so a tapped position indexes the same image URL
	 * it shows.
	 */
	private class MyGridViewOnItemClickListener implements AdapterView.OnItemClickListener {
		List<String> picList;

		public MyGridViewOnItemClickListener(List<String> picList) {
			this.picList = picList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(getApplicationContext(), AnswerDetailPicActivity.class);
			// Opens the full-size view with the image URL under "picPath".
			i.putExtra("picPath", picList.get(position));
			startActivity(i);
			leftTransition();
		}
	}

	class PicAdapter extends BaseAdapter {
		private List<String> picList;

		public PicAdapter(List<String> picList) {
			this.picList = picList;
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view for every cell rather than reusing convertView; the image loads
		 * through the shared ImageLoader.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(AnswerActivity.this).inflate(R.layout.answer_main_adapter_pic, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.grade_item_photo_iv);
			ImageLoader.getInstance().displayImage(picList.get(position), imageView, ImageLoadHelp.LeadImageOption());

			return view;
		}
	}

}
