/*
 * Holds the subject list that SubjectParser builds, with entries in the order the server sent
 * them.
 */
package com.zalravia.web.gson.subject;

import com.zalravia.bean.Subject;
import java.util.List;

/**
 * 学科列表信息
 */
public class SubjectInfo {
	// 学科
	private List<Subject> subject;

	public List<Subject> getSubject() {
		return subject;
	}

	public void setSubject(List<Subject> subject) {
		this.subject = subject;
	}
}
