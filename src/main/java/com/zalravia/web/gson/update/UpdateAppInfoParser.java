/*
 * Builds UpdateAppInfo from an update check reply. Unlike the login and subject parsers, it
 * ignores code and decides by whether update is present. A reply such as
 * {"code":"404","message":...} with no update field therefore gives null.
 */
package com.zalravia.web.gson.update;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 版本更新解析
 */
public class UpdateAppInfoParser extends BaseParser<UpdateAppInfo> {

	/**
	 * 有 update 时返回更新信息（update、message、updateUrl）；空文本、无法解析或缺少 update 返回 null。
	 */
	@Override
	public UpdateAppInfo parseJSON(String json) throws JSONException {
		UpdateAppInfo updateAppInfo = null;
		if (json != null && !"".equals(json.trim())) {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject;
			try {
				jsonObject = parser.parse(json).getAsJsonObject();
			} catch (Exception ex) {
				Log.e("UpdateAppInfoParser", ex.getLocalizedMessage(), ex);
				// updateAppInfo is still null, so bad text such as "{oops" returns null.
				return updateAppInfo;
			}
			String update = this.getString(jsonObject, "update");
			// Any update value counts, "0" included; message and updateUrl may be null.
			if (update != null) {
				updateAppInfo = new UpdateAppInfo();
				updateAppInfo.setUpdate(update);
				updateAppInfo.setMessage(this.getString(jsonObject, "message"));
				updateAppInfo.setUpdateUrl(this.getString(jsonObject, "updateUrl"));
			}
		}
		return updateAppInfo;
	}
}
