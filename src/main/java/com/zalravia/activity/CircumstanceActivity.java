/*
 * Runs a five-question spoken-answer screen. The user picks a question, plays its prompt audio,
 * records a timed answer, replays it and submits it. loadViewLayout reads the grade and the intent
 * extras before findViewById uses them. The grade chooses the junior or senior texts, timings and
 * audio, and strArray marks which questions already have a submission waiting. A submit goes
 * through a Wi-Fi check, an upload-token request, a background upload with the Qiniu UploadManager
 * and a final server request carrying the file name, in that order. A timer thread and
 * recordHandler share the static RECORD_STATE and recordTime, and answer names are saved to
 * preferences on exit and restored on start.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.qiuruisi.CommonResponse;
import com.zalravia.qiuruisi.QiNiuParser;
import com.zalravia.qiuruisi.QiNiuToken;
import com.zalravia.qiuruisi.QiuruisiSubmitParser;
import com.zalravia.qiuruisi.RecordTool;
import com.zalravia.utils.AudioFileFunc;
import com.zalravia.utils.AudioRecordFunc;
import com.zalravia.utils.AudioRecorder;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.FilePathUtils;
import com.zalravia.utils.FileSizeUtil;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.NetworkUtil;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 线上测评之问答题界面
 */
public class CircumstanceActivity extends BaseActivity {
	
	/**
	 * One answer slot. Only amrName is read or written in this class; it is the base name passed
	 * to AudioFileFunc and the upload key, and a null or empty value means the slot has no answer.
	 */
	class Amr {
		String amrName;
		String amrPath;
	}

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private TextView txt_return;//标题
	private ImageView img_return;//返回键
	private Button btn_submit; 
	private Button btn_start;
	private Button btn_end;
	private TextView txt_recording;
	private TextView txt_question_title;
	private TextView txt_content;
	private TextView txt_one;
	private TextView txt_two;
	private TextView txt_three;
	private TextView txt_four;
	private TextView txt_five;
	private TextView txt_question_number;
	private TextView txt_time;
	private ImageView img_play;
	private TextView txt_time_required;
	private ImageView img_test_play;
	private List<TextView> txtList;
	/**
	 * Five slots, index-aligned with txtList and CURRENT_INDEX; deleteAmr replaces an entry here
	 * together with the matching amr1 to amr5 field so both stay the same object.
	 */
	private List<Amr> amrList;
	private Amr amr1 = new Amr();
	private Amr amr2 = new Amr();
	private Amr amr3 = new Amr();
	private Amr amr4 = new Amr();
	private Amr amr5 = new Amr();
	private String uploadToken;
	/**
	 * One dialog spans the token, upload and submit steps; each failure path and the final submit
	 * callback dismiss it.
	 */
	private ProgressDialog showProgressBar;
	/**
	 * mediaPlayer replays the recorded answer and questionPlayer plays the question prompt; each
	 * is released before being replaced and again in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private MediaPlayer questionPlayer;
	private AudioRecorder mAr;
	/**
	 * Selected question, 0 to 4. It is set only in setCurrentNumber and read by recording,
	 * playback, upload and submit to pick the slot.
	 */
	private int CURRENT_INDEX = 0;
	/**
	 * Last file path handed to the answer player, or null when that answer's file was not found.
	 */
	private String path;
	/**
	 * Read in loadViewLayout and used as the prefix of every preference key for the answer slots.
	 */
	private String userName;
	/**
	 * Recorder for the current take, created anew by startRecord and stopped by stopRecord or the
	 * timeout handler.
	 */
	private AudioRecordFunc mRecorder;
	/**
	 * RECORD_NO, RECORD_ING or RECORD_ED; only RECORD_ING is tested for. The field is
	 * static, so together with recordTime and GRADE it outlives this activity.
	 */
	private static int RECORD_STATE = RecordTool.RECORD_NO;
	/**
	 * Seconds recorded so far. The timer thread adds 0.2 per tick, and recordHandler and
	 * stopRecord read it on the UI thread.
	 */
	private static float recordTime = 0;
	private Thread recordThread;
	/**
	 * Set in loadViewLayout; it picks the junior or senior instruction text, time hints and prompt
	 * audio throughout.
	 */
	private static int GRADE = 0;
	private final int GRADE_JUNIOR = 0;
	private final int GRADE_SENIOR = 1;
	/**
	 * Taken from the intent extra "code" and sent unchanged with each submit.
	 */
	private String returnCodes;
	/**
	 * One entry per question from the intent. "0" marks a question with no pending submission and
	 * any other value marks one as submitted. findViewById indexes txtList with it and
	 * setCurrentNumber unboxes every tag, so five entries are expected.
	 */
	private String[] strArray;

