/*
 * Builds and shows loading dialogs in two ways: one with an inflated custom layout, a rotating
 * image and fixed text, and one using the plain ProgressDialog message. Both check isShowing and
 * then either show the dialog or cancel and dismiss it. Both return the dialog so the caller can
 * close it later.
 */
package com.zalravia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravia.R;

public class ProgressUtils {
    /**
     * 显示载入给用户看得进度
     *
     * @param cont
     */
    public static ProgressDialog showProgressBar(Context cont) {

        // The layout is inflated with a null parent, so the layout params passed to setContentView
        // below decide the content size.
        View view_loadingDialog = LayoutInflater.from(cont)
                .inflate(R.layout.common_loading_progressdialog, null);
        ImageView image_ProgressRotate = (ImageView) view_loadingDialog
                .findViewById(R.id.common_loading_progressrotate_image);

        TextView textView_loading = (TextView) view_loadingDialog
                .findViewById(R.id.textView_loading);

        Animation loadingAnimation = AnimationUtils.loadAnimation(cont,
                R.anim.common_loading_animation);
        // The rotation starts on the image before the dialog exists. The view is attached only
        // when setContentView runs after show().
        image_ProgressRotate.startAnimation(loadingAnimation);

        ProgressDialog loadingDialog = new ProgressDialog(cont,
                R.style.common_loading_dialog);

        loadingDialog.setCanceledOnTouchOutside(false);

        // A dialog constructed just above is not showing yet, so this branch ends in show().
        if (loadingDialog.isShowing()) {
            // 关闭progressdialog
            loadingDialog.cancel();
            loadingDialog.dismiss();
        } else {
            // 显示progressdialog
            loadingDialog.show();
        }
        // 设定文本
        textView_loading.setText("正在加载...");
        // 设定progressdialog的尺寸规格
        loadingDialog.setContentView(view_loadingDialog,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        return loadingDialog;
    }


    /**
     * 显示载入给用户看得进度
     *
     * @param loadingDialog
     * @param context
     */
    public static ProgressDialog showProgress(ProgressDialog loadingDialog, Activity context) {

        // A null dialog is replaced by a new one bound to the activity. A non-null one is reused
        // and its cancelable flag and message are overwritten.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        // 设置是否可以按退出键退出
        loadingDialog.setCancelable(false);
        // 设置对话框消息
        loadingDialog.setMessage("正在加载数据……");
        // For a passed-in dialog this acts as a toggle: one already showing is cancelled and
        // dismissed, and otherwise it is shown. The same object is returned either way.
        if (loadingDialog.isShowing()) {
            // 关闭progressdialog
            loadingDialog.cancel();
            loadingDialog.dismiss();
        } else {
            // 显示progressdialog
            loadingDialog.show();
        }
        return loadingDialog;
    }

}
