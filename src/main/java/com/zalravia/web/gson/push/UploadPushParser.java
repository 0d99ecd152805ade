/*
 * Parses a push registration or push message reply into PushInfo. The code string is trimmed and
 * read as an int; alert and qid are read whenever they are present.
 */
package com.zalravia.web.gson.push;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravia.web.gson.BaseParser;

import org.json.JSONException;

/**
 * 推送注册与推送消息解析
 */
public class UploadPushParser extends BaseParser<PushInfo> {

	/**
	 * 有 code 时返回推送信息（code；有消息时还有 alert、qid），由调用者判断 code 是否为 0；
	 * 空文本、无法解析或缺少 code 返回 null。
	 */
	@Override
	public PushInfo parseJSON(String json) throws JSONException {
		PushInfo pushInfo = null;
		if (json != null && !"".equals(json.trim())) {
			JsonParser parser = new JsonParser();
			try {
				JsonObject jsonObject = parser.parse(json).getAsJsonObject();
				String code = this.getString(jsonObject, "code");
				// Without code the result is null, even if alert and qid are present.
				if (code != null) {
					pushInfo = new PushInfo();
					// Integer.parseInt throws on text such as "ok"; the catch below turns
					// {"code":"ok"} into null.
					pushInfo.setCode(Integer.parseInt(code.trim()));
					pushInfo.setAlert(this.getString(jsonObject, "alert"));
					// A qid of "7" reads as 7, and a missing one as 0. A non-numeric qid throws,
					// so the whole reply gives null.
					pushInfo.setQid((int) this.getLong(jsonObject, "qid"));
				}
			} catch (Exception ex) {
				Log.e("UploadPushParser", ex.getLocalizedMessage(), ex);
				return null;
			}
		}
		return pushInfo;
	}
}
