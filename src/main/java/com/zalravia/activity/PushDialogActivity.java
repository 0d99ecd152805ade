/*
 * Shows a non-cancelable alert for the push payload that the application object holds, then ends
 * the activity from whichever button is pressed. "取消" only closes. "查看详情" picks a target from
 * CurrentAppUtils.isBenChengXU and opens it. If the check is true it opens AnswerActivity with qid
 * as a String; otherwise it opens LoginActivity with the raw getQid value. Receivers must read the
 * extra with the matching type.
 */
package com.zalravia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalravia.R;
import com.zalravia.application.UIApplication;
import com.zalravia.utils.CurrentAppUtils;
import com.zalravia.web.gson.push.PushInfo;

public class PushDialogActivity extends Activity {
	private PushInfo pushInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIApplication app = (UIApplication) getApplication();
		// The payload must already be stored on the application object, because getAlert is called
		// on it with no check.
		pushInfo = app.getPushInfo();
		// Cancelable is false, so back or an outside tap can't dismiss the dialog, and both paths
		// that call finish() go through a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setIcon(R.drawable.index_logo).setTitle("名师在线")
				.setMessage(pushInfo.getAlert()).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if(CurrentAppUtils.isBenChengXU(getApplicationContext())){
							Intent intent = new Intent(getApplicationContext(),AnswerActivity.class);
							intent.putExtra("qid", String.valueOf(pushInfo.getQid()));
							startActivity(intent);
							finish();
							// Runs after finish() so that the slide-left pair replaces the default
							// transition for this close-and-open step.
							overridePendingTransition(R.anim.activity_slide_left_enter,
									R.anim.activity_slide_left_exit);
						}else{
							Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
							intent.putExtra("qid", pushInfo.getQid());
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.activity_slide_left_enter,
									R.anim.activity_slide_left_exit);
						}
						
					}
				}).create().show();

	}
}
