/*
 * Holds one request: an int requestUrl, string parameters, the context, the parser for the reply
 * and a server type.
 */
package com.zalravia.vo;

import android.content.Context;

import com.zalravia.web.gson.BaseParser;

import java.util.HashMap;

public class RequestVo {
	public int requestUrl;

	public HashMap<String, String> requestDataMap;

	public Context context;

	public BaseParser<?> jsonParser;

	// 请求服务器类别，默认0
	public int hostType = 0;
}
