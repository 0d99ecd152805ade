/*
 * Holds state shared across the app. onCreate sets up the image loader and opens two private
 * preference files: "info_s" holds the session id and file server, and "info" holds the user name,
 * display name and token. The getters for these reread the preferences on each call, and the
 * setters write and commit, so values survive restarts while the fields only mirror the last
 * value. Holiday data sits in a third file opened lazily. User level, push info and the service
 * intent live only in memory.
 */
package com.zalravia.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalravia.web.gson.index.HolidayInfo;
import com.zalravia.web.gson.push.PushInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

public class UIApplication extends Application{

	/**
	 * Assigned in onCreate together with editorInfo, so the accessors backed by it fail if they
	 * run before then.
	 */
	private SharedPreferences sharedPreferencesInfo;
	private String userName;
	private String perName;
	private String userLevel;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editorInfo;
	private Intent intent;
	private SharedPreferences.Editor editorh;
	private SharedPreferences mSharedPreferencesh;
	private SharedPreferences mSharedPreferences;
	private String file_server;
	private NotificationManager notificationManager;
	
	/**
	 * Only a cached copy; getSid returns the stored value, defaulting to empty.
	 */
	private String sid = "";
	private PushInfo pushInfo;
	
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	public String getPerName() {
		perName = sharedPreferencesInfo.getString("perName", "");
		return perName;
	}
	public void setPerName(String perName) {
		editorInfo.putString("perName",perName);
		editorInfo.commit();
		this.perName = perName;
	}
	/**
	 * "0" stands for no stored token, both here and in getToken's default.
	 */
	private String token = "0";
	public String getToken() {
		token = sharedPreferencesInfo.getString("token", "0");
		return token;
	}
	public void setToken(String token) {
		editorInfo.putString("token",token);
		editorInfo.commit();
		this.token = token;
	}
	public String getUserName() {
		// Returns "0" when no user name has been stored.
		userName = sharedPreferencesInfo.getString("userName", "0");
		return userName;
	}
	public void setUserName(String userName) {
		editorInfo.putString("userName",userName);
		editorInfo.commit();
		this.userName = userName;
	}
	public HolidayInfo getHolidayInfo() {
		// Opened on first use, because onCreate does not set up the holiday file.
		if (mSharedPreferencesh == null) {
			mSharedPreferencesh = getSharedPreferences("isHoliday", MODE_PRIVATE);
		}
		boolean isoff =mSharedPreferencesh.getBoolean("isOff", false);
		String msg = mSharedPreferencesh.getString("msg", "");
		HolidayInfo isHoliday = new HolidayInfo();
		isHoliday.setOff(isoff);
		isHoliday.setMsg(msg);
		return isHoliday;
	}
	public void setHolidayInfo(HolidayInfo holidayInfo) {
		saveHolidayInfo(holidayInfo);
	}
	private void saveHolidayInfo(HolidayInfo holidayInfo) {
		
		mSharedPreferencesh = getSharedPreferences("isHoliday", MODE_PRIVATE);
		editorh = mSharedPreferencesh.edit();
		// A null argument clears the whole holiday file, so later reads give isOff false and an
		// empty message.
		if(holidayInfo != null){
			editorh.putBoolean("isOff",holidayInfo.isOff());
			editorh.putString("msg", holidayInfo.getMsg());
			editorh.commit();
		}else{
			editorh.clear().commit();
		}
	}
	/**
	 * Holds the intent of a started service so logout can stop it; null until set.
	 */
	public Intent getIntent() {
		return intent;
	}
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	public String getFile_server() {
		file_server = mSharedPreferences.getString("file_server", "0");
		return file_server;
	}

	public void setFile_server(String file_server) {
		editor.putString("file_server",file_server);
		editor.commit();
		this.file_server = file_server;
	}
	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	
	public PushInfo getPushInfo() {
		return pushInfo;
	}
	public void setPushInfo(PushInfo pushInfo) {
		this.pushInfo = pushInfo;
	}
	public String getSid() {
		sid = mSharedPreferences.getString("sid", "");
		return sid;
	}

	public void setSid(String sid) {
		editor.putString("sid",sid);
		editor.commit();
		this.sid = sid;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Sets a 2 MB LRU memory cache that keeps one size per image, and a 50 MB disc cache
		// capped at 100 files named by an MD5 of the URI. Tasks run LIFO, so the newest requests
		// load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				// 将保存的时候的URI名称用MD5 加密
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).build();
		// Silences the image loader's own log output.
		L.disableLogging();
		ImageLoader.getInstance().init(config);
		
		// The editors are created once here and reused by every setter; each setter's commit
		// writes to disk synchronously.
		mSharedPreferences = getSharedPreferences("info_s",MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		sharedPreferencesInfo = this.getSharedPreferences("info", MODE_PRIVATE);
		editorInfo = sharedPreferencesInfo.edit();
	}


	
	
}
