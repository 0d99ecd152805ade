/*
 * Base holder for a server reply's return code and message; subclasses add their own payload
 * fields next to them.
 */
package com.zalravia.web.gson;

/**
 * 返回数据基础类：返回码与提示信息
 */
public class BaseDataInfo {
	// 返回码
	private String mcode;
	// 提示信息
	private String message;

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
