/*
 * Fetches a diagnosis page address from the server for the stored user and opens it in an embedded
 * web view. Setting up the views ends by calling processLogic, which shows a progress dialog and
 * posts the user name, the token and a fixed bankId of 1 with DiagnoseAddressParser.
 * userInfoCallBack dismisses that dialog and, on success, loads the returned address with
 * JavaScript enabled. The two nested clients share the activity's thin progress bar: page starts
 * show it, while page finish and full progress hide it, and each page start also picks the screen
 * orientation.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ProgressUtils;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.diagnose.DiagnoseAddressInfo;
import com.zalravia.web.gson.diagnose.DiagnoseAddressParser;

import java.util.HashMap;

/**
 * 诊断信息——地址
 */
public class DiagnosisAdressActivity extends BaseActivity {

	private TextView tv_return;
	private ImageView iv_bg;
	private ProgressBar webViewDataProgressBar;

	private WebView shcool_news_content_web;

	/**
	 * Created or reused by ProgressUtils.showProgress in processLogic, and dismissed first thing
	 * in the callback whatever the outcome.
	 */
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
		tv_return.setText("学业诊断");
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(
				getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		webViewDataProgressBar = (ProgressBar) findViewById(R.id.diagnosis_adress_main_progress);
		shcool_news_content_web = (WebView) findViewById(R.id.diagnosis_adress_main_webview);

		// The request starts here, after the web view and progress bar that the callback will
		// touch have been looked up.
		processLogic();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.diagnosis_adress_main);
	}

	@Override
	protected void processLogic() {
		showProgressBar = ProgressUtils.showProgress(showProgressBar, this);
		String userName = CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "userName", "");
		// A missing token is sent as "0" and a missing user name as an empty string.
		String token =  CommonUtils.getValueOfSharedPreferences(getApplicationContext(), "token", "0");
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.diagnosis_address_action;
		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("userName", userName); 
		loginMap.put("token", token);
		loginMap.put("bankId", "1");
		vo.requestDataMap = loginMap;
		vo.context = context;
		vo.jsonParser = new DiagnoseAddressParser();
		super.getDataFromServer(vo, userInfoCallBack, false);
	}

	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
	}

	private BaseActivity.DataCallback<DiagnoseAddressInfo> userInfoCallBack = new BaseActivity.DataCallback<DiagnoseAddressInfo>() {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void processData(DiagnoseAddressInfo object,
				BaseActivity.StateType stateType) {
			showProgressBar.dismiss();
			switch (stateType) {
			case net_failed:
				IToastUtils.toast(getApplicationContext(),getString(R.string.net_fail));
				break;
			case server_busy:
				IToastUtils.toast(getApplicationContext(),"获取诊断地址失败，请重试！");
				webViewDataProgressBar.setVisibility(View.GONE);
				break;
			case server_success:
				shcool_news_content_web.setWebChromeClient(new MyWebChromeClient());
				shcool_news_content_web.getSettings().setJavaScriptEnabled(true);
				shcool_news_content_web.requestFocus();
				// The address to open is the whole payload, read from object.getData().
				shcool_news_content_web.loadUrl(object.getData());
				// This anonymous subclass replaces HelloWebViewClient's link handling but keeps
				// its onPageStarted and onPageFinished, so orientation switching and the progress
				// bar still apply.
				shcool_news_content_web.setWebViewClient(new HelloWebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view,String url) {
						// tel: 链接不在 WebView 中加载
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						// Returning true for every URL means the web view never navigates by
						// itself: ordinary links go through view.loadUrl above, and tel: links are
						// not opened at all.
						return true;
					}
				});
				break;

			default:
				break;
			}
		}
	};

	class HelloWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {	
			
			// testcon.jsp 页面横屏显示，其余页面竖屏
			if (url.contains("testcon.jsp")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			super.onPageStarted(view, url, favicon);
			// Shown on each page start, including links followed from inside the page.
			webViewDataProgressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Loads each link in this same web view; the subclass created in the callback overrides
		 * this method.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// 这里return true
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webViewDataProgressBar.setVisibility(View.GONE);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hiding at 100 as well as in onPageFinished clears the bar as soon as full progress
			// is reported.
			if (newProgress == 100) {
				webViewDataProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			new AlertDialog.Builder(DiagnosisAdressActivity.this).setTitle("提示")
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
			// Confirming right after show() lets the page script continue at once instead of
			// waiting for OK; returning true keeps the web view from showing its own alert dialog.
			result.confirm();
			return true;
		}
	}
}
