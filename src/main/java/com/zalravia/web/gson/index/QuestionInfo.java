/*
 * Holds one page of Question objects as a list, with nothing beyond getting and setting it.
 */
package com.zalravia.web.gson.index;

import com.zalravia.bean.Question;
import java.util.List;

/**
 * 问题列表信息
 */
public class QuestionInfo {
	// 一页问题
	private List<Question> question;

	public List<Question> getQuestion() {
		return question;
	}

	public void setQuestion(List<Question> question) {
		this.question = question;
	}
}
