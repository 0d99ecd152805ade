package com.zalravia.bean;

import java.util.ArrayList;

/**
 * 解答或追问
 */
public class Reply {
	// 内容
	private String content;
	// 标题
	private String title;
	// 帖主：1 老师，2 学生
	private String participant;
	// 图片地址
	private ArrayList<String> images_src;
	// 录音地址
	private String audios_src;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParticipant() {
		return participant;
	}

	public void setParticipant(String participant) {
		this.participant = participant;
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
}
