/*
 * Builds a fixed catalogue of seven subject tiles for the question grid. Each QuestionItemInfo
 * pairs a QuestionItemParams code with the normal and pressed drawables for that subject. The
 * entries are added in code order 1 through 7: sx, yw, yy, sw, hx, wl, dl. Only id and the two
 * backgrounds are set, so itemPic and itemName stay at 0.
 */
package com.zalravia.activity;

import com.zalravia.R;

import java.util.ArrayList;

public class QuestionItemUtils {
	/**
	 * Builds a new list on every call, so a caller can reorder or trim its copy without affecting
	 * later calls.
	 */
	public static ArrayList<QuestionItemInfo> getQuestionItemInfos() {
		ArrayList<QuestionItemInfo> list = new ArrayList<QuestionItemInfo>();
		// Each block follows the same steps: set the subject code, set the two drawables, then
		// append the entry, so the list index is the code minus one.
		QuestionItemInfo settingItemInfo1 = new QuestionItemInfo();
		settingItemInfo1.setItemId(QuestionItemParams.QUESTION_SX);
		settingItemInfo1.setItembgNromal(R.drawable.question_sx_nromal);
		settingItemInfo1.setItembgPress(R.drawable.question_sx_press);
		list.add(settingItemInfo1);

		QuestionItemInfo settingItemInfo2 = new QuestionItemInfo();
		settingItemInfo2.setItemId(QuestionItemParams.QUESTION_YW);
		settingItemInfo2.setItembgNromal(R.drawable.question_yw_nromal);
		settingItemInfo2.setItembgPress(R.drawable.question_yw_press);
		list.add(settingItemInfo2);

		QuestionItemInfo settingItemInfo3 = new QuestionItemInfo();
		settingItemInfo3.setItemId(QuestionItemParams.QUESTION_YY);
		settingItemInfo3.setItembgNromal(R.drawable.question_yy_nromal);
		settingItemInfo3.setItembgPress(R.drawable.question_yy_press);
		list.add(settingItemInfo3);

		QuestionItemInfo settingItemInfo4 = new QuestionItemInfo();
		settingItemInfo4.setItemId(QuestionItemParams.QUESTION_SW);
		settingItemInfo4.setItembgNromal(R.drawable.question_sw_nromal);
		settingItemInfo4.setItembgPress(R.drawable.question_sw_press);
		list.add(settingItemInfo4);

		QuestionItemInfo settingItemInfo5 = new QuestionItemInfo();
		settingItemInfo5.setItemId(QuestionItemParams.QUESTION_HX);
		settingItemInfo5.setItembgNromal(R.drawable.question_hx_nromal);
		settingItemInfo5.setItembgPress(R.drawable.question_hx_press);
		list.add(settingItemInfo5);

		QuestionItemInfo settingItemInfo6 = new QuestionItemInfo();
		settingItemInfo6.setItemId(QuestionItemParams.QUESTION_WL);
		settingItemInfo6.setItembgNromal(R.drawable.question_wl_nromal);
		settingItemInfo6.setItembgPress(R.drawable.question_wl_press);
		list.add(settingItemInfo6);

		QuestionItemInfo settingItemInfo7 = new QuestionItemInfo();
		settingItemInfo7.setItemId(QuestionItemParams.QUESTION_DL);
		settingItemInfo7.setItembgNromal(R.drawable.question_dl_nromal);
		settingItemInfo7.setItembgPress(R.drawable.question_dl_press);
		list.add(settingItemInfo7);
		// Always returns exactly seven entries; nothing here filters by user or data.
		return list;
	}
}
