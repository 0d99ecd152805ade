/*
 * Runs a screen for writing a question or follow-up with a title, body text, up to four images
 * from the gallery or camera, and one hold-to-record voice clip, then submits it. The draft is
 * kept in a SharedPreferences file named after the subject id: it is restored when the views are
 * bound, saved on return, back and submit, and cleared after a successful submit. On submit,
 * attachment paths go into upLoadFileList. processLogic uploads one file per background thread,
 * and httpHandler on the main thread collects each returned URL and calls processLogic again until
 * the queue is empty. createQuestion then posts the form and reports the outcome back to
 * httpHandler. Recording runs a ticking thread that feeds recordTime and amplitude to
 * recordHandler, which updates the recording dialog.
 */
package com.zalravia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.R;
import com.zalravia.common.params.CommonSubjectParams;
import com.zalravia.utils.AudioRecorder;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.FilePathUtils;
import com.zalravia.utils.IImageUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ImageHelper;
import com.zalravia.utils.NetUtil;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button clicks from the views registered in setListener arrive in onClickEvent, and bt_voice uses
 * onTouch so that holding the button records.
 */
public class QuestionDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private EditText contentEd, titleEd;
	private ImageView cameraView, audioView, addPicView,
			talkView;

	/**
	 * Title trimmed at submit time; httpHandler reads it later when it creates the question.
	 */
	private String titleText;
	/**
	 * Used only to delay the scroll to the bottom after the content field is touched.
	 */
	private Handler scrollHandler = new Handler();
	private Button bt_voice;
	private ScrollView scrollView;
	private TextView tv_return, submitView, timer;
	private ImageView iv_return, iv_bg, submit_bg;
	/**
	 * Holds the trimmed body text at submit; it becomes a single space when empty but attachments
	 * exist.
	 */
	private String contentText, imgName;
	private LinearLayout ll_all, ll_voice, picLayout;
	private LinearLayout picScrollLayout;
	/**
	 * picLists holds local paths of attached images, kept at four or fewer by the add paths.
	 * upLoadFileList is the upload queue, rebuilt on each submit and consumed from its head.
	 */
	private ArrayList<String> picLists, upLoadFileList;
	/**
	 * Both come from the launching intent; sub_Id also names the draft preferences file.
	 */
	private String question_id, sub_Id;
	/**
	 * isFirst is 1 by default, meaning a new question; any other value labels the screen as a
	 * follow-up and is sent as is.
	 */
	private int isFirst, subIcon;
	/**
	 * audioStr receives the server URL of the uploaded clip and stays null when no clip is
	 * uploaded.
	 */
	private String address, audioStr;// 上传文件的接口地址
	private final static int CAMERA_REQUEST_CODE = 1;
	private final static int IMAGE_REQUEST_CODE = 0;
	private final static int IMAGE_EDIT_CODE = 3;
	/**
	 * Directory for image files; it ends with a slash, so path + imgName is a full file path.
	 */
	private String path;
	/**
	 * amrName is the clip's base name without the ".amr" extension. descInfo is the server's
	 * message text, set before message 99 or 21 is sent so that the handler can show it.
	 */
	private String amrName, descInfo;
	/**
	 * Static and shared across threads: processLogic sets it before each upload and getJason reads
	 * it when that upload's response arrives.
	 */
	private static String fileType;// 上传到服务器的文件类型
	private String userName, token, isAnswer;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private ProgressDialog showProgressBar;

	/**************** 语音录制功能 ********/
	private AudioRecorder mAr;
	/**
	 * Read by the recording thread's loop and changed by onTouch and recordHandler; leaving
	 * RECODE_ING ends the loop.
	 */
	public static int RECODE_STATE = 0; // 录音的状态
	/**
	 * Written by the recording thread on each tick and read on the main thread by setDialogImage.
	 */
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	public final static int RECODE_NO = 0; // 不在录音
	public final static int RECODE_ING = 1; // 正在录音
	public final static int RECODE_ED = 2; // 完成录音
	/**
	 * Seconds recorded, in steps of 0.2. It is stored with the draft, and a nonzero stored value
	 * makes getTmpData show the clip row.
	 */
	private static float recordTime = 0.0f; // 录音的时间
	private Thread recordThread; // 录音的线程
	private Dialog voiceDialog; // 录音时显示Dialog
	private ImageView chatRecordIv; // 录音时显示Dialog图标
	public final static int MIX_TIME = 1; // 录音的最短时间
	public final static int MAX_TIME = 60; // 最长录制时间，单位秒，0为无时间限制

	private MediaPlayer mediaPlayer; // 播放器
	/**
	 * Lets a refused short press restore the clip that existed before the press.
	 */
	private String keptAmrName; // 按下录音前已保留的录音
	private float keptRecordTime;

	/**
	 * Milliseconds that must pass since the last submit press for a new one to be accepted.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime;
	/**
	 * Comma-terminated list of uploaded image URLs, e.g. "u1,u2,".
	 */
	private StringBuilder stringBuilder = new StringBuilder();

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			// The draft is saved after finish() is called; the fields are still readable at that
			// point.
			finish();
			rightTransition();
			saveTmpData();
			break;
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			if (canDoubleClick()) {
				// The upload queue and the uploaded addresses are rebuilt from scratch on every
				// accepted submit, so a failed try leaves nothing behind.
				upLoadFileList.clear();
				stringBuilder.setLength(0);
				audioStr = null;
				titleText = titleEd.getText().toString().trim();
				contentText = contentEd.getText().toString().trim();
				if (titleText.length() > 20) {
					IToastUtils.toast(QuestionDetailsActivity.this,
							"标题内容超出20字，请重新输入！");
				} else if (contentText.length() > 2000) {
					IToastUtils.toast(QuestionDetailsActivity.this,
							"问题内容超出2000字，请重新输入！");
				} else {
					// Images go in first and the clip last. When the queue is down to one entry
					// and a clip is shown, that entry is the clip, which is how processLogic knows
					// to upload it as amr.
					for (String s : picLists) {
						upLoadFileList.add(s);
					}
					if (getAmrPath() != null && talkView.getVisibility() == View.VISIBLE) {
						upLoadFileList.add(getAmrPath());
					}
					// Empty text is allowed only with attachments; a single space is then sent as
					// content.
					if ("".equals(contentText)) {
						if (upLoadFileList.size() == 0) {
							Toast.makeText(QuestionDetailsActivity.this,
									"问题内容不能为空", Toast.LENGTH_SHORT).show();
							break;
						} else {
							contentText = " ";
						}
					}
					//判断网络是否连接
					if(NetUtil.hasNetwork(QuestionDetailsActivity.this)){
						showProgressBar = ProgressUtils.showProgress(showProgressBar, QuestionDetailsActivity.this);
						processLogic();
					}else{
						Toast.makeText(this, "亲， 网络不给力哦", Toast.LENGTH_LONG).show();
					}
					saveTmpData();
				}
			}
			break;

		case R.id.question_details_talk_progress:
			// Toggles playback: a press while playing stops it.
			playAmr(getAmrPath());
			break;
		case R.id.question_details_audio:
			// Swaps the main panel for the voice panel; question_details_iv_return swaps them
			// back.
			ll_all.setVisibility(View.GONE);
			ll_voice.setVisibility(View.VISIBLE);
			break;
		case R.id.question_details_camer:
			if (picLists.size() < 4) {
				takePhoto();
			} else {
				Toast.makeText(QuestionDetailsActivity.this,
						"最多只能添加4张图片", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.question_details_pic:
			if (picLists.size() < 4) {
				addPic();
			} else {
				Toast.makeText(QuestionDetailsActivity.this,
						"最多只能添加4张图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.question_details_iv_return:
			ll_all.setVisibility(View.VISIBLE);
			ll_voice.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Returns true only if more than 1000 ms have passed since the previous press. Every press,
	 * accepted or not, moves lastClickTime forward. Example: presses at 0, 600, 1300 and 2400 ms
	 * give accepted, refused, refused (700 ms after 600) and accepted.
	 */
	private boolean canDoubleClick() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	@Override
	protected void onDestroy() {
		// Also releases the player so that audio resources are not held after the screen is gone.
		ImageHelper.clearCache();// 释放资源
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * 提交成功后，清空保存的临时数据
	 */
	private void clearTmpData() {
		// Empties the whole preferences file for this subject, which removes the text, image paths
		// and clip entries together.
		editor.clear().commit();
	}

	/**
	 * 获取本地数据
	 */
	private void getTmpData() {
		// Reads back what saveTmpData wrote: title and content, then filesize image paths under
		// keys file_0, file_1 and so on, then the clip. With filesize 2, only file_0 and file_1
		// are read, so any higher keys left from a longer list are ignored.
		titleText = mSharedPreferences.getString("titleText", "");
		contentText = mSharedPreferences.getString("contentText", "");
		titleEd.setText(titleText);
		contentEd.setText(contentText);
		int size = mSharedPreferences.getInt("filesize", 0);
		picLists.clear();
		for (int i = 0; i < size; i++) {
			String path = mSharedPreferences.getString("file_" + i, "");
			picLists.add(path);
		}
		addImageToView(picScrollLayout, picLists);
		// A stored length of 0 means there is no clip, so amrName is restored and the row shown
		// only when it is nonzero.
		recordTime = mSharedPreferences.getFloat("recordTime", 0.0f);
		if (recordTime != 0.0f) {
			amrName = mSharedPreferences.getString("amrName", "");
			sendVoice(getAmrPath(), (int) recordTime + "");
		}
		Log.e("QuestionDetailsActivity", "titleText+" + titleText + " recordTime:" + recordTime);
	}

	/**
	 * 获取sharePreferences数据，保存文本数据
	 */
	private void saveTmpData() {
		// Writes the current title, content, image paths, clip name and length. getTmpData reads
		// them back with the same keys.
		String titleStr = titleEd.getText().toString().trim();
		String contentStr = contentEd.getText().toString().trim();
		editor.putString("titleText", titleStr);
		editor.putString("contentText", contentStr);
		editor.putInt("filesize", picLists.size());
		for (int i = 0; i < picLists.size(); i++) {
			editor.putString("file_" + i, picLists.get(i));
		}
		editor.putString("amrName", amrName);
		editor.putFloat("recordTime", recordTime);
		editor.commit();
	}

	/**
	 * Restores imgName after the system recreates the activity, so a pending picker or camera
	 * result is written to the same file name.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imgName = savedInstanceState.getString("imgName");
		}
	}

	@Override
	public void onPause() {
		// Playback stops when the screen leaves the foreground.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		super.onPause();
	}

	private void addPic() {
		// The name is chosen before launching the picker; onActivityResult saves the picked image
		// under path + imgName.
		imgName = System.currentTimeMillis() + ".jpg";
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, IMAGE_REQUEST_CODE);
	}

	@Override
	protected void findViewById() {
		picLists = new ArrayList<String>();
		upLoadFileList = new ArrayList<String>();
		// One draft file per subject, so drafts for different subjects do not overwrite each
		// other.
		mSharedPreferences = getSharedPreferences("tmp_" + sub_Id, MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		path = Environment.getExternalStorageDirectory() + "/pic/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		if (isFirst == 1) {
			tv_return.setText(getResources().getText(R.string.question_new));
		} else {
			tv_return.setText("继续追问");
		}
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(),
				R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		submit_bg = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		submit_bg.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(),
				R.drawable.common_top_main_subject_normal,
				R.drawable.common_top_main_subject_press));
		submitView = (TextView) findViewById(R.id.common_top_main_tv_submit);
		submitView.setText(getResources().getString(R.string.common_submit));

		TextView subject = (TextView) findViewById(R.id.common_top_main_tv_subject_name);
		ll_all = (LinearLayout) findViewById(R.id.question_details_ll_all);
		ll_voice = (LinearLayout) findViewById(R.id.question_details_ll_voice);
		iv_return = (ImageView) findViewById(R.id.question_details_iv_return);
		bt_voice = (Button) findViewById(R.id.question_details_bt_voice);
		cameraView = (ImageView) findViewById(R.id.question_details_camer);
		audioView = (ImageView) findViewById(R.id.question_details_audio);
		addPicView = (ImageView) findViewById(R.id.question_details_pic);
		picLayout = (LinearLayout) findViewById(R.id.question_details_dynamic_pic_view);
		picScrollLayout = (LinearLayout) findViewById(R.id.question_details_image_layout);
		talkView = (ImageView) findViewById(R.id.question_details_talk_progress);
		timer = (TextView) findViewById(R.id.question_details_talk_timer);
		titleEd = (EditText) findViewById(R.id.question_details_title);
		contentEd = (EditText) findViewById(R.id.question_details_content);
		contentEd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The scroll runs 200 ms later. Returning false lets the EditText still handle the
				// touch for focus and cursor.
				scrollHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 200);
				return false;
			}
		});
		scrollView = (ScrollView) findViewById(R.id.question_details_scrollview);
		getTmpData();
		// The seven subject icons pick the subject label and colour. Any other value leaves the
		// label as laid out.
		switch (subIcon) {
		case CommonSubjectParams.YW:
			subject.setText(getResources().getString(R.string.question_yw));
			subject.setTextColor(getResources().getColor(R.color.yw_color));
			break;
		case CommonSubjectParams.SX:
			subject.setText(getResources().getString(R.string.question_sx));
			subject.setTextColor(getResources().getColor(R.color.sx_color));
			break;
		case CommonSubjectParams.YY:
			subject.setText(getResources().getString(R.string.question_yy));
			subject.setTextColor(getResources().getColor(R.color.yy_color));
			break;
		case CommonSubjectParams.HX:
			subject.setText(getResources().getString(R.string.question_hx));
			subject.setTextColor(getResources().getColor(R.color.hx_color));
			break;
		case CommonSubjectParams.SW:
			subject.setText(getResources().getString(R.string.question_sw));
			subject.setTextColor(getResources().getColor(R.color.sw_color));
			break;
		case CommonSubjectParams.DL:
			subject.setText(getResources().getString(R.string.question_dl));
			subject.setTextColor(getResources().getColor(R.color.dl_color));
			break;
		case CommonSubjectParams.WL:
			subject.setText(getResources().getString(R.string.question_wl));
			subject.setTextColor(getResources().getColor(R.color.wl_color));
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.question_details_main);
		question_id = getIntent().getStringExtra("qid");
		sub_Id = getIntent().getStringExtra("subid");
		isFirst = getIntent().getIntExtra("first", 1);
		subIcon = getIntent().getIntExtra("subIcon", 0);
		address = getResources().getString(R.string.upload_file);
		userName = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "userName", "");
		token = CommonUtils.getValueOfSharedPreferences(
				getApplicationContext(), "token", "0");
	}

	@Override
	protected void processLogic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (upLoadFileList.size() > 0) {
					// The upload counts as audio only when one entry is left and the clip row is
					// shown; any other upload is sent as an image.
					if(upLoadFileList.size() == 1 && getAmrPath() != null && talkView.getVisibility() == View.VISIBLE){
						fileType = "amr";
						isAnswer = "AUDIO";
					}else{
						fileType = "jpg";
						isAnswer = "IMG";
					}
					File uploadFile = new File(upLoadFileList.get(0));
					upLoadFileList.remove(0);//删除已经上传过的数据
					byte[] uploadByteData = null;
					// For a missing file uploadByteData stays null and the post is still made.
					if(uploadFile.exists()){
						try {
							uploadByteData = getByte(uploadFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Connect and read timeouts are 60 000 ms each.
					NetUtil.postFile(userName, token, address, uploadByteData, fileType, isAnswer, 60 * 1000, 60 * 1000, httpHandler, context);
				} else {//没有需要上传的文件时，直接提交问题
					
					Message msg = httpHandler.obtainMessage();
					msg.what = -1;
					httpHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Reads a whole file into an array sized by file.length(). The loop is needed because a single
	 * read may return fewer bytes than asked. Example: a 5000-byte file may arrive as 4096 and
	 * then 904 bytes, leaving offset at 5000. If the stream ends early, null is returned. A null
	 * file gives null.
	 */
	public static byte[] getByte(File file) throws Exception{
		byte[] b = null;
		if(file!=null){
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				int count = (int)file.length();
				if(count>Integer.MAX_VALUE){
					System.out.println("this file is max ");
					return null;
				}
	 			b = new byte[count];  
				int offset = 0;  
				int numRead = 0;  
				while (offset < b.length  
				       && (numRead=in.read(b, offset, b.length-offset)) >= 0) {  
				    offset += numRead;  
				}
				if (offset < b.length) {  
				     System.out.println("file length is error");
				     return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if (in != null) {
					in.close();
				}
			}
		}
		return b;
	}

	/**
	 * Created on the main thread, so every message from the upload and create threads is handled
	 * there. Code 200 means one upload succeeded, 99 means the question was created, 21 means the
	 * server refused it, -1 means there were no files to upload, and any other code shows the
	 * failure toast.
	 */
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Bundle b = msg.getData();
				String webContent = b.getString("webContent");
				// The URL must be recorded before processLogic runs again, because the next upload
				// overwrites the static fileType that getJason relies on.
				getJason(webContent);
				if (upLoadFileList.size() > 0) {
					processLogic();
					Log.e("ygzhang", "成功上传一张图片还剩下"+upLoadFileList.size()+ "  --- " + webContent);
				}else{
					Log.e("ygzhang", "在这里我们成功获取了数据"+ webContent);
					String imgSrc = "";
					// Drops the trailing comma, e.g. "u1,u2," becomes "u1,u2".
					if(stringBuilder.length() > 0){
						imgSrc = stringBuilder.substring(0, stringBuilder.length()-1);
					}
					createQuestion(sub_Id + "", question_id, titleText, contentText, imgSrc, audioStr);
				}
				break;
			case 1:
				showProgressBar.dismiss();
				Toast.makeText(QuestionDetailsActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 409:
				showProgressBar.dismiss();
				Toast.makeText(QuestionDetailsActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				// After success the draft is cleared before the screen closes, so it is not
				// restored next time.
				clearTmpData();
				Toast.makeText(QuestionDetailsActivity.this, descInfo, Toast.LENGTH_SHORT).show();
				finish();
				QuestionDetailsActivity.this.rightTransition();
				break;
			case 21:
				Toast.makeText(QuestionDetailsActivity.this, descInfo, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				createQuestion(sub_Id + "", question_id, titleText, contentText, "", "");
				break;
			default:
				Toast.makeText(QuestionDetailsActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		// Takes appFileUrl from the upload response. It is appended with a comma to the image list
		// when fileType is "jpg", or stored as the single audio URL otherwise. Null, empty or
		// unparsable data changes nothing.
		private void getJason(String data) {
			if(data != null && !"".equals(data)){
				try {
					JSONObject json = new JSONObject(data);
					String fidStr = json.getString("appFileUrl");
					if(fileType.equals("jpg")){
						stringBuilder.append(fidStr+",");
					}else{
						audioStr = fidStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Builds the form with user credentials, question fields, the fixed source "3" and
		// isFirst, and posts it on a new thread. The Gson-parsed code "200" leads to message 99
		// and any other code to 21. An empty result or a parse error sends 55, which falls to the
		// default failure toast.
		private void createQuestion(final String subject_id,final String question_id, final String title, final String content, final String images_src, final String audios_src){
			final RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.question_create;
			HashMap<String, String> loginMap = new HashMap<String, String>();
			loginMap.put("userName", userName);
			loginMap.put("token", token);
			loginMap.put("questionId", question_id);
			loginMap.put("questionTitle", title);
			loginMap.put("content", content);
			loginMap.put("imageSrc", images_src);
			loginMap.put("audiosSrc", audios_src);
			loginMap.put("source", "3");
			loginMap.put("isFirst", isFirst +"");
			loginMap.put("subjectId", subject_id);
			vo.requestDataMap = loginMap;
			vo.context = context;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String postResult = NetUtil.postDetail(vo);
					Message msg = httpHandler.obtainMessage();
					if(postResult == null || "".equals(postResult)){
						showProgressBar.dismiss();
						httpHandler.sendEmptyMessage(55);
					}else{
						try {
							JsonParser parser = new JsonParser();
							JsonObject jo = (JsonObject)parser.parse(postResult);
							String rc = jo.get("code").getAsString();
							descInfo = jo.get("message").getAsString();
							if("200".equals(rc)){
								showProgressBar.dismiss();
								msg.what = 99;
								httpHandler.sendMessage(msg);
							}else{
								showProgressBar.dismiss();
								httpHandler.sendEmptyMessage(21);
							}
						} catch (Exception e) {
							showProgressBar.dismiss();
							e.printStackTrace();
							httpHandler.sendEmptyMessage(55);
						}
					}
				}
			}).start();
		}
	};

	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
		submitView.setOnClickListener(this);
		submit_bg.setOnClickListener(this);
		addPicView.setOnClickListener(this);
		audioView.setOnClickListener(this);
		cameraView.setOnClickListener(this);
		talkView.setOnClickListener(this);
		bt_voice.setOnTouchListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap mBitmap;
		String filepath = path + imgName;
		// Any result but RESULT_CANCELED is taken. Picker and camera results are both
		// written to path + imgName, which was chosen before launch and kept across recreation
		// through onSaveInstanceState.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// A gallery result must carry a content URI; without one the user is asked to
				// retry and nothing is added.
				Uri mUri = data.getData();
				if (mUri == null) {
					IToastUtils.toast(getApplicationContext(), "图库没有返回图片路径,请重新尝试.");
					return;
				}
				Uri uri;
				if (data.getData() != null) {
					uri = data.getData();
				} else {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					if (bitmap == null) {
						IToastUtils.toast(getApplicationContext(), "图片保存失败请重试！");
						return;
					}
					String filePath = path + System.currentTimeMillis() + ".jpg";
					IImageUtils.save(bitmap, filePath, 100);
					uri = Uri.fromFile(new File(filePath));
				}
				// The picked image is scaled and rotated, then saved as a new file at path +
				// imgName, and only that local copy is attached.
				mBitmap = IImageUtils.scaleImageWithRotate(uri, this);
				boolean isSuccess = IImageUtils.save(mBitmap, filepath,100);
				if (isSuccess) {
					picLists.add(path + imgName);
					addImageToView(picScrollLayout, picLists);
				} else {
					IToastUtils.toast(getApplicationContext(), "图片保存失败请重试！");
				}
				break;
			case CAMERA_REQUEST_CODE:
				try {
					// The camera has already written the full image to filepath through
					// EXTRA_OUTPUT; it is scaled, rotated and saved back over the same file.
					mBitmap = IImageUtils.scaleImageWithRotatePath(filepath,this);
					if (IImageUtils.save(mBitmap, filepath,100)) {
						picLists.add(path + imgName);
						addImageToView(picScrollLayout, picLists);
					} else {
						IToastUtils.toast(getApplicationContext(), "图片保存失败请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IMAGE_EDIT_CODE:
				Log.e("ygzhang", "回到了这里了么");
				if (data != null) {
					picLists.clear();
					// The edit screen returns the whole replacement list, which takes the place of
					// picLists.
					picLists = data.getStringArrayListExtra("list");
					addImageToView(picScrollLayout, picLists);
				}
				break;
			default:
				break;
			}
			// Asks the media scanner to pick up the new image files under external storage.
			Uri path = Uri.parse("file://" + Environment.getExternalStorageDirectory());
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,path));
		}
	}

	/**
	 * Rebuilds every thumbnail from the list on each call, so row positions always match list
	 * indices. The panel is hidden when the list is empty. Each existing file is shown scaled to
	 * 100 by 100. A missing file still gets a row, but without an image or handlers.
	 */
	private void addImageToView(LinearLayout horizontalOuterLayout, ArrayList<String> imagesUrl) {
		if (horizontalOuterLayout.getChildCount() >= 0) {
			horizontalOuterLayout.removeAllViews();
		}
		if (imagesUrl.size() < 1) {
			picLayout.setVisibility(View.GONE);
		} else {
			picLayout.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < imagesUrl.size(); i++) {
			// Copied into a final local so that each row's edit listener keeps its own index.
			final int postion = i;
			View convertView = LayoutInflater.from(QuestionDetailsActivity.this).inflate(
					R.layout.question_details_linearlayout_item, null);
			ImageView picIv = (ImageView) convertView.findViewById(R.id.question_details_linearlayout_item_iv);
			ImageView delPicIv = (ImageView) convertView.findViewById(R.id.question_details_linearlayout_item_del_iv);
			final Button edButton = (Button) convertView.findViewById(R.id.question_details_linearlayout_item_button);
			File file = new File(imagesUrl.get(i));
			if (file.exists()) {
				Bitmap bm = ImageHelper.scaleImage(file.getAbsolutePath(), 100,100);
				picIv.setImageBitmap(bm);
				edButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(QuestionDetailsActivity.this, PicEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("pos", postion);
						// The edit screen gets the position and the whole list, and its result
						// comes back as IMAGE_EDIT_CODE.
						bundle.putStringArrayList("list",picLists);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, IMAGE_EDIT_CODE);
						leftTransition();
					}
				});
				delPicIv.setOnClickListener(new DelClick(i));
			}
			picLayout.setVisibility(View.VISIBLE);
			horizontalOuterLayout.addView(convertView);
		}
	}

	/**
	 * Holds the list index of its row; since addImageToView rebuilds the rows after each removal,
	 * the stored indices stay valid.
	 */
	class DelClick implements View.OnClickListener {
		private int position;

		public DelClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(QuestionDetailsActivity.this)
					.setTitle("是否要刪除")
					.setPositiveButton("是的", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Only the list entry is removed; the image file on storage
									// stays.
									picLists.remove(position);
									addImageToView(picScrollLayout, picLists);
								}
							})
					.setNegativeButton("不刪", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create().show();
		}
	}

	/**
	 * Needs mounted external storage. A fresh timestamp name is chosen and passed as EXTRA_OUTPUT,
	 * so the camera writes the full image to path + imgName, where onActivityResult expects it.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				imgName = System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(dir, imgName);
				Uri uri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			} catch (Exception e) {
				Toast.makeText(this, "请检查sd卡是否可用？", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请检查sd卡是否可用？", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		String fileName = (String) parent.getItemAtPosition(position);
		// Only the entry named "default_img" opens the picker; other items are ignored.
		if (fileName.equals("default_img")) {
			addPic();
			Toast.makeText(QuestionDetailsActivity.this, "add picture !",
					Toast.LENGTH_SHORT).show();
		}
	}

	/***************************************************************
	 * 语音录制功能
	 * ****************************************************************/
	/**
	 * 开启录音线程
	 */
	private void recordThread() {
		// Starts a new ticking thread for each recording; the thread ends when RECODE_STATE leaves
		// RECODE_ING.
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	/**
	 * 语音录制的线程
	 */
	private Runnable recordRunnable = new Runnable() {
		// Every 200 ms it adds 0.2 s and sends the current amplitude to recordHandler as message
		// 1. Once recordTime reaches MAX_TIME, it sends message 0 so that recordHandler stops the
		// recording. Example: 60 / 0.2 = 300 ticks, about 60 s.
		@Override
		public void run() {
			recordTime = 0;
			while (RECODE_STATE == RECODE_ING) {
				if (recordTime >= MAX_TIME && MAX_TIME != 0) {
					recordHandler.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						// The state is checked again after the sleep because a release during the
						// sleep may already have stopped the recorder; that tick is not counted, so
						// the length a release sets or gives back stays as it is.
						if (RECODE_STATE == RECODE_ING) {
							recordTime += 0.2;
							voiceValue = mAr.getAmplitude();
							recordHandler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each press gets a new timestamp name, so every recording is its own .amr file and
			// getAmrPath points at the latest one; the clip kept before is remembered so that a
			// refused short press can give it back.
			keptAmrName = amrName;
			keptRecordTime = recordTime;
			amrName = System.currentTimeMillis() + "";
			// A new recorder is started only when no recording is running; any playback is stopped
			// first.
			if (RECODE_STATE != RECODE_ING) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// The recorder writes to getAmrPath(), which now uses the new timestamp name.
				mAr = new AudioRecorder(getAmrPath());
				RECODE_STATE = RECODE_ING;
				showVoiceDialog();
				try {
					mAr.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				recordThread();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a running recording is stopped. After the 60 s automatic stop the state is
			// already RECODE_ED, so the release changes nothing.
			if (RECODE_STATE == RECODE_ING) {
				RECODE_STATE = RECODE_ED;
				if (voiceDialog.isShowing()) {
					voiceDialog.dismiss();
				}
				try {
					mAr.stop();
					voiceValue = 0.0;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Recordings under MIX_TIME (1 s) are not shown, the clip kept before stays and the
				// state goes back to RECODE_NO. A longer one shows the clip row with its whole
				// seconds, e.g. 3.8 s shows 3''.
				if (recordTime < MIX_TIME) {
					showWarnToast();
					RECODE_STATE = RECODE_NO;
					amrName = keptAmrName;
					recordTime = keptRecordTime;
				} else {
					sendVoice(getAmrPath(), (int) recordTime + "");
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the button's own touch handling in place.
		return false;
	}

	/**
	 * 播放录音内容
	 * 
	 * @param path
	 */
	private void playAmr(String path) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				Log.i("ChatMsgAdapter", "amrName  =  " + path);
				// When a file with the same name exists in the default data directory, that file
				// is played instead of the given path.
				File sd = new File(FilePathUtils.getDefaultDataPath(context),
						getamrName(path));
				if (sd.exists()) {
					path = sd.toString();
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
	 * 显示录制的语音时长
	 * 
	 * @param voicePath
	 * @param voiceLength
	 */
	private void sendVoice(String voicePath, String voiceLength) {
		timer.setText(voiceLength + "''");
		talkView.setVisibility(View.VISIBLE);
	}

	// 录音时显示Dialog界面
	private Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Acts only if the user has not already released the button.
				if (RECODE_STATE == RECODE_ING) {
					RECODE_STATE = RECODE_ED;
					if (voiceDialog.isShowing()) {
						voiceDialog.dismiss();
					}
					try {
						mAr.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (recordTime < MIX_TIME) {
						showWarnToast();
						RECODE_STATE = RECODE_NO;
					} else {
						try {
							Thread.sleep(200);
							// After an automatic stop the shown length is fixed at MAX_TIME instead
							// of the accumulated float.
							recordTime = MAX_TIME;
							sendVoice(getAmrPath(),
									(int) recordTime + "");
							IToastUtils.toast(getApplicationContext(),
									"录音时间60''自动发送！");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 1:
				setDialogImage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据音量更新录音Dialog的图标
	 */
	private void setDialogImage() {
		if (voiceValue < 200.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			chatRecordIv.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			chatRecordIv.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			chatRecordIv.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			chatRecordIv.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			chatRecordIv.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			chatRecordIv.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_09);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_11);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_12);
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_13);
		} else if (voiceValue > 28000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * 显示录制的语音Dialog
	 */
	private void showVoiceDialog() {
		// A new full-screen dialog is made on each press, and chatRecordIv is pointed at its image
		// for setDialogImage.
		voiceDialog = new Dialog(this, R.style.ChatDialogStyle);
		voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		voiceDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		voiceDialog.setContentView(R.layout.record_dialog);
		chatRecordIv = (ImageView) voiceDialog.findViewById(R.id.dialog_img);
		voiceDialog.show();
	}

	/**
	 * 根据路径获得录音文件名称
	 * 
	 * @param fullPath
	 * @return
	 */
	private String getamrName(String fullPath) {
		String name = "";
		try {
			name = fullPath.substring(fullPath.lastIndexOf("/") + 1,
					fullPath.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 需要保存图片名称，防止Activity被系统回收
	 */
	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// The pending image name survives recreation so that onCreate can restore it.
		out.putString("imgName", imgName);
	}

	/**
	 * Builds the clip path from the default data directory and amrName plus ".amr". It returns a
	 * path even before any recording, so submit relies on talkView being visible to decide whether
	 * a clip exists.
	 */
	private String getAmrPath() {
		String path = FilePathUtils.getDefaultDataPath(this);
		File sd = new File(path, amrName + ".amr");
		return sd.getAbsolutePath();
	}

	private void showWarnToast() {
		// Builds a centred custom toast with the short-recording image and label.
		Toast toast = new Toast(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(20, 20, 20, 20);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(this);
		mTv.setGravity(Gravity.CENTER);
		mTv.setText("时间太短");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		ll.addView(image);
		ll.addView(mTv);
		ll.setGravity(Gravity.CENTER);
		ll.setBackgroundResource(R.drawable.record_bg);
		toast.setView(ll);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onBackPressed() {
		// The draft is saved after the default back handling; the fields are still readable then.
		super.onBackPressed();
		saveTmpData();// 重写监听返回处理
	}
}
