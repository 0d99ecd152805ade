/*
 * Holds the result of the diagnosis history parser; data is the list of ExamPaperInfo built from
 * one reply.
 */
package com.zalravia.web.gson.diagnoseHistory;

import com.zalravia.web.gson.BaseDataInfo;

import java.util.List;

/**
 * 诊断历史信息
 *
 */
public class DiagnoseHistoryInfo extends BaseDataInfo {

	private List<ExamPaperInfo> data;

	public List<ExamPaperInfo> getData() {
		return data;
	}

	public void setData(List<ExamPaperInfo> data) {
		this.data = data;
	}

}
