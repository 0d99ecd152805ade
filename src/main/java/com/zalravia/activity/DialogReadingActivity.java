/*
 * Records the user reading a passage aloud, plays the take back and submits it. startRecord names
 * a new file from the user name and the time and starts AudioRecordFunc; recordRunnable ticks
 * every 200 ms and posts to recordHandler, which updates the hint or stops at MAX_TIME_READING.
 * stopRecord sets amrName to null when the take is shorter than MIN_TIME_READING. Submitting runs
 * networkCheck, processLogic (upload token), qiNiuCallBack, uploadProcess, submitLogic and
 * submitCallBack in that order. amrName is saved per user in SharedPreferences when leaving and
 * restored when the views are built. RECORD_STATE, recordTime and GRADE are static, so every
 * instance of this screen shares them.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类说明：朗读短文录音答题
 * 
 */
public class DialogReadingActivity extends BaseActivity {

	/**
	 * Values for GRADE; findViewById switches on them to pick the junior or senior passage.
	 */
	private final int GRADE_JUNIOR = 0;
	private final int GRADE_SENIOR = 1;
	/**
	 * 录音状态
	 */
	private static int RECORD_STATE = RecordTool.RECORD_NO;
	/**
	 * 录制时间
	 */
	private static float recordTime = 0.0f;

	/**
	 * Written in loadViewLayout and read in findViewById, so it must be set before the views are
	 * built.
	 */
	private static int GRADE = 0;

	/**
	 * 声明SharedPreferences对象
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * 声明Editor对象
	 */
	private SharedPreferences.Editor editor;

	private Button btn_submit;

	private TextView txt_return;

	private TextView txt_question_title;

	private TextView txt_dialog;

	private TextView txt_recording;

	private ImageView img_return;

	private ImageView img_play;

	private AudioRecorder mAr;

	/**
	 * 声明AudioRecordFunc对象
	 */
	private AudioRecordFunc mRecorder;

	/**
	 * Shown in processLogic and left open across the token, upload and submit steps; each failure
	 * path and submitCallBack dismiss it.
	 */
	private ProgressDialog showProgressBar;

	/**
	 * 音频名
	 */
	private String amrName;

	private Button btn_start;

	private Button btn_end;

	private String path;

	/**
	 * 声明MediaPlayer对象
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * 是否可以提交
	 */
	private String enableSubmit;

	/**
	 * 返回码
	 */
	private String returnCodes;

	/**
	 * 七牛token
	 */
	private String uploadToken;

	/**
	 * 是否已经成功提交
	 */
	private boolean isSubmit = false;

	/**
	 * 申明Thread对象
	 */
	private Thread recordThread;
	/**
	 * 当前登录的用户名
	 */
	private String userName;

