/*
 * Runs a menu screen. loadViewLayout sets the layout and reads the stored stage name. findViewById
 * binds and styles the views, and setListener sends their clicks to onClickEvent, which opens
 * other activities, a browser link or a drop-down menu. Choices from that menu come back through
 * onBtnSelected, whose exit entry logs out and returns to the login screen. setListener uses
 * fields that findViewById assigns, so it must run after it.
 */
package com.zalravia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravia.R;
import com.zalravia.application.UIApplication;
import com.zalravia.custom.popu.MsBottomWindow;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.BaseDataInfo;
import com.zalravia.web.gson.CommonParser;

import java.util.Date;
import java.util.HashMap;

public class SelectActivity extends BaseActivity implements
		MsBottomWindow.IMessageListener{
	private ImageView logoImageView = null;
	private TextView titleTextView = null;
	private ImageView popMenuImageView = null;
	private ImageView testButton = null;
	private ImageView questionButton = null;
	private ImageView imgQiuruisi = null;
	/**
	 * Read once in loadViewLayout from shared preferences, defaulting to empty; only the
	 * activity-zone button checks it.
	 */
	private String stageName;

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.pop_menu_button:
			MsBottomWindow menu = new MsBottomWindow(SelectActivity.this); 
			// Converts -94 dp to pixels, rounding by adding 0.5 before the int cast truncates
			// toward zero; at density 2.0 this gives (int)(-188 + 0.5) = -187, so the menu opens
			// shifted left of the anchor.
			float scale = context.getResources().getDisplayMetrics().density;
			int dpValue = -94;
			int x =(int) (dpValue * scale + 0.5f);
			menu.showAsDropDown(v, x, 0);
			// Menu selections call back into onBtnSelected on this activity.
			menu.setiMessageListener(this);
			break;
		case R.id.select_test_button:
			Intent intent = new Intent(getApplicationContext(),DiagnosisAdressActivity.class);
			startActivity(intent);
			leftTransition();
			break;
		case R.id.select_question_button:
			Intent intent2 = new Intent(getApplicationContext(),IndexActivity.class);
			startActivity(intent2);
			leftTransition();
			break;
		case R.id.select_qiuruisi_button:
			// With the literal first, a null stageName makes the check false instead of throwing;
			// a matching stage gets a notice dialog instead of the activity page.
			if("小学".equals(stageName)){
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("活动专区暂时开放初高中，请等下次活动")
				.setNegativeButton("确定",null).show(); 
			}else{
				Intent intent3 = new Intent(getApplicationContext(), QrsHtmlActivity.class);
				startActivity(intent3);
				leftTransition();
			}
			break;
		case R.id.login_url:
			// Opens the URL held in the login_url string resource in whichever app handles
			// ACTION_VIEW.
			Uri uri = Uri.parse(getString(R.string.login_url));  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(it);
			break;
		default:
			break;
		}
	}
	private TextView login_url;
	@Override
	protected void findViewById() {
		login_url = (TextView)findViewById(R.id.login_url);
		// setFlags replaces the paint's flags with only the underline flag, and the blue color
		// makes the text look like a link.
		login_url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_url.setTextColor(Color.BLUE);
		logoImageView = (ImageView) findViewById(R.id.mszx_logo_icon);
		logoImageView.setBackgroundResource(R.drawable.index_logo);
		titleTextView = (TextView) findViewById(R.id.mszx_title);
		titleTextView.setText(R.string.app_name);
		popMenuImageView = (ImageView) findViewById(R.id.pop_menu_button);
		// newSelector builds a background from the two drawables given for this button.
		popMenuImageView.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(),
				R.drawable.set, R.drawable.setsel));
		testButton = (ImageView) findViewById(R.id.select_test_button);
		testButton.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(),
				R.drawable.zhenduan, R.drawable.zhenduansel));
		questionButton = (ImageView) findViewById(R.id.select_question_button);
		questionButton.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(),
				R.drawable.dayi, R.drawable.dayisel));
		imgQiuruisi = (ImageView)findViewById(R.id.select_qiuruisi_button);
	    imgQiuruisi.setBackground(IStateDrawableUtils.newSelector(
					getApplicationContext(),
					R.drawable.qiuruisi, R.drawable.qiuruisi));
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_select);
		// An empty default means no stage is stored, which lets the activity-zone button open its
		// page.
		stageName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "stageName", "");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		// Every listener is this activity, so each click lands in onClickEvent and is told apart
		// by view id.
		popMenuImageView.setOnClickListener(this);
		testButton.setOnClickListener(this);
		questionButton.setOnClickListener(this);
		login_url.setOnClickListener(this);
		imgQiuruisi.setOnClickListener(this);
	}

	@Override
	public void onBtnSelected(MsBottomWindow.IMessageType messageType) {
		Intent intent = null;
		switch (messageType) {
		case type_update_password:
			intent = new Intent(
					getApplicationContext(),
					ChangePwActivity.class);
			startActivity(intent);
			leftTransition();
			break;
		case type_about:
			intent = new Intent(
					getApplicationContext(),
					AboutActivity.class);
			startActivity(intent);
			leftTransition();
			break;
		// Exit opens no page of its own; exitToTable does the logout and navigation.
		case type_exit:
			exitToTable();
			break;
		case type_zddd:
			intent = new Intent(
				getApplicationContext(),
				DiagnosisAdressActivity.class);
			startActivity(intent);
			leftTransition();
			break;
		case type_lsxx:
			intent = new Intent(
				getApplicationContext(),
				DiagnosisHistoryActivity.class);
			startActivity(intent);
			leftTransition();
			break;
		}
	}

	/**
	 * Logs out. It blanks the stored name and password, sends userName and token to the
	 * user_logout request, sets the application session id to "0", stops the service whose intent
	 * the application holds, then opens LoginActivity and finishes this screen.
	 */
	private void exitToTable() {
		CommonUtils.addToSharedPreferences(getApplicationContext(), "name","");
		CommonUtils.addToSharedPreferences(getApplicationContext(), "passwd","");
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(),"userName", "");
		// Falls back to "0" when no token is stored, the same default UIApplication uses.
		String token = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.user_logout;
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userName", userName);
		login.put("token", token);
		vo.requestDataMap = login;
		vo.context = context;
		vo.jsonParser = new CommonParser();
		// The callback body is empty, so the logout outcome is ignored and the steps below run
		// without waiting for it.
		super.getDataFromServer(vo,
				new DataCallback<BaseDataInfo>() {
					public void processData(BaseDataInfo result,
											BaseActivity.StateType requestState) {
					}
				}, false);
		final UIApplication applicatiton = (UIApplication)getApplicationContext();
		applicatiton.setSid("0");
		// A service is stopped only if one was registered with the application.
		if(applicatiton.getIntent() != null)
			stopService(applicatiton.getIntent());
		Intent intent = new Intent(getApplicationContext(),
				LoginActivity.class);
		startActivity(intent);
		// finish removes this screen, so pressing back on the login screen does not return here.
		finish();
		rightTransition();
	}
	long lastTime = 0;
	long currentTime = 0;
	/**
	 * Press back twice to exit. A press more than 3000 ms after the last hint shows a toast and
	 * records its time, and a second press within that window finishes. Since lastTime starts at
	 * 0, the first press always shows the toast.
	 */
	public void onBackPressed() {
		long currentTime = new Date().getTime();
		if(currentTime - lastTime > 3000){
			Toast.makeText(getApplicationContext(), "再次点击退出程序！", Toast.LENGTH_LONG).show();
			lastTime = currentTime;
		}else{
			finish();
		}
	}
	
}
