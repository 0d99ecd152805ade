/*
 * Holds the three per-question score strings of one personal score record. PersonalScoreParser
 * fills them from each list item's questionOne, questionTwo and questionThree keys.
 */
package com.zalravia.qiuruisi;

/**
 * 个人成绩对象
 */
public class PersonalScoreInfo {
    // 成绩一
    private String ScoreQuestion1;
    // 成绩二
    private String ScoreQuestion2;
    // 成绩三
    private String ScoreQuestion3;

    /**
     * Scores stay exactly as the strings the parser read, with no numeric conversion.
     */
    public String getScoreQuestion1() {
        return ScoreQuestion1;
    }

    public void setScoreQuestion1(String scoreQuestion1) {
        ScoreQuestion1 = scoreQuestion1;
    }

    public String getScoreQuestion2() {
        return ScoreQuestion2;
    }

    public void setScoreQuestion2(String scoreQuestion2) {
        ScoreQuestion2 = scoreQuestion2;
    }

    public String getScoreQuestion3() {
        return ScoreQuestion3;
    }

    public void setScoreQuestion3(String scoreQuestion3) {
        ScoreQuestion3 = scoreQuestion3;
    }
}
