/*
 * Plain holder for one diagnose history entry: paper id, subject name, start time, accuracy and
 * unit name. Every field is a string kept exactly as set, with no conversion or check, so time and
 * accuracy keep whatever format they arrive in.
 */
package com.zalravia.web.gson.diagnoseHistory;

/**
 * 一次诊断信息
 */
public class ExamPapersDataInfo {
	// 试卷编号
	private String paperId;
	// 学科名称
	private String subjectName;
	// 开始时间
	private String time;
	// 正确率
	private String accuracy;
	// 单元名称
	private String unitName;

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
}
