/*
 * Follows the reactions to answered questions. A follow-up returns the question to waiting, and a
 * complaint then shows on the page. Three rating screens have results that appear on the filtered
 * index list. Every test logs in as the same account and works on its own question. rowOf finds a
 * title's data row after a filter is applied, and callers add 1 to that index when asking the
 * adapter for the row view.
 */
package com.zalravia.question;

import static com.zalravia.question.Questions.click;
import static com.zalravia.question.Questions.column;
import static com.zalravia.question.Questions.page;
import static com.zalravia.question.Questions.shown;
import static com.zalravia.question.Questions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AnswerActivity;
import com.zalravia.activity.ComplainActivity;
import com.zalravia.activity.EvaluateActivity;
import com.zalravia.activity.EvaluateMainActivity;
import com.zalravia.activity.IndexActivity;
import com.zalravia.activity.QuestionDetailsActivity;
import com.zalravia.custom.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		TestSupport.login("20230002", "123456");
	}

	/**
	 * Waits for the list, applies the filter and waits again. It returns the 0-based index of
	 * title among the shown titles and fails if the title is absent.
	 */
	private static int rowOf(IndexActivity list, int filter, String title) {
		XListView rows = list.findViewById(R.id.index_main_lv_xlistview);
		Questions.loaded(rows);
		click(list, filter);
		Questions.loaded(rows);
		List<String> titles = column(rows, R.id.index_main_adapter_item_tv_question_title);
		assertTrue(titles.contains(title));
		return titles.indexOf(title);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	// "Not understood" opens the follow-up form; its submit adds the follow-up and the question waits again
	@Test
	public void followUpMakesQuestionWaitAgain() {
		AnswerActivity page = page("7");
		// The not-understood button opens the question form in follow-up mode for the same
		// subject.
		click(page, R.id.answer_main_tv_no_know);
		QuestionDetailsActivity form = TestSupport.follow(TestSupport.nextStarted(page));
		assertEquals("继续追问", text(form, R.id.common_top_main_tv_return));
		assertEquals("地理", text(form, R.id.common_top_main_tv_subject_name));
		type(form, R.id.question_details_title, "再问一次");
		type(form, R.id.question_details_content, "坡度和等高线间距是什么关系？");
		click(form, R.id.common_top_main_tv_submit);
		TestSupport.waitUntil("the form to close", form::isFinishing);
		assertEquals("追问提交成功，请等待老师解答", ShadowToast.getTextOfLatestToast());

		// On reopening, the last heading is the follow-up with its title, and the bottom buttons
		// are hidden.
		AnswerActivity again = page("7");
		ListView replies = again.findViewById(R.id.answer_main_lv_mylistview);
		List<String> heads = column(replies, R.id.answer_detail_main_adapter_item_tv_state);
		assertEquals("学生追问：再问一次", heads.get(heads.size() - 1));
		assertFalse(shown(again, R.id.answer_main_bottom_linearlayout));
		IndexActivity list = Questions.start(IndexActivity.class, new Intent());
		// The no-answer filter lists the question as waiting again.
		int row = rowOf(list, R.id.txt_index_sift_no_answer, "等高线");
		assertEquals("待解答", column(list.findViewById(R.id.index_main_lv_xlistview), R.id.index_main_adapter_item_tv_question_state).get(row));
	}

	// An empty complaint is refused; a sent one shows on the question page
	@Test
	public void complaintShowsOnPageOnceMade() {
		AnswerActivity page = page("11");
		// No complaint area shows before a complaint is made.
		assertFalse(shown(page, R.id.ll_complain_answer));
		click(page, R.id.common_top_main_tv_submit);
		ComplainActivity complain = TestSupport.follow(TestSupport.nextStarted(page));
		// An empty complaint is refused and the screen stays.
		click(complain, R.id.common_top_main_tv_submit);
		assertEquals("请输入完整信息！", ShadowToast.getTextOfLatestToast());
		type(complain, R.id.complain_details_title, "解答有误");
		type(complain, R.id.complain_details_content, "第一象限判断错了");
		click(complain, R.id.common_top_main_tv_submit);
		TestSupport.waitUntil("the complaint to close", complain::isFinishing);
		assertEquals("成功！", ShadowToast.getTextOfLatestToast());

		AnswerActivity again = page("11");
		// After reopening, the complaint area shows the sent content.
		assertTrue(shown(again, R.id.ll_complain_answer));
		assertEquals("第一象限判断错了", text(again, R.id.answer_complain_tv_content));
	}

	// "Understood" opens the rating; empty content is refused; the thumb is sent and the list shows it finished
	@Test
	public void ratingWithThumbFinishesQuestion() {
		AnswerActivity page = page("3");
		// The understood button opens the rating screen and finishes the question page.
		click(page, R.id.answer_main_tv_know);
		EvaluateMainActivity rate = TestSupport.follow(TestSupport.nextStarted(page));
		assertTrue(page.isFinishing());
		click(rate, R.id.common_top_main_tv_submit);
		assertEquals("请输入完整信息！", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.evaluate_ratingBar)).setRating(2);
		click(rate, R.id.evaluate_thumb);
		type(rate, R.id.evaluate_details_content, "讲得很清楚");
		click(rate, R.id.common_top_main_tv_submit);
		TestSupport.waitUntil("the rating to close", rate::isFinishing);
		assertEquals("成功！", ShadowToast.getTextOfLatestToast());

		IndexActivity list = Questions.start(IndexActivity.class, new Intent());
		int row = rowOf(list, R.id.txt_index_sift_finish, "现在完成时");
		XListView rows = list.findViewById(R.id.index_main_lv_xlistview);
		View item = rows.getAdapter().getView(row + 1, null, rows);
		// row + 1 is the adapter position of that data row.
		assertEquals(5f, ((RatingBar) item.findViewById(R.id.index_ratingBar)).getRating(), 0);
		assertEquals(R.drawable.course_content_redgood, shadowOf(item.findViewById(R.id.index_adapter_thumb).getBackground()).getCreatedFromResId());
	}

	// The stars of the rating bar are sent when the thumb is left as it is
	@Test
	public void ratingSendsTheBarsStars() {
		// Opened directly with a string qid, and the thumb is left untouched.
		EvaluateMainActivity rate = Questions.start(EvaluateMainActivity.class, new Intent().putExtra("qid", "12"));
		((RatingBar) rate.findViewById(R.id.evaluate_ratingBar)).setRating(3);
		type(rate, R.id.evaluate_details_content, "开头还可以再改");
		click(rate, R.id.common_top_main_tv_submit);
		TestSupport.waitUntil("the rating to close", rate::isFinishing);

		IndexActivity list = Questions.start(IndexActivity.class, new Intent());
		int row = rowOf(list, R.id.txt_index_sift_finish, "作文开头");
		XListView rows = list.findViewById(R.id.index_main_lv_xlistview);
		// The list shows the bar's 3 stars.
		assertEquals(3f, ((RatingBar) rows.getAdapter().getView(row + 1, null, rows).findViewById(R.id.index_ratingBar)).getRating(), 0);
	}

	// The level rating of an unknown question fails; a known one is sent and the question is finished
	@Test
	public void ratingByLevelFinishesQuestion() {
		// Here qid is an int extra. 999 yields the failure toast and the screen stays open.
		EvaluateActivity unknown = Questions.start(EvaluateActivity.class, new Intent().putExtra("qid", 999));
		click(unknown, R.id.evaluate_main_tv_submit);
		TestSupport.waitUntil("the failure", () -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());

		EvaluateActivity rate = Questions.start(EvaluateActivity.class, new Intent().putExtra("qid", 6));
		// Picks a level before typing the comment.
		click(rate, R.id.evaluate_main_rb_fine);
		type(rate, R.id.evaluate_main_et_input, "基本听懂了");
		click(rate, R.id.evaluate_main_tv_submit);
		TestSupport.waitUntil("the rating to close", rate::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// rowOf fails unless the question now appears under the finished filter.
		rowOf(Questions.start(IndexActivity.class, new Intent()), R.id.txt_index_sift_finish, "细胞结构");
	}
}