	/**
	 * Dispatches every click. While a take is recording, only the end button and leaving the
	 * screen act; this keeps the slot and players from changing under the recorder.
	 */
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			exit();
			break;
		case R.id.txt_qrs_question_number_one:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				setCurrentNumber(0);
			}
			break;
		case R.id.txt_qrs_question_number_two:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				setCurrentNumber(1);
			}
			break;
		case R.id.txt_qrs_question_number_three:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				setCurrentNumber(2);
			}
			break;
		case R.id.txt_qrs_question_number_four:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				setCurrentNumber(3);
			}
			break;
		case R.id.txt_qrs_question_number_five:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				setCurrentNumber(4);
			}
			break;
		case R.id.img_play:
			// Replay needs a stored answer name. stopMedia returns false when it had to stop a
			// player, so a tap during playback only stops it and the next tap starts the answer.
			if (RECORD_STATE != RecordTool.RECORD_ING && checkHasAnwer(amrList.get(CURRENT_INDEX))) {
				if (stopMedia()) {
					playAmr(amrList.get(CURRENT_INDEX).amrName);
				}
			}
			break;
		case R.id.btn_qiuruisi_submit:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				// A true tag means this question's last answer was submitted and not yet scored,
				// so a second submit is refused with a toast.
				if ((Boolean) txtList.get(CURRENT_INDEX).getTag()) {
					IToastUtils.toast(context, "上次提交的答案还未判分，请耐心等待");
					break;
				} 
				if (checkHasAnwer(amrList.get(CURRENT_INDEX))) {
					// Playback is stopped before networkCheck measures the file and the submit
					// chain begins.
					stopMedia();
					stopRecord();
					networkCheck();
				}
			}
			break;
		case R.id.btn_start_answer:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				stopMedia();
				startRecord(amrList.get(CURRENT_INDEX));
			}
			break;
		case R.id.btn_end_answer:
			// Not guarded here, because stopRecord itself does nothing unless a take is running.
			stopRecord();
			break;
		case R.id.img_qrs_play:
			// Same toggle as replay: a tap while either player is playing only stops it, and the
			// next tap plays the prompt.
			if (RECORD_STATE != RecordTool.RECORD_ING && stopMedia()) {
				playQuestion();
			}
			break;
		default:
			break;
		}                                                                                                                                                                                                                                                
	}
	
	@Override
	protected void findViewById() {
		// Slot names live in a private preference file under keys that begin with the user name,
		// so users on one device keep separate slots.
		mSharedPreferences = getSharedPreferences("qrs_circumstance", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		txt_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		txt_return.setText(getResources().getText(R.string.circumstance_title));
		img_return = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		img_return.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_return_normal,R.drawable.common_top_main_return_press));
		btn_submit = (Button) findViewById(R.id.btn_qiuruisi_submit);
		btn_start = (Button) findViewById(R.id.btn_start_answer);
		btn_end = (Button) findViewById(R.id.btn_end_answer);
		txt_recording = (TextView) findViewById(R.id.txt_qiuruisi_recording);
		txt_question_title = (TextView) findViewById(R.id.txt_qrs_question_title);
		txt_question_title.setText("根据语音问题作答");
		txt_content = (TextView) findViewById(R.id.txt_qrs_question_content);
		// GRADE must already be set by loadViewLayout; this switch only picks the instruction
		// text.
		switch (GRADE) {
		case GRADE_JUNIOR:
			txt_content.setText(getString(R.string.circumstance_junior));
			break;
		case GRADE_SENIOR:
			txt_content.setText(getString(R.string.circumstance_senior));
			break;
		default:
			break;
		}
		txt_content.setGravity(Gravity.CENTER_VERTICAL);
		txt_content.setVisibility(View.VISIBLE);
		
		txt_one = (TextView) findViewById(R.id.txt_qrs_question_number_one);
		txt_two = (TextView) findViewById(R.id.txt_qrs_question_number_two);
		txt_three = (TextView) findViewById(R.id.txt_qrs_question_number_three);
		txt_four = (TextView) findViewById(R.id.txt_qrs_question_number_four);
		txt_five = (TextView) findViewById(R.id.txt_qrs_question_number_five);
		txt_question_number = (TextView) findViewById(R.id.txt_qrs_media_question_number);
		txt_time = (TextView) findViewById(R.id.txt_qrs_media_second_count);
		txt_time.setVisibility(View.VISIBLE);
		img_play = (ImageView) findViewById(R.id.img_qrs_play);
		txt_time_required = (TextView) findViewById(R.id.txt_qiuruisi_answer_time);
		txt_time_required.setText("1-15秒作答");
		img_test_play = (ImageView) findViewById(R.id.img_play);
		txtList = new ArrayList<TextView>();
		txtList.add(txt_one);
		txtList.add(txt_two);
		txtList.add(txt_three);
		txtList.add(txt_four);
		txtList.add(txt_five);
		amrList = new ArrayList<Amr>();
		amrList.add(amr1);
		amrList.add(amr2);
		amrList.add(amr3);
		amrList.add(amr4);
		amrList.add(amr5);
		// Tags must exist before setCurrentNumber below casts each one to Boolean. For example,
		// strArray {"0","1","0","0","0"} marks only question two as submitted.
		for (int i = 0; i < strArray.length; i++) {
			if ("0".equals(strArray[i])) {
				txtList.get(i).setTag(false);
			} else {
				txtList.get(i).setTag(true);
			}
		}
		// Selecting question 0 also stops any player and sets CURRENT_INDEX. getTemp then restores
		// each slot's name; a slot never saved comes back as "", which checkHasAnwer treats as
		// unanswered.
		setCurrentNumber(0);
		//获取本地保存的文件路径
		getTemp();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_qrs_circumstances);
		String stageName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"stageName", "");
		// Any stage name other than the junior one, including the empty default, selects the
		// senior set.
		if (!"初中".equals(stageName)) {
			GRADE = GRADE_SENIOR;
		} else {
			GRADE = GRADE_JUNIOR;
		}
		// The intent must carry extras holding strArray and code, since findViewById and
		// submitLogic rely on them.
		Bundle b = getIntent().getExtras();
		strArray = b.getStringArray("strArray");
		returnCodes = b.getString("code");
		userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"userName", "");
	}

	/**
	 * First step of a submit. It shows the progress dialog and requests an upload token with the
	 * stored user name and login token (default "0"), and qiNiuCallBack continues the chain.
	 * networkCheck calls it for each submit.
	 */
	@Override
	protected void processLogic() {
		// 获取七牛云的token
		showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"token", "0");
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.qiniu_token;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		vo.requestDataMap = loginMap; 
		vo.context = context;
		vo.jsonParser = new QiNiuParser();
		vo.hostType = 2;
		super.getDataFromServer(vo, qiNiuCallBack, false);
	}
	
	/**
	 * A busy server, a network failure or a null or empty token ends the submit here with a toast
	 * and a dismissed dialog. Only a usable token moves on to uploadProcess, and the dialog stays
	 * up for that step.
	 */
	private DataCallback<QiNiuToken> qiNiuCallBack = new DataCallback<QiNiuToken> () {
		@Override
		public void processData(QiNiuToken result, StateType state) {
			switch (state) {
			case server_busy :
			{
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				showProgressBar.dismiss();
				break;
			}
			case server_success:
			{
				uploadToken = result.getToken();
				if (uploadToken == null||uploadToken.isEmpty()) {
					IToastUtils.toast(getApplicationContext(), getString(R.string.data_fail));
					showProgressBar.dismiss();
				} else {
					uploadProcess();													
				}
				break;
			}
			case net_failed:
			{
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				showProgressBar.dismiss();
				break;
			}
			default:
				break;
			}
		}
	};
		
	/**
	 * Reads the current slot's answer file into memory off the UI thread and uploads it under the
	 * slot's name as the key, using the token just fetched. A successful response continues to
	 * submitLogic; any other response toasts and dismisses the dialog.
	 */
	private void uploadProcess() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// CURRENT_INDEX is read when the thread runs, so the key and the file both come
				// from the slot selected at that moment.
				String key = amrList.get(CURRENT_INDEX).amrName;
				File file = new File(AudioFileFunc.getWavFilePath(context, 
						amrList.get(CURRENT_INDEX).amrName));
				byte[] data = null;
				if (file.exists()) {
					try {
						data = getByte(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(data, key, uploadToken, new UpCompletionHandler() {
					
					@Override
					public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
						Log.d("qiniu_callback", responseInfo.toString());
						if(responseInfo.isOK()){
							submitLogic();
						} 
						else{
							IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
							showProgressBar.dismiss();
			            }
					}
				}, null);
			}
		}).start();
	}
	
	/**
	 * Last step of a submit. The slot index maps to the level code sent to the server, for example
	 * CURRENT_INDEX 2 sends "22", and an index outside 0 to 4 would send "". fileName matches the
	 * key used for the upload, and educationId comes from the stored "sid".
	 */
	private void submitLogic() {
		String questionLevel = "";
		switch (CURRENT_INDEX) {
		case 0:
			questionLevel = "20";
			break;
		case 1:
			questionLevel = "21";
			break;
		case 2:
			questionLevel = "22";
			break;
		case 3:
			questionLevel = "23";
			break;
		case 4:
			questionLevel = "24";
			break;
		default:
			break;
		}
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"token", "0");
		String id = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
				"sid", "");
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.qiuruisi_audio;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName);
		loginMap.put("token", token);
		loginMap.put("educationId", id);
		loginMap.put("fileName", amrList.get(CURRENT_INDEX).amrName);
		loginMap.put("questionLeve", questionLevel);
		loginMap.put("returnCodes", returnCodes);
		vo.requestDataMap = loginMap; 
		vo.context = context;
		vo.jsonParser = new QiuruisiSubmitParser();
		vo.hostType = 2;
		super.getDataFromServer(vo, submitCallBack, false);
	}
	
	/**
	 * Ends every submit by dismissing the dialog. On success it sets the slot's tag to true, which
	 * blocks a repeat submit, and reruns setCurrentNumber with the same index to repaint that
	 * button in the submitted colour.
	 */
	private DataCallback<CommonResponse> submitCallBack = new DataCallback<CommonResponse> () {
		@Override
		public void processData(CommonResponse result, StateType state) {
			//提交提示
			showProgressBar.dismiss();
			switch (state) {
			case server_busy :
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				break;
			case server_success:
				IToastUtils.toast(getApplicationContext(), "答案提交成功");
				txtList.get(CURRENT_INDEX).setTag(true);
				setCurrentNumber(CURRENT_INDEX);
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void setListener() {
		txt_return.setOnClickListener(this);
		img_return.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_end.setOnClickListener(this);
		img_play.setOnClickListener(this);
		img_test_play.setOnClickListener(this);
		txt_one.setOnClickListener(this);
		txt_two.setOnClickListener(this);
		txt_three.setOnClickListener(this);
		txt_four.setOnClickListener(this);
		txt_five.setOnClickListener(this);
	}
	
	/**
	 * Writes every slot's name under userName + "amrName_" + index so getTemp restores the same
	 * positions. commit writes synchronously, so the values are stored before exit finishes the
	 * activity.
	 */
	private void saveTemp() {
		for (int i = 0; i < amrList.size(); i++) {
			editor.putString(userName + "amrName_" + i, amrList.get(i).amrName);
		}
		editor.commit();
	}
	
	private void getTemp() {
		for (int i = 0; i < amrList.size(); i++) {
			amrList.get(i).amrName = mSharedPreferences.getString(userName + "amrName_" + i, "");
		}
	}
	
	/**
	 * Stops playback, repaints all five number buttons and updates the question label and time
	 * hint. Unsubmitted buttons are gray, submitted ones orange, and the selected one gets the
	 * light variant of its colour; for example, index 1 with tags {false,true,false,false,false}
	 * paints button two light orange. An index outside 0 to 4 repaints the buttons but leaves
	 * CURRENT_INDEX unchanged.
	 */
	private void setCurrentNumber(int index) {
		//停止播放音频
		stopMedia();
		for (int i = 0; i < txtList.size(); i++) {
			TextView textView = txtList.get(i);
			textView.setBackgroundResource(R.drawable.shape_gray_btn);
			if ((Boolean) textView.getTag()) {
				textView.setBackgroundResource(R.drawable.shape_orange_btn);
			}
			if (i == index) {
				if ((Boolean) textView.getTag()) {
					textView.setBackgroundResource(R.drawable.shape_light_orange_btn);
				} else {
					textView.setBackgroundResource(R.drawable.shape_light_gray_btn);
				}
			}
		}
		switch (index) {
		case 0:
			txt_question_number.setText(getString(R.string.question_number_one));
			if (GRADE == GRADE_JUNIOR) {
				txt_time.setText(RecordTool.JUNIOR_CIR_A);
			} else {
				txt_time.setText(RecordTool.SENIOR_CIR_A);
			}
			CURRENT_INDEX = 0;
			break;
		case 1:
			txt_question_number.setText(getString(R.string.question_number_two));
			if (GRADE == GRADE_JUNIOR) {
				txt_time.setText(RecordTool.JUNIOR_CIR_B);
			} else {
				txt_time.setText(RecordTool.SENIOR_CIR_B);
			}
			CURRENT_INDEX = 1;
			break;
		case 2:
			txt_question_number.setText(getString(R.string.question_number_three));
			if (GRADE == GRADE_JUNIOR) {
				txt_time.setText(RecordTool.JUNIOR_CIR_C);
			} else {
				txt_time.setText(RecordTool.SENIOR_CIR_C);
			}
			CURRENT_INDEX = 2;
			break;
		case 3:
			txt_question_number.setText(getString(R.string.question_number_four));
			if (GRADE == GRADE_JUNIOR) {
				txt_time.setText(RecordTool.JUNIOR_CIR_D);
			} else {
				txt_time.setText(RecordTool.SENIOR_CIR_D);
			}
			CURRENT_INDEX = 3;
			break;
		case 4:
			txt_question_number.setText(getString(R.string.question_number_five));
			if (GRADE == GRADE_JUNIOR) {
				txt_time.setText(RecordTool.JUNIOR_CIR_E);
			} else {
				txt_time.setText(RecordTool.SENIOR_CIR_E);
			}
			CURRENT_INDEX = 4;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Picks the prompt for the current slot and grade from raw resources. MediaPlayer.create
	 * returns a player that is already prepared, so start can follow directly.
	 */
	private void playQuestion() {
		// 先释放上一个题目播放器
		if (questionPlayer != null) {
			questionPlayer.release();
		}
		switch (CURRENT_INDEX) {
		case 0:
			if (GRADE == GRADE_JUNIOR) {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.junior_cir_a);
			} else {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.senior_cir_a);
			}
			break;
		case 1:
			if (GRADE == GRADE_JUNIOR) {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.junior_cir_b);
			} else {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.senior_cir_b);
			}
			break;
		case 2:
			if (GRADE == GRADE_JUNIOR) {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.junior_cir_c);
			} else {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.senior_cir_c);
			}
			break;
		case 3:
			if (GRADE == GRADE_JUNIOR) {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.junior_cir_d);
			} else {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.senior_cir_d);
			}
			break;
		case 4:
			if (GRADE == GRADE_JUNIOR) {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.junior_cir_e);
			} else {
				questionPlayer = MediaPlayer.create(CircumstanceActivity.this, 
						R.raw.senior_cir_e);
			}
			break;
		default:
			break;
		}
		questionPlayer.start();
	}

	/**
	 * 开始录音
	 */
	private void startRecord(Amr amr) {
		// Each take gets a new name made of the user name and the current time in milliseconds,
		// for example user "u" at 123456 ms gives "u123456". The old name is kept in lastName so a
		// failed start can restore it.
		if (RECORD_STATE != RecordTool.RECORD_ING) {
			String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), 
					"userName", "");
			String lastName = amr.amrName;
			amr.amrName = userName + System.currentTimeMillis();
			
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			if (questionPlayer != null) {
				if (questionPlayer.isPlaying()) {
					questionPlayer.stop();
				}
				Log.d("questionPlayer", "执行stop方法！");
			}
			
			mRecorder = new AudioRecordFunc(context, amr.amrName);
			// The state is set before starting so the guards in onClickEvent apply at once. The
			// timer thread below starts even after a failed start, and its loop then exits at once
			// because the state was reset.
			RECORD_STATE = RecordTool.RECORD_ING;
			try {
				mRecorder.startRecordAndFile();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// 录音没能开始：不算正在录音，保留原来的录音
				RECORD_STATE = RecordTool.RECORD_NO;
				amr.amrName = lastName;
			}
			recordThread();
		}
	}

	// 录音超时常量
	private static final int LENGTH_OUT_TIME = 0;
	// 更新时长常量
	private static final int LENGTH_UPDATA_TIME = 1;

	/**
	 * 录音线程
	 */
	private Runnable recordRunnable = new Runnable () {

		@Override
		public void run() {
			recordTime = 0;
			// The loop ends only once stopRecord or the handler moves RECORD_STATE off RECORD_ING.
			// Until then it ticks every 200 ms, so 15 seconds is about 75 ticks.
			while (RECORD_STATE == RecordTool.RECORD_ING) {
				// 录音超过15秒自动停止
				if (recordTime >= RecordTool.MAX_TIME_ANSWER) {
					// From MAX_TIME_ANSWER on, the loop sends the timeout message on each pass
					// until the handler changes RECORD_STATE; the handler's own state check lets
					// only the first one act.
					recordHandler.sendEmptyMessage(LENGTH_OUT_TIME);
				} else {
					try {
						Thread.sleep(200);
						// Repeated float additions of 0.2 are not exact, so crossing
						// MIN_TIME_ANSWER or MAX_TIME_ANSWER may land one tick off the exact
						// multiple.
						recordTime += 0.2;
						if (RECORD_STATE == RecordTool.RECORD_ING) {
							recordHandler.sendEmptyMessage(LENGTH_UPDATA_TIME);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	};
	
	/**
	 * Starts a new timer thread for each take; the shared runnable resets recordTime to zero when
	 * it begins.
	 */
	private void recordThread() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}
	
	/**
	 * Built on the UI thread, so its messages run there and may update views. A timeout stops the
	 * recorder and always shows text 2, without the minimum-length check that stopRecord applies.
	 */
	@SuppressLint("HandlerLeak") private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case LENGTH_OUT_TIME:
	        	if (RECORD_STATE == RecordTool.RECORD_ING) {
	        		RECORD_STATE = RecordTool.RECORD_ED;
	        		mRecorder.stopRecordAndFile();
	        		setRecordingText(2);
					IToastUtils.toast(getApplicationContext(), "录音超时，自动停止");
	        	}
	        	break;
	        case LENGTH_UPDATA_TIME:
	        	// Update messages queued before a stop can still arrive, so they are ignored once
	        	// the state has left RECORD_ING.
	        	if (RECORD_STATE == RecordTool.RECORD_ING) {
	        		// Below MIN_TIME_ANSWER the live label shows text 0 (not yet long enough);
	        		// from that point on it shows text 1.
	        		if (recordTime >= RecordTool.MIN_TIME_ANSWER) {
		        		setRecordingText(1);
	        		} else {
	        			setRecordingText(0);
	        		}
	        	}
	        	break;
	        }
		}
	};
	
	/**
	 * Does nothing unless a take is running, so exit, submit and the end button can all call it. A
	 * take shorter than MIN_TIME_ANSWER resets only the current slot through deleteAmr, leaving it
	 * unanswered. Errors while stopping are only logged, and the state stays RECORD_ED.
	 */
	private void stopRecord() {
		if (RECORD_STATE == RecordTool.RECORD_ING) {
            // The state is set to RECORD_ED before stopping, so the timer loop exits and late update
            // messages are dropped.
            RECORD_STATE = RecordTool.RECORD_ED;
            try {
            	mRecorder.stopRecordAndFile();
                if (recordTime < RecordTool.MIN_TIME_ANSWER) {
                	//不满足录音时长
                    setRecordingText(3);
                    //清除暂存的录音文件
                    deleteAmr();
                    IToastUtils.toast(getApplicationContext(), "录音无效，时长未达标");
                } else {
                	//录音时长达标
                    setRecordingText(2);
                }
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins the default data directory with amrName plus ".amr"; playback and upload in this class
	 * build their paths through AudioFileFunc.getWavFilePath instead.
	 */
	@SuppressWarnings("unused")
	private String getAmrPath(String amrName){
		String path = FilePathUtils.getDefaultDataPath(this);
		File file = new File(path,amrName + ".amr");
		return file.getAbsolutePath();
	}
	
	/**
	 * Releases the previous answer player and builds a new one each time. The new player is
	 * prepared synchronously on the music stream before it starts.
	 */
	private void playAmr(String amrName) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			// If the file does not exist, path is cleared, so no earlier answer plays in its place.
			// Any failure is only logged.
			mediaPlayer.reset();
			File file = new File(AudioFileFunc.getWavFilePath(context, amrName));
			if (file.exists()) {
				path = file.toString();
			} else {
				path = null;
			}
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after the last '/', so "a/b/c.amr" gives "c.amr". A string with no '/'
	 * comes back whole because lastIndexOf gives -1, and a null string is caught and yields "".
	 */
	@SuppressWarnings("unused")
	private String getAmrName(String string) {
		String amrName = "";
		try {
			amrName = string.substring(string.lastIndexOf("/") + 1, 
					string.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return amrName;
	}
	
	// 0表示正在录音时长未达标；1表示正在录音时长达标；2表示录音结束时长达标；3表示录音结束时长未达标
	private void setRecordingText(int index) {
		// Any other index leaves the text unchanged, but the label is still made visible.
		switch (index) {
		case 0:
			txt_recording.setText("正在录音，时长未达标");
			break;
		case 1:
			txt_recording.setText("正在录音，时长达标");
			break;
		case 2:
			txt_recording.setText("录音结束，时长达标");
			break;
		case 3: 
			txt_recording.setText("录音结束，时长未达标");
			break;
		default:
			break;
		}
		txt_recording.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Back goes through exit so a running take is stopped and the slot names are saved. Repeat
	 * events from a held key fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开界面时释放两个播放器
		if (questionPlayer != null) {
			questionPlayer.release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	/**
	 * Order matters: stopping the take first lets a too-short answer clear its slot before
	 * saveTemp stores the names, so the saved names match what stopRecord kept.
	 */
	private void exit() {
		stopRecord();
		stopMedia();
		saveTemp();
		finish();
		rightTransition();
	}
	
	/**
	 * Stops at most one player, checking the prompt player first. It returns true only when
	 * neither was playing, and callers take false to mean the tap was used to stop playback.
	 */
	private boolean stopMedia() {
		if (questionPlayer != null&&questionPlayer.isPlaying()) {
			questionPlayer.stop();
			return false;
		} else if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			return false;
		} 
		return true;
	}
	
	/**
	 * A missing slot or a null or empty name counts as unanswered and shows a toast.
	 */
	private Boolean checkHasAnwer(Amr amr) {
		if (amr == null || amr.amrName == null || amr.amrName.isEmpty()) {
			IToastUtils.toast(context, "您还没有回答问题");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Puts a fresh Amr with a null name into the current position of both amrList and the matching
	 * field, so checkHasAnwer then reports the slot as unanswered.
	 */
	private void deleteAmr() {
		switch (CURRENT_INDEX) {
		case 0:
			amr1 = new Amr();
			amrList.set(0, amr1);
			break;
		case 1:
			amr2 = new Amr();
			amrList.set(1, amr2);
			break;
		case 2:
			amr3 = new Amr();
			amrList.set(2, amr3);
			break;
		case 3:
			amr4 = new Amr();
			amrList.set(3, amr4);
			break;
		case 4:
			amr5 = new Amr();
			amrList.set(4, amr5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the whole file into one array sized from file.length(), looping because read may
	 * return fewer bytes than asked. If the stream ends early it returns null, and a null file
	 * gives null. A read error after the array is allocated is logged, and the partly filled array
	 * is returned.
	 */
	public static byte[] getByte(File file) throws Exception {
		byte[] bytes = null;
		if (file != null) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				int length = (int) file.length();
				if (length > Integer.MAX_VALUE) {
					System.out.println("this file is max ");
					return null;
				}
				bytes = new byte[length];
				int offset = 0;
				int numRead = 0;
				while (offset < bytes.length
						&& (numRead = is.read(bytes, offset, bytes.length
								- offset)) >= 0) {
					offset += numRead;
				}
				if (offset < bytes.length) {
					System.out.println("file length is error");
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
		}
		return bytes;
	}
	
	/**
	 * Measures the current answer file for the prompt text. Off Wi-Fi it asks before submitting,
	 * and Cancel ends the submit with nothing sent; on Wi-Fi processLogic runs straight away.
	 */
	private void networkCheck() {
		double size = FileSizeUtil.getFileOrFilesSize(AudioFileFunc.getWavFilePath(context, 
				amrList.get(CURRENT_INDEX).amrName), 3);
		if (!NetworkUtil.isWifiConnected(context)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("本次的语音大小为" + size + "MB,建议在WIFI环境下提交")
					.setPositiveButton("提交", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							processLogic();
						}
					})
					.setNegativeButton("取消", null)
					.show();
		} else {
			processLogic();
		}
		
	}
}
