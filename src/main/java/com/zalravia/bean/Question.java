package com.zalravia.bean;

import java.util.ArrayList;

/**
 * 问题
 */
public class Question {
	// 问题编号
	private String questionId;
	// 标题
	private String title;
	// 学科编号
	private String subjectId;
	// 学科名称
	private String subjectName;
	// 内容
	private String content;
	// 提问时间
	private String dataTime;
	// 状态名称
	private String statusName;
	// 评价星级
	private String evaluationStars;
	// 学校
	private String schoolName;
	// 年级
	private String gradeName;
	// 学生姓名
	private String stuName;
	// 问题状态 1-5
	private String questionSate;
	// 是否申诉，0 未申诉
	private String isComplaints;
	// 申诉内容
	private String complaintContent;
	// 图片地址
	private ArrayList<String> images_src;
	// 录音地址
	private String audios_src;
	// 解答与追问
	private ArrayList<Reply> replies;

	/**
	 * 问题编号的整数形式，编号为空时为 null
	 */
	public Integer getId() {
		return questionId == null ? null : Integer.valueOf(questionId.trim());
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getEvaluationStars() {
		return evaluationStars;
	}

	public void setEvaluationStars(String evaluationStars) {
		this.evaluationStars = evaluationStars;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getQuestionSate() {
		return questionSate;
	}

	public void setQuestionSate(String questionSate) {
		this.questionSate = questionSate;
	}

	public String getIsComplaints() {
		return isComplaints;
	}

	public void setIsComplaints(String isComplaints) {
		this.isComplaints = isComplaints;
	}

	public String getComplaintContent() {
		return complaintContent;
	}

	public void setComplaintContent(String complaintContent) {
		this.complaintContent = complaintContent;
	}

	public ArrayList<String> getImages_src() {
		return images_src;
	}

	public void setImages_src(ArrayList<String> images_src) {
		this.images_src = images_src;
	}

	public String getAudios_src() {
		return audios_src;
	}

	public void setAudios_src(String audios_src) {
		this.audios_src = audios_src;
	}

	public void setReplies(ArrayList<Reply> replies) {
		this.replies = replies;
	}
}
