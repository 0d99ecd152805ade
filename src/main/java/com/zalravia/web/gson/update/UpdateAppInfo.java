/*
 * Update check reply. update is "0" when up to date, "1" when an update is available and "2" when
 * one is required. updateUrl locates the package, and the inherited message holds the prompt.
 */
package com.zalravia.web.gson.update;

import com.zalravia.web.gson.BaseDataInfo;

/**
 * 版本更新信息，提示文字在 message
 */
public class UpdateAppInfo extends BaseDataInfo {
	// 0 最新，1 可更新，2 须更新
	private String update;
	// 安装包地址
	private String updateUrl;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