	/**
	 * 处理点击事件
	 * 
	 * @param v
	 */
	@Override
	protected void onClickEvent(View v) {
		// Return stops playback and any recording before saveTemp, so a take that stopRecord
		// rejects as too short is saved as null, not as a short file name.
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
			stopRecord();
			// 将临时数据存入SharedPreferences中
			saveTemp();
			finish();
			rightTransition();
			break;
		case R.id.img_play:
			// Playback is ignored while recording; an empty or null amrName means there is no
			// usable take.
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				if (amrName != null && !amrName.isEmpty()) {
					playAmr();
				} else {
					IToastUtils.toast(context, "您还没有回答问题");
				}
			}
			break;
		case R.id.btn_qiuruisi_submit:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				// Submitting needs enableSubmit to equal "0" and no success yet on this instance;
				// otherwise the same waiting toast shows. isSubmit is an instance field, so it
				// starts false again whenever the screen is recreated.
				if ("0".equals(enableSubmit) && !isSubmit) {
					if (amrName != null && !amrName.isEmpty()) {
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
						}
						stopRecord();
						networkCheck();
					} else {
						IToastUtils.toast(context, "您还没有回答问题");
					}
				} else {
					IToastUtils.toast(context, "上次提交的答案还未判分，请耐心等待");
				}
			}
			break;
		case R.id.btn_start_answer:
			if (RECORD_STATE != RecordTool.RECORD_ING) {
				// 开始语音答题
				startRecord();
			}
			break;
		case R.id.btn_end_answer:
			// stopRecord only acts while RECORD_STATE is RECORD_ING, so pressing end at any other
			// time does nothing.
			stopRecord();
			break;
		}
	}

	/**
	 * 
	 * findViewById:(初始化控件). <br/>
	 */
	@Override
	protected void findViewById() {
		// 实例化SharedPreferences对象和Editor对象
		mSharedPreferences = getSharedPreferences("qrs_reading", MODE_PRIVATE);
		// The single editor that saveTemp writes through; values persist only once commit is
		// called.
		editor = mSharedPreferences.edit();

		// 顶部标题栏
		txt_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		txt_return.setText(getResources().getText(
				R.string.reading_dialog_title));
		img_return = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		img_return.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(),
				R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		// 提交答案
		btn_submit = (Button) findViewById(R.id.btn_qiuruisi_submit);
		// 答案录音开始
		btn_start = (Button) findViewById(R.id.btn_start_answer);
		// 答案录音结束
		btn_end = (Button) findViewById(R.id.btn_end_answer);
		// 录音时间提示
		txt_recording = (TextView) findViewById(R.id.txt_qiuruisi_recording);
		// 问题
		txt_question_title = (TextView) findViewById(R.id.txt_qrs_question_title);
		txt_question_title.setText("请朗读短文");
		txt_dialog = (TextView) findViewById(R.id.txt_qrs_question_content);

		// 根据年级分不同的朗读文段
		switch (GRADE) {
		case GRADE_JUNIOR:
			txt_dialog.setText(getString(R.string.reading_dialog_junior));
			break;
		case GRADE_SENIOR:
			txt_dialog.setText(getString(R.string.reading_dialog_senior));
			break;
		}
		txt_dialog.setVisibility(View.VISIBLE);
		img_play = (ImageView) findViewById(R.id.img_play);

		// 获取临时数据
		getTemp();
	}

	/**
	 * 
	 * loadViewLayout:(加载布局). <br/>
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_dialog_reading);
		// 判断年级
		String stageName = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "stageName", "");
		// Any stage name other than the junior one, including the empty default when none is
		// stored, selects the senior passage.
		if (!"初中".equals(stageName)) {
			GRADE = GRADE_SENIOR;
		} else {
			GRADE = GRADE_JUNIOR;
		}
		// 获取enableSubmit参数
		enableSubmit = getIntent().getStringExtra("enable");
		// 获取返回码
		returnCodes = getIntent().getStringExtra("code");
		// 获取用户名
		userName = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "userName", "");
	}

	/**
	 * 
	 * processLogic:(请求七牛上传token). <br/>
	 */
	@Override
	protected void processLogic() {
		// 显示进度框
		showProgressBar = ProgressUtils.showProgress(showProgressBar, this);

		// First step of the submit chain: show the progress dialog, then request an upload token
		// with the stored user name and login token, which defaults to "0".
		String userName = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "token", "0");

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.qiniu_token;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("token", token);
		requestVo.requestDataMap = map;
		requestVo.context = context;
		requestVo.jsonParser = new QiNiuParser();
		requestVo.hostType = 2;
		super.getDataFromServer(requestVo, qiNiuCallBack, false);
	}

	/**
	 * Only a non-empty token moves on to uploadProcess, and the dialog stays open; a busy server,
	 * a network failure or an empty token ends the chain with a toast and dismisses it.
	 */
	private DataCallback<QiNiuToken> qiNiuCallBack = new DataCallback<QiNiuToken>() {
		@Override
		public void processData(QiNiuToken result, StateType stateType) {
			switch (stateType) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				showProgressBar.dismiss();
				break;
			case server_success:
				uploadToken = result.getToken();
				if (uploadToken == null || uploadToken.isEmpty()) {
					IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
					showProgressBar.dismiss();
				} else {
					// 请求成功，获取到了uploadToken，开启上传线程
					uploadProcess();
				}
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				showProgressBar.dismiss();
				break;
			}
		}
	};

	/**
	 * The file read and upload run on a new thread. If the wav file is missing or getByte fails,
	 * content stays null and is passed to put as it is. The key is amrName, the same value
	 * submitLogic later sends as fileName.
	 */
	private void uploadProcess() {
		// 在子线程中将wav音频上传到七牛
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadManager uploadManager = new UploadManager();
				byte[] content = null;
				// 获取wav文件路径
				File file = new File(
						AudioFileFunc.getWavFilePath(context, amrName));
				if (file.exists()) {
					try {
						content = DialogReadingActivity.getByte(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String key = amrName;
				uploadManager.put(content, key, uploadToken,
						new UpCompletionHandler() {

							@Override
							public void complete(String key,
									ResponseInfo respInfo,
									JSONObject jsonData) {
								// A successful upload goes on to submitLogic, which keeps the
								// dialog open until submitCallBack runs; any other response ends
								// the chain here.
								Log.d("qiniu_callback", respInfo.toString());
								if (respInfo.isOK()) {
									submitLogic();
									return;
								}
								IToastUtils.toast(getApplicationContext(),
										"答案提交失败，请重试");
								showProgressBar.dismiss();
							}
						}, null);
			}
		}).start();
	}

	/**
	 * Reports the uploaded file to the server with the stored user, token and "sid" value (sent as
	 * educationId), the file name, question level "10" and the return codes taken from the intent.
	 */
	private void submitLogic() {
		String userName = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "token", "0");
		String id = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "sid", "");

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.qiuruisi_audio;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("token", token);
		map.put("educationId", id);
		map.put("fileName", amrName);
		// 录音,传值10
		map.put("questionLeve", "10");
		map.put("returnCodes", returnCodes);
		requestVo.requestDataMap = map;
		requestVo.context = context;
		requestVo.jsonParser = new QiuruisiSubmitParser();
		requestVo.hostType = 2;
		super.getDataFromServer(requestVo, submitCallBack, false);
	}

	/**
	 * 
	 * setListener:(设置监听). <br/>
	 */
	@Override
	protected void setListener() {
		txt_return.setOnClickListener(this);
		img_return.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_end.setOnClickListener(this);
		img_play.setOnClickListener(this);
	}

	/**
	 * 将临时数据存入SharedPreferences中
	 */
	private void saveTemp() {
		// The key joins the user name with "amrName", so each user has a separate slot; for user
		// "u1" the key is "u1amrName".
		editor.putString(userName + "amrName", amrName);
		editor.commit();
	}

	/**
	 * 将SharedPreferences中的临时数据取出
	 */
	private void getTemp() {
		// Returns "" when nothing is stored, which the play and submit checks treat as no answer.
		amrName = mSharedPreferences.getString(userName + "amrName", "");
	}

	/**
	 * 返回键：停止录音、保存临时数据并关闭界面
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, is handled. It stops recording and saves
		// like the return button but leaves playback alone; onDestroy releases the player.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			stopRecord();
			// 将临时数据存入SharedPreferences中
			saveTemp();
			finish();
			rightTransition();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开界面时释放播放器，回放随之停止
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * 开始录音
	 */
	private void startRecord() {
		// A new name is the stored user name plus the current milliseconds; "u1" with 12345 gives
		// "u112345". The previous name is kept in lastName so a failed start can restore it.
		if (RECORD_STATE != RecordTool.RECORD_ING) {
			// 将用户名加时间戳作为音频文件的名字
			String userName = CommonUtils.getValueOfSharedPreferences(
					getApplicationContext(), "userName", "");
			String lastName = amrName;
			amrName = userName + System.currentTimeMillis();
			// 如果正在播放音频则停止播放
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
			mRecorder = new AudioRecordFunc(context, amrName);

			// 将标识符改为开始
			RECORD_STATE = RecordTool.RECORD_ING;

			// The state is set before starting. If the recorder throws, it goes back to RECORD_NO,
			// so the timer thread started next leaves its loop at once and the old take stays
			// selected.
			try {
				mRecorder.startRecordAndFile();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// 录音没能开始：不算正在录音，保留原来的录音
				RECORD_STATE = RecordTool.RECORD_NO;
				amrName = lastName;
			}
			// 开启计时
			recordThread();
		}
	}

	/**
	 * 开启定时线程
	 */
	private void recordThread() {
		// Each call creates a new thread for the same runnable. The runnable resets recordTime,
		// which is static and so shared with any other thread that is still running.
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	/**
	 * 录音线程，计时器
	 */
	private Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			// 初始化计时器
			recordTime = 0.0f;
			// The loop runs only while RECORD_STATE is RECORD_ING. At MAX_TIME_READING it does not
			// sleep and posts message 0 on every pass until the handler moves the state off
			// RECORD_ING, which ends the loop.
			while (RECORD_STATE == RecordTool.RECORD_ING) {
				// 录制超时
				if (recordTime >= RecordTool.MAX_TIME_READING) {
					// 给handle发送消息，结束录音
					recordHandler.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);// 线程暂停200毫秒
						// recordTime adds 0.2 after each 200 ms sleep, so five ticks give about
						// 1.0 second, subject to float rounding.
						recordTime += 0.2;// 叠加
						// Checked again after the sleep so no progress hint is posted for a
						// recording that stopped during the pause.
						if (RECORD_STATE == RecordTool.RECORD_ING) {
							// 给handle发送消息，更新录音提示
							recordHandler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Handle,主要用来更新录音提示
	 */
	@SuppressLint("HandlerLeak")
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created along with the activity, so it runs on the main thread and
			// may change views. What 0 means: stop at the time limit. What 1 means: refresh the
			// hint.
			switch (msg.what) {
			// 录音超时，停止录音
			case 0:
				// The state check makes repeated time-limit messages harmless: only the first one
				// stops the recorder and shows the toast.
				if (RECORD_STATE == RecordTool.RECORD_ING) {
					RECORD_STATE = RecordTool.RECORD_ED;
					// 停止录音
					mRecorder.stopRecordAndFile();
					setRecordingText(2);// 超过规定时长
					IToastUtils.toast(getApplicationContext(), "录音超时，自动停止");
				}
				break;
			// 根据录音时长更新提示
			case 1:
				if (RECORD_STATE == RecordTool.RECORD_ING) {
					// While recording, the hint switches from state 0 to state 1 once recordTime
					// reaches MIN_TIME_READING.
					if (recordTime >= RecordTool.MIN_TIME_READING) {
						setRecordingText(1);// 超过规定时长
					} else {
						setRecordingText(0);// 未达到规定时长
					}
				}
				break;
			}
		}
	};

	/**
	 * 手动结束录音
	 */
	private void stopRecord() {
		// The state moves to RECORD_ED before the recorder is stopped, so the timer loop ends even
		// if stopping throws. Exceptions are only printed. A take shorter than MIN_TIME_READING
		// clears amrName, so play and submit then report that there is no answer.
		if (RECORD_STATE == RecordTool.RECORD_ING) {
			RECORD_STATE = RecordTool.RECORD_ED;
			try {
				mRecorder.stopRecordAndFile();
				if (recordTime < RecordTool.MIN_TIME_READING) {
					setRecordingText(3);// 未达到规定时长
					amrName = null;
					IToastUtils.toast(getApplicationContext(), "录音无效，时长未达标");
				} else {
					setRecordingText(2);// 超过规定时长
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取AMR的路径
	 * 
	 * @return String
	 */
	private String getAmrPath() {
		String defaultPath = FilePathUtils.getDefaultDataPath(this);
		File file = new File(defaultPath, amrName + ".amr");
		return file.getAbsolutePath();
	}

	/**
	 * 使用系统自带播放器播放录音文件，正在播放时则停止
	 */
	private void playAmr() {
		// Works as a toggle: a playing player is stopped. Otherwise the old player is released and
		// a new one plays the wav file for amrName. If that file is missing, path keeps whatever
		// it held before. Any failure while preparing or starting is only printed.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} else {
			try {
				// 先释放上一个播放器再新建
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				File file = new File(AudioFileFunc.getWavFilePath(context,
						amrName));
				if (file.exists()) {
					path = file.toString();
				}
				mediaPlayer.setDataSource(path);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取文件名
	 * 
	 * @param path
	 * @return String
	 */
	@SuppressWarnings("unused")
	private String getAmrName(String path) {
		String temp = "";
		try {
			temp = path.substring(path.lastIndexOf("/") + 1, path.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 根据不同情况设置文本框内容
	 * 
	 * @param str
	 */
	private void setRecordingText(int state) {
		// States 0 and 1 are during recording (below or at the minimum time), 2 is ended with
		// enough time and 3 is ended too short. Any other value only makes the hint visible.
		switch (state) {
		// 正在录音
		case 0:
			txt_recording.setText("正在录音，时长未达标");
			break;
		case 1:
			txt_recording.setText("正在录音，时长达标");
			break;
		case 2:
			txt_recording.setText("录音结束，时长达标");
			break;
		// 录制时长不合格，取消
		case 3:
			txt_recording.setText("录音结束，时长未达标");
			break;
		}
		txt_recording.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * getByte:(获取文件的byte数组). <br/>
	 * 
	 */
	public static byte[] getByte(File file) throws Exception {
		// Allocates an array of the file length and loops because read may return fewer bytes than
		// asked. A 10-byte file read as 6 and then 4 bytes fills it, while an early end of stream
		// returns null. A null file also returns null, and errors inside the try are printed
		// rather than thrown.
		byte[] byt = null;
		InputStream is = null;
		try {
			if (file != null) {
				is = new FileInputStream(file);
				int i = (int) file.length();
				if (i > Integer.MAX_VALUE) {
					System.out.println("this file is max ");
					return null;
				}
				byt = new byte[i];
				int len = 0;
				while (len < byt.length) {
					int l = is.read(byt, len, byt.length - len);
					if (l < 0) {
						break;
					}
					len += l;
				}
				if (len < byt.length) {
					System.out.println("file length is error");
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return byt;
	}

	/**
	 * The dialog is dismissed first in every case. Success sets isSubmit, which blocks further
	 * submits on this instance.
	 */
	private DataCallback<CommonResponse> submitCallBack = new DataCallback<CommonResponse>() {

		@Override
		public void processData(CommonResponse result,
				StateType stateType) {
			showProgressBar.dismiss();
			switch (stateType) {
			case server_busy:
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				break;
			case server_success:
				IToastUtils.toast(getApplicationContext(), "答案提交成功");
				isSubmit = true;
				break;
			case net_failed:
				IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
				break;
			}
		}
	};

	private void networkCheck() {
		// The size of the wav file is computed and shown in the prompt, which labels it MB. Off
		// Wi-Fi the user must confirm with the submit button before processLogic runs; cancel does
		// nothing. On Wi-Fi processLogic runs at once.
		double size = FileSizeUtil.getFileOrFilesSize(
				AudioFileFunc.getWavFilePath(context, amrName),
				3);
		if (!NetworkUtil.isWifiConnected(context)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("本次的语音大小为" + size + "MB,建议在WIFI环境下提交")
					.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							processLogic();
						}
					}).setNegativeButton("取消", null).show();
		} else {
			processLogic();
		}
	}

}
