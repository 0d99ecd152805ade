/*
 * Base for parsers that turn server reply text into a typed object. Subclasses implement parseJSON
 * and read fields through getString and getLong, which turn a missing or JSON-null key into null
 * and 0.
 */
package com.zalravia.web.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

/**
 * 解析基础类
 *
 * @param <T> 解析结果
 */
public abstract class BaseParser<T> {

	/**
	 * 把服务器返回的文本解析为对象
	 */
	public abstract T parseJSON(String json) throws JSONException;

	/**
	 * 取字符串值，键不存在或为 null 时返回 null
	 */
	protected String getString(JsonObject jsonObject, String key) {
		JsonElement element = jsonObject.get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// Gson's getAsString also reads numbers and booleans, so {"code":200} gives "200".
		return element.getAsString();
	}

	/**
	 * 取长整数值，键不存在或为 null 时返回 0
	 */
	protected long getLong(JsonObject jsonObject, String key) {
		JsonElement element = jsonObject.get(key);
		if (element == null || element.isJsonNull()) {
			return 0;
		}
		return element.getAsLong();
	}
}
