package com.zalravia.qiuruisi;

/**
 * 通用结果
 */
public class CommonResponse {
	// 结果标志，200 成功
	private String flag;

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
