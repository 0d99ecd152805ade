/*
 * Shows the promotion web page and lets its script open the main activity screen. The address is
 * built from a resource base URL plus encoded user id, name and token, then type=android and the
 * app version. Links whose host and port match the base URL stay in this WebView. Other links go
 * to an external handler, and "tel:" links are dropped. Script calls arrive through the "api"
 * bridge, and progress-bar and alert handling match the lucky-draw page. processLogic runs from
 * setListener and needs the views bound in findViewById.
 */
package com.zalravia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.zalravia.utils.VersionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrsHtmlActivity extends BaseActivity {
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
		tv_return.setText("丘瑞斯活动");
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		webViewDataProgressBar = (ProgressBar) findViewById(R.id.qiuruisi_main_progress);
		shcool_news_content_web = (WebView) findViewById(R.id.qiuruisi_main_webview);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.qrs_html_layout);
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
		// Missing preferences become empty strings, so the query carries empty values rather than
		// omitting the keys.
		String userId = CommonUtils.getValueOfSharedPreferences(this, "sid", "");
		String userName = CommonUtils.getValueOfSharedPreferences(this, "userName", "");
		String token = CommonUtils.getValueOfSharedPreferences(this, "token", "");
		// 参数值按UTF-8编码后再拼进地址
		try {
			// Escapes characters such as '&' or '=' so that user values can't split the query. If
			// encoding throws, the remaining values stay raw.
			userId = URLEncoder.encode(userId, "UTF-8");
			userName = URLEncoder.encode(userName, "UTF-8");
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		shcool_news_content_web.setWebChromeClient(new MyWebChromeClient());
		shcool_news_content_web.getSettings().setJavaScriptEnabled(true);
		shcool_news_content_web.requestFocus();
		// The resource string must end with its own separator, since none is added before
		// "userId=". The parameter order is userId, userName, token, type, version.
		shcool_news_content_web.loadUrl(getString(R.string.qrs_html).concat("userId=").concat(userId).concat("&").concat("userName=")
				.concat(userName).concat("&").concat("token=").concat(token).concat("&").concat("type=").concat("android").concat("&").concat("version=")
						.concat(VersionUtils.getAppVersion(context)));
		shcool_news_content_web.setWebViewClient(new HelloWebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有活动页自己的主机留在本页（开着JS和api接口），其他地址交给浏览器
				if (url.indexOf("tel:") < 0) {
					// getAuthority compares host plus port, so a link to another port on the same
					// host is treated as foreign. A URL without an authority, such as a mailto:
					// link, yields null, fails equals, and is sent to ACTION_VIEW.
					if (Uri.parse(getString(R.string.qrs_html)).getAuthority().equals(Uri.parse(url).getAuthority())) {
						view.loadUrl(url);
					} else {
						// Hands the URL to whatever installed app resolves ACTION_VIEW for it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}
				// Always returns true, because every URL has been handled here: loaded, delegated
				// or dropped.
				return true;
			}
		});
		// Exposes ToActivity to page script under the name "api". The bridge is added after
		// loadUrl has already been called.
		shcool_news_content_web.addJavascriptInterface(new ToActivity(), "api");
	}

	/**
	 * Toggles the progress bar as pages start and finish. Its own override is replaced by the
	 * anonymous subclass in processLogic.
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
			new AlertDialog.Builder(QrsHtmlActivity.this).setTitle("提示").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			// Confirming right away lets the page script continue before the user presses OK.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the bar on full progress as well as in onPageFinished.
			if (newProgress == 100) {
				// 网页加载完成
				webViewDataProgressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * The bridge object that page script calls as api.addActivity(id).
	 */
	private class ToActivity{
		@JavascriptInterface
		public void addActivity(String id) {
			Intent intent=new Intent(QrsHtmlActivity.this, QiuruisiMainActivity.class);
			startActivity(intent);
			leftTransition();
		}
	}
}
