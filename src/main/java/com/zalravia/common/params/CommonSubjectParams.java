/*
 * Maps a subject name to an integer icon index. getSubjectIcon compares the name against seven
 * fixed subject names and returns the matching constant, and falls back to TJ (0) for anything
 * else.
 */
package com.zalravia.common.params;

public class CommonSubjectParams {
    // 学科图标
    public static final int TJ = 0;
    /**
     * getSubjectIcon never returns DFZ, DFWCYPJ or DDDF, and their values 1 to 3 are the same
     * numbers as YW, SX and YY.
     */
    public static final int DFZ = 1;
    public static final int SX = 2;  //数学 图标
    public static final int YW = 1;  //语文 图标
    public static final int DFWCYPJ = 2;
    public static final int DDDF = 3;
    public static final int YY = 3; //英语 图标
    public static final int HX = 4; //化学 图标
    public static final int SW = 5; //生物 图标
    public static final int DL = 6; //地理 图标
    public static final int WL = 7; //物理 图标

    /**
     * Exact, case-sensitive match, and a null name throws NullPointerException because equals is
     * called on it. Example: "物理" returns WL (7), while "" falls through to TJ (0).
     */
    public static int getSubjectIcon(String subjectName){
        if(subjectName.equals("语文"))
            return YW;
        else if(subjectName.equals("数学"))
            return SX;
        else if(subjectName.equals("英语"))
            return YY;
        else if(subjectName.equals("化学"))
            return HX;
        else if(subjectName.equals("生物"))
            return SW;
        else if(subjectName.equals("地理"))
            return DL;
        else if(subjectName.equals("物理"))
            return WL;
        else
            return TJ;
    }
}
