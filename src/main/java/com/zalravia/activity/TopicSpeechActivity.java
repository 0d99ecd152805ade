/*
 * Screen for a spoken-answer exercise: the user plays a topic audio clip, records an answer, plays
 * it back, and submits it. Recording runs through AudioRecordFunc, while recordRunnable on a
 * background thread counts time and posts messages to recordHandler, which updates the label or
 * stops the recording at the time limit. Submitting goes networkCheck, then processLogic (fetch an
 * upload token), then qiNiuCallBack, then uploadProcess (send the WAV bytes), then submitLogic,
 * then submitCallBack. The progress dialog opened in processLogic stays up until one of those
 * steps fails or the final callback dismisses it. The current recording name is saved per user on
 * exit and restored when the views are set up.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import java.util.HashMap;

import org.json.JSONObject;

public class TopicSpeechActivity extends BaseActivity {

    /**
     * Preferences file "qrs_speech"; it holds only the last recording name, keyed per user,
     * written through editor in saveTemp.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Static, so the value is shared by every instance of this activity in the process and
     * outlives a single screen; the timer thread, the handler and the click code all branch on it.
     */
    private static int RECORD_STATE = RecordTool.RECORD_NO;// 录音状态（0=初始 1=录音中 2=录音结束）
    /**
     * Seconds recorded so far, in 0.2 steps. It is written on the timer thread and read on the
     * main thread by the handler and stopRecord.
     */
    private static float recordTime = 0.0f;
    /**
     * Set in loadViewLayout from the stored stage name; it picks the topic text, the time label
     * and which raw clip playQuestion plays.
     */
    private static int GRADE = 0;
    private final int GRADE_JUNIOR = 0;
    private final int GRADE_SENIOR = 1;

    private Button btn_submit;
    private Button btn_start;
    private Button btn_end;
    private TextView txt_return;
    private ImageView img_return;
    private TextView txt_time;
    private TextView txt_question_number;
    private TextView txt_question_title;
    private TextView txt_content;
    private TextView txt_time_required;
    private TextView txt_recording;
    private ImageView img_play;
    private ImageView img_test_play;
    private MediaPlayer questionPlayer;

    // 录音相关变量
    private String amrName;// 录音文件名
    /**
     * Plays the user's own recording; playAmr releases it and builds a new one on every playback.
     */
    private MediaPlayer mediaPlayer;// 播放器
    /**
     * Recreated in each startRecord call with the new amrName, so it always writes the current
     * file.
     */
    private AudioRecordFunc mRecorder;
    private String path;

    // 提交的返回参数
    private String returnCodes;
    /**
     * Read in loadViewLayout and used as the key prefix in saveTemp and getTemp, so each user
     * keeps a separate last recording.
     */
    private String userName;
    // 外层数据传入
    private String enableSubmit;// 是否允许提交（"0"为允许）
    /**
     * Set only by a successful submit callback; once true, the submit button refuses further
     * uploads on this screen.
     */
    private boolean isSubmit = false;// 是否提交了

    // 七牛相关变量
    private String uploadToken;

    // 进度条
    private ProgressDialog showProgressBar;
    private AudioRecorder mAr;

    /**
     * First step of submission. A non-empty token moves on to uploadProcess with the dialog still
     * shown; an empty token and every failure state show the same toast and close the dialog, so
     * the user can tap submit again.
     */
    private DataCallback<QiNiuToken> qiNiuCallBack = new DataCallback<QiNiuToken>() {

        @Override
        public void processData(QiNiuToken result, StateType stateType) {

            switch (stateType) {

                case server_success:
                    uploadToken = result.getToken();
                    if (uploadToken == null || uploadToken.isEmpty()) {
                        IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
                        showProgressBar.dismiss();
                    } else {
                        // 上传流程
                        uploadProcess();
                    }
                    break;
                case server_busy:
                    IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
                    showProgressBar.dismiss();
                    break;
                case net_failed:
                    IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
                    showProgressBar.dismiss();
                    break;
            }
        }
    };

    // 上传成功后向服务器提交
    private DataCallback<CommonResponse> submitCallBack = new DataCallback<CommonResponse>() {

        @Override
        public void processData(CommonResponse result, StateType stateType) {

            // Dismissed before the switch so the dialog closes whatever the outcome; only
            // server_success sets isSubmit, so a failed submit can be retried.
            showProgressBar.dismiss();
            switch (stateType) {
                case server_success:
                    IToastUtils.toast(getApplicationContext(), "答案提交成功");
                    isSubmit = true;
                    break;
                case server_busy:
                    IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
                    break;
                case net_failed:
                    IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
                    break;
            }
        }
    };

    // 录音计时
    private Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            // Reset on each new thread so every recording counts from zero.
            recordTime = 0;
            // The loop ends as soon as stopRecord or the handler moves the state away from
            // RECORD_ING.
            while (RECORD_STATE == RecordTool.RECORD_ING) {
                // At the limit it keeps posting message 0 until the main thread changes the state;
                // the RECORD_ING check in the handler makes the repeats no-ops.
                if (recordTime >= RecordTool.MAX_TIME_SPEECH) {
                    recordHandler.sendEmptyMessage(0);
                }else{
                    try {
                        Thread.sleep(200);
                        // After 50 ticks this is roughly 10 seconds; 0.2 is not exact in float, so
                        // the total can drift slightly from the tick count times 0.2.
                        recordTime += 0.2;
                        // Checked again because stopRecord may have run during the sleep; without
                        // it a late tick could switch the label back to a recording text.
                        if (RECORD_STATE == RecordTool.RECORD_ING) {
                            recordHandler.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // 录音状态提示
    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The guard makes the repeated timeout messages stop the recorder only once.
                    if (RECORD_STATE == RecordTool.RECORD_ING) {
                        RECORD_STATE = RecordTool.RECORD_ED;
                        mRecorder.stopRecordAndFile();
                        setRecordingText(2);
                        IToastUtils.toast(getApplicationContext(), "录音超时，自动停止");
                    }
                    break;
                case 1:
                    if (RECORD_STATE == RecordTool.RECORD_ING) {
                        // The label changes from "not yet long enough" to "long enough" once the
                        // minimum is reached.
                        if (recordTime >= RecordTool.MIN_TIME_SPEECH){
                            setRecordingText(1);
                        }else{
                            setRecordingText(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 录音计时线程
    private Thread recordThread;

    @Override
    protected void onClickEvent(View v) {

        switch (v.getId()) {

            case R.id.common_top_main_iv_return_bg:
            case R.id.common_top_main_tv_return:
                exit();
                break;
            case R.id.img_play:// 播放自己的录音
                // Taps during recording are ignored so playback cannot overlap the recorder.
                if (RECORD_STATE == RecordTool.RECORD_ING) {// 正在录音中，不做任何处理
                } else if (amrName == null || amrName.isEmpty()) {
                    IToastUtils.toast(context, "您还没有回答问题");
                } else {// 验证录音文件
                    // stopMedia returns true only when nothing was playing, so the first tap while
                    // audio plays just stops it and the next tap starts playback.
                    if (stopMedia() == true) {
                        // playAmr prefers the WAV file for amrName when it exists, whatever path
                        // is passed.
                        playAmr(AudioFileFunc.getWavFilePath(context, amrName));
                    }
                }
                break;
            case R.id.btn_qiuruisi_submit:
                if (RECORD_STATE == RecordTool.RECORD_ING) {

                } else if ("0".equals(enableSubmit) && !isSubmit) {
                    // 验证录音文件
                    if (amrName == null || amrName.isEmpty()) {
                        IToastUtils.toast(context, "您还没有回答问题");
                    } else {
                        // Playback is stopped before the file size is read and the upload starts.
                        stopMedia();
                        stopRecord();
                        networkCheck();
                    }
                } else {
                    IToastUtils.toast(context, "上次提交的答案还未判分，请耐心等待");
                }
                break;
            case R.id.btn_start_answer:
                if (RECORD_STATE == RecordTool.RECORD_ING) {// 正在录音中，不做任何处理

                } else {
                    // startRecord also stops both players, and it returns early if a recording is
                    // already in progress.
                    stopMedia();
                    startRecord();
                }
                break;
            case R.id.btn_end_answer:
                // No effect unless a recording is in progress.
                stopRecord();
                break;
            case R.id.img_qrs_play:
                if (RECORD_STATE == RecordTool.RECORD_ING) {// 正在录音中，不做任何处理

                } else if (stopMedia() == true) {
                    playQuestion();
                }
                break;
        }
    }

    @Override
    protected void findViewById() {

        // Read here because getTemp below needs it.
        mSharedPreferences = getSharedPreferences("qrs_speech",
                Activity.MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        txt_return = (TextView) findViewById(R.id.common_top_main_tv_return);
        txt_return.setText(getResources().getText(R.string.speech_title));
        img_return = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
        img_return.setBackground(IStateDrawableUtils.newSelector(
                getApplicationContext(), R.drawable.common_top_main_return_normal,
                R.drawable.common_top_main_return_press));
        btn_submit = (Button) findViewById(R.id.btn_qiuruisi_submit);
        btn_start = (Button) findViewById(R.id.btn_start_answer);
        btn_end = (Button) findViewById(R.id.btn_end_answer);
        txt_recording = (TextView) findViewById(R.id.txt_qiuruisi_recording);
        txt_question_title = (TextView) findViewById(R.id.txt_qrs_question_title);
        txt_question_title.setText("听故事，然后用英语复述出来");
        txt_content = (TextView) findViewById(R.id.txt_qrs_question_content);
        // GRADE is static, so it must already hold this screen's value from loadViewLayout;
        // otherwise the value from an earlier screen would be shown.
        switch (GRADE) {
            case GRADE_JUNIOR:
                txt_content.setText(getString(R.string.topic_junior));
                break;
            case GRADE_SENIOR:
                txt_content.setText(getString(R.string.topic_senior));
                break;
        }
        txt_content.setGravity(Gravity.CENTER_VERTICAL);
        txt_content.setVisibility(View.VISIBLE);
        txt_question_number = (TextView) findViewById(R.id.txt_qrs_media_question_number);
        txt_question_number.setText("问题语音");
        img_play = (ImageView) findViewById(R.id.img_qrs_play);
        img_test_play = (ImageView) findViewById(R.id.img_play);
        txt_time = (TextView) findViewById(R.id.txt_qrs_media_second_count);
        txt_time.setVisibility(View.VISIBLE);

        txt_time_required = (TextView) findViewById(R.id.txt_qiuruisi_answer_time);
        txt_time_required.setText("10-300秒作答");
        if (GRADE == GRADE_JUNIOR) {
            txt_time.setText(RecordTool.JUNIOR_TOPIC);
        } else {
            txt_time.setText(RecordTool.SENIOR_TOPIC);
        }

        // Restores the last recording name so playback and submit work after the user returns to
        // the screen.
        getTemp();
    }

    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.layout_qrs_topic_speech);

        String stageName = CommonUtils.getValueOfSharedPreferences(
                getApplicationContext(), "stageName", "");

        // Only an exact match selects junior; an empty or any other stage name selects senior.
        if ("初中".equals(stageName)) {
            GRADE = GRADE_JUNIOR;
        } else {
            GRADE = GRADE_SENIOR;
        }
        // enableSubmit and returnCodes come from the launching intent and can be null if the
        // extras are missing.
        enableSubmit = getIntent().getStringExtra("enable");
        returnCodes = getIntent().getStringExtra("code");
        userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
    }

    @Override
    protected void processLogic() {
        // The dialog stays up across the token request and the upload; the callbacks and the
        // upload failure branch dismiss it.
        showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
        // 获取七牛上传token
        String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
        String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");

        RequestVo vo = new RequestVo();
        vo.requestUrl = R.string.qiniu_token;
        HashMap<String, String> lMap = new HashMap<String, String>();
        lMap.put("userName", userName);
        lMap.put("token", token); // token验证
        vo.requestDataMap = lMap;
        vo.context = context;
        vo.jsonParser = new QiNiuParser();
        vo.hostType = 2;
        // The reply goes to qiNiuCallBack, which starts the upload on success.
        super.getDataFromServer(vo, qiNiuCallBack, false);
    }

    // 上传流程：先上传到七牛，再上传到服务器
    private void uploadProcess() {

        // 上传至七牛
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The WAV file is uploaded, not the .amr path from getAmrPath.
                File file = new File(AudioFileFunc.getWavFilePath(context,amrName));
                byte[] data = null;
                // When the file is missing or cannot be read, data stays null and is passed to put
                // unchanged.
                if (file.exists()) {
                    try {
                        data = getByte(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The upload key equals amrName, which submitLogic sends as fileName, so the
                // server can match the two.
                String key = amrName;
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(data, key, uploadToken,
                        new UpCompletionHandler() {
                            public void complete(String key,
                                                 ResponseInfo info,
                                                 JSONObject res) {
                                Log.d("qiniu_callback", info.toString());
                                // Only a successful upload leads to the server submit; any other
                                // result ends the flow with a toast and closes the dialog.
                                if (info.isOK()) {
                                    // 上传成功，向服务器提交
                                    submitLogic();
                                } else {
                                    IToastUtils.toast(getApplicationContext(), "答案提交失败，请重试");
                                    showProgressBar.dismiss();
                                }
                            }
                        }, null);
            }
        }).start();
    }

    // 上传后向服务器提交
    private void submitLogic() {
        String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
        String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
        // The same preference values are read again here rather than kept from processLogic.
        String id = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "sid", "");

        RequestVo vo = new RequestVo();
        vo.requestUrl = R.string.qiuruisi_audio;
        HashMap<String, String> lMap = new HashMap<String, String>();
        lMap.put("userName", userName);
        lMap.put("token", token); // token验证
        lMap.put("educationId", id);
        lMap.put("fileName", amrName);
        lMap.put("questionLeve", "30");
        // Passed back unchanged from the intent extra "code".
        lMap.put("returnCodes", returnCodes);
        vo.requestDataMap = lMap;
        vo.context = context;
        vo.jsonParser = new QiuruisiSubmitParser();
        vo.hostType = 2;
        // The reply goes to submitCallBack, which closes the dialog and marks the answer submitted
        // on success.
        super.getDataFromServer(vo, submitCallBack, false);
    }

    @Override
    protected void setListener() {
        txt_return.setOnClickListener(this);
        img_return.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_end.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_test_play.setOnClickListener(this);
    }

    /**
     * commit writes synchronously. A null amrName, left by a too-short recording, removes the key,
     * so getTemp later reads the empty default.
     */
    private void saveTemp() {
        editor.putString(userName + "amrName", amrName);
        editor.commit();
    }

    private void getTemp() {
        amrName = mSharedPreferences.getString(userName + "amrName", "");
    }

    /**
     * The previous player is released first so only one question player exists; each tap replays
     * the clip from the start.
     */
    private void playQuestion() {
        // 先释放上一个题目播放器
        if (questionPlayer != null) {
            questionPlayer.release();
        }
        if (GRADE == GRADE_JUNIOR) {
            // MediaPlayer.create returns a prepared player, so start can follow directly.
            questionPlayer = MediaPlayer.create(this, R.raw.junior_topic);
        } else {
            questionPlayer = MediaPlayer.create(this, R.raw.senior_topic);
        }
        questionPlayer.start();
    }

    // 开始录音
    private void startRecord() {
        if (RECORD_STATE == RecordTool.RECORD_ING) {// 已经录音了，做事件屏蔽
        } else {
            // 以用户名加时间戳为文件命名，防止同名文件
            String userName = CommonUtils.getValueOfSharedPreferences(
                    getApplicationContext(), "userName", "");
            // Kept so a failed start can restore the previous recording name.
            String lastName = amrName;
            // A user name u and a time of 1234 ms give the name u1234, so each attempt gets a new
            // file.
            amrName = userName + System.currentTimeMillis();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 正在回放录音，就停止
                mediaPlayer.stop();
            }
            if (questionPlayer != null && questionPlayer.isPlaying()) {// 播放了题目语音，就停止
                questionPlayer.stop();
            }

            mRecorder = new AudioRecordFunc(context, amrName);

            // Set before the recorder starts so the timer thread started below sees RECORD_ING.
            RECORD_STATE = RecordTool.RECORD_ING;
            try {
                mRecorder.startRecordAndFile();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // 录音没能开始：不算正在录音，保留原来的录音
                RECORD_STATE = RecordTool.RECORD_NO;
                amrName = lastName;
            }
            recordThread();
        }
    }

    private void recordThread() {
        recordThread = new Thread(recordRunnable);
        recordThread.start();
    }

    // 录音停止
    private void stopRecord() {
        if (RECORD_STATE == RecordTool.RECORD_ING) {
            // 判断录音时长是否达标（至少10秒）
            RECORD_STATE = RecordTool.RECORD_ED;
            try {
                mRecorder.stopRecordAndFile();
                // For example, 8.4 seconds below the minimum clears amrName. The earlier
                // recording's name was already replaced in startRecord, so no answer is left to
                // play or submit.
                if (recordTime < RecordTool.MIN_TIME_SPEECH) {
                    setRecordingText(3);
                    amrName = null;
                    IToastUtils.toast(getApplicationContext(), "录音无效，时长未达标");
                } else {
                    setRecordingText(2);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 录音文件存放路径
    private String getAmrPath() {
        String path = FilePathUtils.getDefaultDataPath(this);
        File file = new File(path, amrName + ".amr");
        return file.getAbsolutePath();
    }

    // 录音回放
    private void playAmr(String path) {
        try {
            if (mediaPlayer != null) {
                // The old player is released before a new one replaces it, so only one playback
                // player is held.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            File file = new File(AudioFileFunc.getWavFilePath(context,amrName));
            if(file.exists()){
                path = file.toString();
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // 设置播放结束时监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAmrName(String path) {
        String name = "";
        try {
            name = path.substring(path.lastIndexOf("/") + 1, path.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 0 and 1 mean still recording below or above the minimum; 2 and 3 mean finished with or
     * without it; any other value only makes the label visible.
     */
    private void setRecordingText(int state) {

        switch (state) {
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
        }
        txt_recording.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first Back press (repeat count 0) goes through exit so recording stops and the name
        // is saved; held-key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Both players are released; exit has already stopped any recording when leaving through
        // Back or the return button.
        super.onDestroy();
        // 离开界面时释放两个播放器
        if (questionPlayer != null) {
            questionPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    // 退出
    private void exit() {
        // stopRecord runs before saveTemp so a too-short recording's cleared name is what gets
        // saved.
        stopRecord();
        stopMedia();
        saveTemp();
        finish();
        rightTransition();
    }

    // 停止正在播放的音频；没有正在播放的音频时返回true
    private boolean stopMedia() {
        boolean flag = false;
        if (questionPlayer != null && questionPlayer.isPlaying()) {// 播放了题目语音，就停止
            questionPlayer.stop();
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        } else {
            flag = true;
        }
        return flag;
    }

    //将file转成byte数组
    public static byte[] getByte(File file) throws Exception {

        byte[] bytes = null;
        if (file != null) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                int i = (int) file.length();
                if (i > Integer.MAX_VALUE) {
                    System.out.println("this file is max ");
                    return null;
                }
                bytes = new byte[i];
                int offset = 0;
                int numRead = 0;
                // read can return fewer bytes than asked, so it loops until the array is full or
                // the stream ends (read returns -1).
                while (offset < bytes.length
                        && (numRead = is.read(bytes, offset, bytes.length
                        - offset)) >= 0) {
                    offset += numRead;
                }
                // A stream that ended early gives null instead of a partly filled array.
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

    private void networkCheck() {
        // The size is shown in the dialog message below as MB; the 3 is passed as the unit
        // argument.
        final double size = FileSizeUtil.getFileOrFilesSize(
                AudioFileFunc.getWavFilePath(context,amrName),
                3);
        // Off Wi-Fi the user must confirm before processLogic starts the upload; Cancel does
        // nothing. On Wi-Fi it starts right away.
        if (!NetworkUtil.isWifiConnected(context)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(
                            "本次的语音大小为" + size + "MB,"
                                    + "建议在WIFI环境下提交")
                    .setPositiveButton("提交",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    processLogic();
                                }
                            }).setNegativeButton("取消", null).show();
        } else {
            processLogic();
        }
    }
}
