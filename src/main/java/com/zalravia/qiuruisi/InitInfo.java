package com.zalravia.qiuruisi;

/**
 * 活动初始化信息
 */
public class InitInfo {
	// 服务器时间（毫秒）
	private long sysDate;
	// 第一题开放时间
	private long oneDate;
	// 第二题开放时间
	private long twoDate;
	// 第三题开放时间
	private long threeDate;
	// 第一题是否待评分
	private String questionOne;
	// 第二题各小题是否待评分，逗号分隔
	private String questionTwo;
	// 第三题是否待评分
	private String questionThree;
	// 用户提交码
	private String returnCodes;
	// 第一题提交百分比
	private String progress1;
	// 第二题提交百分比
	private String progress2;
	// 第三题提交百分比
	private String progress3;

	public long getSysDate() {
		return sysDate;
	}

	public void setSysDate(long sysDate) {
		this.sysDate = sysDate;
	}

	public long getOneDate() {
		return oneDate;
	}

	public void setOneDate(long oneDate) {
		this.oneDate = oneDate;
	}

	public long getTwoDate() {
		return twoDate;
	}

	public void setTwoDate(long twoDate) {
		this.twoDate = twoDate;
	}

	public long getThreeDate() {
		return threeDate;
	}

	public void setThreeDate(long threeDate) {
		this.threeDate = threeDate;
	}

	public String getQuestionOne() {
		return questionOne;
	}

	public void setQuestionOne(String questionOne) {
		this.questionOne = questionOne;
	}

	public String getQuestionTwo() {
		return questionTwo;
	}

	public void setQuestionTwo(String questionTwo) {
		this.questionTwo = questionTwo;
	}

	public String getQuestionThree() {
		return questionThree;
	}

	public void setQuestionThree(String questionThree) {
		this.questionThree = questionThree;
	}

	public String getReturnCodes() {
		return returnCodes;
	}

	public void setReturnCodes(String returnCodes) {
		this.returnCodes = returnCodes;
	}

	public String getProgress1() {
		return progress1;
	}

	public void setProgress1(String progress1) {
		this.progress1 = progress1;
	}

	public String getProgress2() {
		return progress2;
	}

	public void setProgress2(String progress2) {
		this.progress2 = progress2;
	}

	public String getProgress3() {
		return progress3;
	}

	public void setProgress3(String progress3) {
		this.progress3 = progress3;
	}
}
