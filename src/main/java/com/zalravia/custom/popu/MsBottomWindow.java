/*
 * Pop-up menu that inflates a layout with four tappable entries and reports which entry was tapped
 * through one listener callback. A tap sends the matching IMessageType and then dismisses the
 * window. That dismissal fires the dismiss listener, which sends type_close, so after a tap the
 * listener first gets the item type and then type_close. Until setiMessageListener is called, taps
 * only close the window.
 */
package com.zalravia.custom.popu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravia.R;

public class MsBottomWindow extends PopupWindow implements View.OnClickListener {

    //   popuwindow 消息类型
   public enum IMessageType {
       type_update_password,
       type_about,
       type_exit,
       type_close,
       type_zddd,
       type_lsxx
    }
    //   popuwindow 消息代理接口
    public interface IMessageListener{
       void onBtnSelected(IMessageType iMessageType);
    }

    //   上下文对象
    private Context mContext;
    /**
     * Optional receiver of menu events. Every send checks it for null, so leaving it unset means
     * events are dropped without error.
     */
    private IMessageListener iMessageListener;

    public MsBottomWindow(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root's layout params are not applied. The
        // WRAP_CONTENT sizes set below decide the window size.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.index_main_msbottom_window, null, true);
        TextView lsxx = (TextView) contentView.findViewById(R.id.index_main_msbottom_window_lsxx);
        TextView updatePassword = (TextView) contentView.findViewById(R.id.index_main_msbottom_window_tv_update_password);
        TextView about = (TextView) contentView.findViewById(R.id.index_main_msbottom_window_tv_about);
        TextView exit = (TextView) contentView.findViewById(R.id.index_main_msbottom_window_exit);

        lsxx.setOnClickListener(this);
        updatePassword.setOnClickListener(this);
        about.setOnClickListener(this);
        exit.setOnClickListener(this);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(contentView);
        // Runs on every dismissal, whether it comes from onClick or from an outside tap. So
        // type_close is the event a set listener receives whenever the menu goes away.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(iMessageListener != null){
                    iMessageListener.onBtnSelected(IMessageType.type_close);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An id outside the four cases sends no item event, but the window is still dismissed
        // after the switch.
        switch (v.getId()){
            case R.id.index_main_msbottom_window_lsxx:
                if(iMessageListener != null) {
                    iMessageListener.onBtnSelected(IMessageType.type_lsxx);
                }
                break;
            //  点击更改密码
            case R.id.index_main_msbottom_window_tv_update_password:
                if(iMessageListener != null) {
                    iMessageListener.onBtnSelected(IMessageType.type_update_password);
                }
                break;
            //  点击关于我们
            case R.id.index_main_msbottom_window_tv_about:
                if(iMessageListener != null) {
                    iMessageListener.onBtnSelected(IMessageType.type_about);
                }
                break;
            //  点击退出系统
            case R.id.index_main_msbottom_window_exit:
                if(iMessageListener != null) {
                    iMessageListener.onBtnSelected(IMessageType.type_exit);
                }
                break;
        }
        // 关闭popuwindow
        this.dismiss();
    }

    public IMessageListener getiMessageListener() {
        return iMessageListener;
    }

    public void setiMessageListener(IMessageListener iMessageListener) {
        this.iMessageListener = iMessageListener;
    }
}
