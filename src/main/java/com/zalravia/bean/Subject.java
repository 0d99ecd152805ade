package com.zalravia.bean;

/**
 * 学科
 */
public class Subject {
	// 学科编号
	private String subjectId;
	// 学科名称
	private String name;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
