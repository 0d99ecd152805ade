package com.zalravia.qiuruisi;

/**
 * 排行榜条目
 */
public class ScoreRankInfo {
	// 教育号
	private String id;
	// 姓名
	private String name;
	// 成绩
	private String score;
	// 地区
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
