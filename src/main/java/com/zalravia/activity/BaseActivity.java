/*
 * Base for the app's screens. onCreate removes the title bar, paints the window background, calls
 * loadViewLayout, findViewById and setListener in that order, and configures StatService; onResume
 * and onPause report to it. Subclasses start server requests with getDataFromServer, which queues
 * a BaseTask on the thread pool. The task runs a GET or a POST and posts the result to a
 * BaseHandler, which turns it into a StateType for the caller's DataCallback. onClick forwards
 * every click to onClickEvent, and the back key closes the screen with the right-slide animation.
 */
package com.zalravia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalravia.BuildConfig;
import com.zalravia.R;
import com.zalravia.utils.NetUtil;
import com.zalravia.utils.ThreadPoolManager;
import com.zalravia.vo.RequestVo;

/**
 * activity基础类，初始化context和threadPoolManager，提供了抽象方法，供其他activity调用 BaseActivity
 * 负责对线程池进行管理，将任务交给线程池去执行
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Every request from this activity goes through this manager's addTask, so the network call
	 * runs off the calling thread.
	 */
	private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
	protected TextView textShopCarNum;
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before initView, because a window feature must be requested before
		// setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏

		int color_bg = getResources().getColor(R.color.mm_bgcolor);
		getWindow().getDecorView().setBackgroundColor(color_bg);

		// The application context is kept rather than the activity, so holders of this field do
		// not keep the screen alive.
		context = getApplicationContext();
		initView();

		StatService.setSessionTimeOut(30);
		StatService.setDebugOn(BuildConfig.DEBUG);

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	/**
	 * 初始化那些view
	 */
	private void initView() {
		// Layout first, then view lookups, then listeners. findViewById needs the inflated layout,
		// and setListener uses the fields that findViewById assigns.
		loadViewLayout();
		findViewById();
		setListener();
	}

	/**
	 * 加载view的布局文件
	 */
	protected abstract void loadViewLayout();

	/**
	 * 查找界面view
	 */
	protected abstract void findViewById();

	/**
	 * 在这里设置监听器
	 */
	protected abstract void setListener();

	protected abstract void onClickEvent(View v);

	/**
	 * 处理一些业务逻辑和数据
	 */
	protected abstract void processLogic();

	/**
	 * 将线程放进线程池里面，执行任务
	 * 
	 * @param reqVo
	 *            请求对象RequestVo
	 * @param callBack
	 *            回调对象DataCallback
	 * @param mode
	 *            请求模式get还是post
	 */

	protected void getDataFromServer(RequestVo reqVo, DataCallback callBack, Boolean mode) {
		// The handler is created on the calling thread and binds to that thread's Looper, so
		// handleMessage, and with it the callback, runs there. That is the main thread when this
		// is called from a click handler.
		BaseHandler handler = new BaseHandler(this, callBack, reqVo);
		BaseTask taskThread = new BaseTask(this, reqVo, handler, mode);
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * 自定义的线程类，在这里实现数据的请求，以get或则post请求。
	 */
	class BaseTask implements Runnable {

		private Context context = null;
		private RequestVo reqVo = null;
		private Handler handler = null;
		private Boolean mode;

		public BaseTask(Context context, RequestVo reqVo, Handler handler, Boolean mode) {
			this.context = context;
			this.reqVo = reqVo;
			this.handler = handler;
			this.mode = mode;
		}

		@Override
		public void run() {
			Object obj = null;
			Message msg = new Message();
			if (NetUtil.hasNetwork(context)) {
				// mode true selects NetUtil.get and false selects NetUtil.post. Whatever the call
				// returns, including null, is sent with what = 1.
				if (mode) {
					obj = NetUtil.get(reqVo);
					msg.what = 1;
					msg.obj = obj;
					handler.sendMessage(msg); // 执行任务的时候将数据传递到handler，然后分发
				} else {
					obj = NetUtil.post(reqVo);
					msg.what = 1;
					msg.obj = obj;
					handler.sendMessage(msg); // 执行任务的时候将数据传递到handler，然后分发
				}
			} else {
				// With no network the request is never attempted; obj is still null and goes out
				// with what = 2.
				msg.what = 2;
				msg.obj = obj;
				handler.sendMessage(msg); // 执行任务的时候将数据传递到handler，然后分发
			}
		}

	}

	/**
	 * 自定义的handler 用于处理状态和回调接口
	 */
	class BaseHandler extends Handler {
		private Context context = null;
		private DataCallback callBack = null;
		private RequestVo reqVo = null;

		public BaseHandler(Context context, DataCallback callBack, RequestVo reqVo) {
			this.context = context;
			this.callBack = callBack;
			this.reqVo = reqVo;
		}

		@Override
		public void handleMessage(Message msg) {

			// Example: a POST that returns null arrives as what 1 with a null obj and is reported
			// as server_busy. A non-null object gives server_success, and what 2 gives net_failed.
			// Any other what value is ignored.
			if (msg.what == 1) {
				if (msg.obj == null) {
					callBack.processData(msg.obj, StateType.server_busy);
				} else {
					callBack.processData(msg.obj, StateType.server_success);
				}
			} else if (msg.what == 2) {
				callBack.processData(msg.obj, StateType.net_failed);
			}
		}

	}

	/**
	 * 数据交接的一个接口页
	 * 
	 * @param <T> 实体类
	 */
	public interface DataCallback<T> {
		/**
		 * BaseHandler holds the callback as a raw type, so the object passed in is whatever
		 * NetUtil returned, without a check against T.
		 */
		public void processData(T object, StateType state);
	}

	/**
	 * 设置状态码
	 * 
	 */
	enum StateType {
		server_busy, server_success, net_failed
	}

	/**
	 * 软键盘是否打开
	 * 
	 */
	protected boolean isSoftKeybordsOpen() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * 弹出键盘
	 * 
	 * @param focusView
	 */
	protected void openSoftKeybords(View focusView) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param focusView
	 */
	protected void closeSoftKeybords(View focusView) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
	}

	/**
	 * 左侧切换效果
	 */
	protected void leftTransition() {
		overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.activity_slide_left_exit);
	}

	/**
	 * 右侧切换效果
	 */
	protected void rightTransition() {
		overridePendingTransition(R.anim.activity_slide_right_enter, R.anim.activity_slide_right_exit);
	}

	/**
	 * 返回键转场动画
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back handling so it matches the top-bar return buttons, which also
		// call finish and then rightTransition.
		finish();
		rightTransition();
	}

}
