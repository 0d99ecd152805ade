/*
 * Container for leaderboard entries that RankParser fills. The list starts empty, so a new
 * instance never returns a null list.
 */
package com.zalravia.qiuruisi;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分榜集合对象
 */
public class ScoreRankList {
    // 排行列表
    private List<ScoreRankInfo> rankList = new ArrayList<ScoreRankInfo>();

    public List<ScoreRankInfo> getRankList() {
        return rankList;
    }

    public void setRankList(List<ScoreRankInfo> rankList) {
        this.rankList = rankList;
    }

}
