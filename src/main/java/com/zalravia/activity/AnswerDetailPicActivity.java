/*
 * Shows one picture in a zoomable PhotoView and lets the user save it; the picture's URI arrives
 * in the "picPath" intent extra. The save button loads the same URI through ImageLoader with the
 * same options and writes the bitmap as a jpg under a "pic" folder on external storage. It then
 * asks the media scanner to index the file and reports the path or the failure in a toast. picPath
 * is set in findViewById, which BaseActivity runs before setListener, so every click sees it.
 */
package com.zalravia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.utils.IStateDrawableUtils;
import com.zalravia.utils.IToastUtils;
import com.zalravia.utils.ImageHelper;
import com.zalravia.utils.ImageLoadHelp;
import com.zalravia.utils.SingleMediaScanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 展示图片的类
 * 
 */
public class AnswerDetailPicActivity extends BaseActivity {
	private ImageView iv_bg, submit_bg;
	private TextView tv_return, tv_submit;
	/**
	 * Shared by the display call and the save handler; getStringExtra gives null when the extra is
	 * absent.
	 */
	private String picPath;

	@Override
	protected void onClickEvent(View v) {
		// The image and the text of each top-bar button carry separate ids, so both ids of a pair
		// lead to the same action.
		switch (v.getId()) {
		case R.id.common_top_main_iv_return_bg:
		case R.id.common_top_main_tv_return:
			finish();
			rightTransition();
			break;
		case R.id.common_top_main_iv_submit_bg:
		case R.id.common_top_main_tv_submit:
			// 先查缓存，没有再在后台加载，不阻塞主线程
			ImageLoader.getInstance().loadImage(picPath, ImageLoadHelp.LeadImageOption(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// Runs only once the bitmap is available. The folder is created on demand, so
					// a save works even when the directory does not exist yet.
					String dir = Environment.getExternalStorageDirectory() + "/pic/";
					File fileDir = new File(dir);
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// Naming each file after System.currentTimeMillis gives saves made at
					// different milliseconds separate files instead of overwriting one.
					String savePath = dir + System.currentTimeMillis() + ".jpg";
					// 将位图文件保存到指定的路径 savePath，失败（如位图为空）时提示
					if (!ImageHelper.scaleImageAndSave(savePath, bitmap)) {
						IToastUtils.toast(AnswerDetailPicActivity.this, "图片保存失败请重试！");
						// Returning here skips the media scan and the success toast for a file
						// that was not written.
						return;
					}
					File file = new File(savePath);
					//将保存的jpg扫描到相册
					new SingleMediaScanner(AnswerDetailPicActivity.this, file.getAbsoluteFile());
					IToastUtils.toast(AnswerDetailPicActivity.this, "图片保存到:" + file.getAbsolutePath());
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					IToastUtils.toast(AnswerDetailPicActivity.this, "图片保存失败请重试！");
				}
			});
			break;
		}

	}

	@Override
	protected void findViewById() {
		Intent intent = getIntent();
		picPath = intent.getStringExtra("picPath");

		// 处理上方栏
		tv_return = (TextView) findViewById(R.id.common_top_main_tv_return);
		tv_return.setText(getResources().getText(R.string.answer_detail_pic));
		iv_bg = (ImageView) findViewById(R.id.common_top_main_iv_return_bg);
		iv_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_return_normal, R.drawable.common_top_main_return_press));

		PhotoView mPhotoView = (PhotoView) findViewById(R.id.answer_detail_pic_main_img);

		tv_submit = (TextView) findViewById(R.id.common_top_main_tv_submit);
		tv_submit.setText(R.string.pic_look_save);
		submit_bg = (ImageView) findViewById(R.id.common_top_main_iv_submit_bg);
		submit_bg.setBackground(IStateDrawableUtils.newSelector(getApplicationContext(),
				R.drawable.common_top_main_subject_normal, R.drawable.common_top_main_subject_press));
		// 加载图片并显示
		ImageLoader.getInstance().displayImage(picPath, mPhotoView, ImageLoadHelp.LeadImageOption());

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.answer_detail_pic_main);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		iv_bg.setOnClickListener(this);
		tv_return.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		submit_bg.setOnClickListener(this);
	}
}
