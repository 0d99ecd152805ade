/*
 * Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpCompletionHandler (Qiniu's cloud
 * storage cannot be had here): called on the main thread when an upload has finished.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
