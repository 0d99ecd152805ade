/*
 * Wraps the list of PersonalScoreInfo records. The list starts empty rather than null, though
 * setScoreList can replace it with any list.
 */
package com.zalravia.qiuruisi;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人成绩集合对象
 */
public class PersonalScoreListBean {
    // 列表
    private List<PersonalScoreInfo> scoreList = new ArrayList<>();

    public List<PersonalScoreInfo> getScoreList() {
        return scoreList;
    }

    public void setScoreList(List<PersonalScoreInfo> scoreList) {
        this.scoreList = scoreList;
    }
}
