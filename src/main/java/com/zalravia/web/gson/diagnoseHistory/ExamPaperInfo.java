/*
 * One page of diagnose history: the total count kept as text, and the list of entries, each an
 * ExamPapersDataInfo.
 */
package com.zalravia.web.gson.diagnoseHistory;

import java.util.List;

/**
 * 诊断历史一页
 */
public class ExamPaperInfo {
	// 总数
	private String total;
	// 每次诊断信息
	private List<ExamPapersDataInfo> data;

	public void setTotal(String total) {
		this.total = total;
	}

	public List<ExamPapersDataInfo> getData() {
		return data;
	}

	public void setData(List<ExamPapersDataInfo> data) {
		this.data = data;
	}
}
