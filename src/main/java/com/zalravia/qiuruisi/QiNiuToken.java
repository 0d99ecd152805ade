package com.zalravia.qiuruisi;

/**
 * 七牛上传令牌
 */
public class QiNiuToken {
	// 上传令牌
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
