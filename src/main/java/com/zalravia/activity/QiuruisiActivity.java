/*
 * Shows the lucky-draw web page. Its address is a base URL from resources followed by the user id,
 * name and token, each read from shared preferences and URL-encoded. processLogic is triggered
 * from setListener and uses the views bound in findViewById, so those views must exist first.
 * HelloWebViewClient shows the progress bar when a page starts and hides it when the page
 * finishes. MyWebChromeClient also hides the bar at 100% and turns page alert() calls into native
 * dialogs.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QiuruisiActivity extends BaseActivity {
	private ImageView iv_bg;
	private ProgressDialog showProgressBar;
	private TextView tv_return;
	private WebView shcool_news_content_web;
	private ProgressBar webViewDataProgressBar;

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			finish();
			rightTransition();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText("幸运抽奖");
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		webViewDataProgressBar = (ProgressBar) findViewById(R.id.qiuruisi_main_progress);
		shcool_news_content_web = (WebView) findViewById(R.id.qiuruisi_main_webview);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.qiuruisi_layout);
	}

	@Override
	protected void setListener() {
		tv_return.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
		processLogic();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void processLogic() {
		// A missing preference gives an empty string, so the query then carries an empty value,
		// for example "userId=&".
		String userId = CommonUtils.getValueOfSharedPreferences(this, "sid", "");
		String userName = CommonUtils.getValueOfSharedPreferences(this, "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(this, "token", "");
		// 参数值按UTF-8编码后再拼进地址
		try {
			// Encoding turns characters such as spaces, '&' or '=' into escapes, so a name like "a
			// b" becomes "a+b" and can't break the query. If encoding throws, the remaining values
			// stay unencoded.
			userId = URLEncoder.encode(userId, "UTF-8");
			userName = URLEncoder.encode(userName, "UTF-8");
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		shcool_news_content_web.setWebChromeClient(new MyWebChromeClient());
		shcool_news_content_web.getSettings().setJavaScriptEnabled(true);
		shcool_news_content_web.requestFocus();
		// No separator is added before "userId=", so the resource string has to end with its own
		// '?' or '&'. The result has the form base + "userId=…&userName=…&token=…".
		shcool_news_content_web.loadUrl(getString(R.string.qiuruisi_raffle).concat("userId=").concat(userId).concat("&").concat("userName=")
				.concat(userName).concat("&").concat("token=").concat(token));
		shcool_news_content_web.setWebViewClient(new HelloWebViewClient() {
			// Replaces the base client's override. A URL containing "tel:" is swallowed because it
			// returns true without loading. Every other URL loads in this same WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	/**
	 * Keeps the progress bar in step with page loads; it is used only through the anonymous
	 * subclass above.
	 */
	class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webViewDataProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webViewDataProgressBar.setVisibility(View.GONE);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The button has an empty listener, so pressing OK only dismisses the dialog.
			new AlertDialog.Builder(QiuruisiActivity.this).setTitle("提示").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			// The alert is confirmed at once, so the page script continues without waiting for the
			// user to press OK.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// A second path for hiding the bar, alongside onPageFinished.
			if (newProgress == 100) {
				// 网页加载完成
				webViewDataProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
