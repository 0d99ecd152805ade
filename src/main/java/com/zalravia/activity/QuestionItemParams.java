/*
 * Integer codes 1 through 7 that name the seven subjects used as item ids by QuestionItemUtils.
 */
package com.zalravia.activity;

public class QuestionItemParams {
	public static final int QUESTION_SX = 1;
	public static final int QUESTION_YW = 2;
	public static final int QUESTION_YY = 3;
	public static final int QUESTION_SW = 4;
	public static final int QUESTION_HX = 5;
	public static final int QUESTION_WL = 6;
	public static final int QUESTION_DL = 7;
}
