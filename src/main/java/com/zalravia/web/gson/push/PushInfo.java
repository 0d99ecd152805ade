/*
 * Result of parsing a push reply: a numeric code where 0 means success, optional alert text, and a
 * question number that stays 0 when absent.
 */
package com.zalravia.web.gson.push;

/**
 * 推送信息
 */
public class PushInfo {
	// 返回码，0 成功
	private int code;
	// 消息内容
	private String alert;
	// 问题编号
	private int qid;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}
}
