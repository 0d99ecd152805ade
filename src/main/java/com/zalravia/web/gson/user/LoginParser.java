/*
 * Turns a login reply into UserInfo. Only code "200" is accepted; then userName, token, sid,
 * stageName and name are copied from the top level of the object.
 */
package com.zalravia.web.gson.user;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 登录解析
 */
public class LoginParser extends BaseParser<UserInfo> {

	/**
	 * code 为 "200" 时返回用户信息；空文本、无法解析或其他 code 返回 null。
	 */
	@Override
	public UserInfo parseJSON(String json) throws JSONException {
		UserInfo userInfo = null;
		if (json != null && !"".equals(json.trim())) {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject;
			try {
				jsonObject = parser.parse(json).getAsJsonObject();
			} catch (Exception ex) {
				Log.e("LoginParser", ex.getLocalizedMessage(), ex);
				// userInfo is still null here. Text that is not JSON, such as "<html>", returns
				// null, and so does an array such as [1], which fails in getAsJsonObject.
				return userInfo;
			}
			String code = this.getString(jsonObject, "code");
			// A failure code such as "400" gives null even when a token is present, and so does a
			// missing code.
			if ("200".equals(code)) {
				userInfo = new UserInfo();
				// Each field is read on its own, and an absent key leaves that field null.
				userInfo.setUserName(this.getString(jsonObject, "userName"));
				userInfo.setToken(this.getString(jsonObject, "token"));
				userInfo.setSid(this.getString(jsonObject, "sid"));
				userInfo.setStageName(this.getString(jsonObject, "stageName"));
				userInfo.setName(this.getString(jsonObject, "name"));
			}
		}
		return userInfo;
	}
}
