/*
 * Shows a fixed about screen. BaseActivity inflates the layout, then findViewById fills the top
 * bar, the introduction text and a version label. setListener then wires the return image, so a
 * tap closes the screen with the right-slide animation.
 */
package com.zalravia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.VersionUtils;

public class AboutActivity extends BaseActivity {

	/**
	 * Kept as a field because setListener runs after findViewById and needs this same view.
	 */
	private ImageView iv_bg ; 
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
			finish();
			rightTransition();
			break;

		default:
			break;
		}

	}

	@Override
	protected void findViewById() {
		// 处理上方栏
		TextView tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.common_return));
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(), R.drawable.common_top_main_return_normal,
				R.drawable.common_top_main_return_press));
		
		TextView tv_jj= (TextView) findViewById(R.id.about_main_tv_jj);
		tv_jj.setText(getResources().getText(R.string.about_jj));
		
		TextView tv_version= (TextView) findViewById(R.id.about_main_tv_version);
		// The label is fixed text placed around whatever VersionUtils.getAppVersion returns for
		// this activity.
		tv_version.setText("名师在线V"+VersionUtils.getAppVersion(AboutActivity.this)+"（学生版）");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.about_main);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		// Only the return image is registered, so onClickEvent only ever receives that id.
		iv_bg.setOnClickListener(this);
	}
}
