/*
 * Holds what a successful login returns: user name, token, sid, stage name and name, all as
 * strings. LoginParser fills every field and leaves null for any key the reply lacks; nothing here
 * checks or converts values.
 */
package com.zalravia.web.gson.user;

/**
 * 登录用户信息
 */
public class UserInfo {
	// 用户名
	private String userName;
	// 令牌
	private String token;
	// 学生编号
	private String sid;
	// 学段
	private String stageName;
	// 姓名
	private String name;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
