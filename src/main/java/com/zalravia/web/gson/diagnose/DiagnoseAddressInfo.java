/*
 * Reply that carries the diagnose page address in data, on top of the inherited code and message.
 */
package com.zalravia.web.gson.diagnose;

import com.zalravia.web.gson.BaseDataInfo;

/**
 * 诊断地址信息
 */
public class DiagnoseAddressInfo extends BaseDataInfo {
	// 诊断页地址
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
