/*
 * Robolectric tests of the question list on IndexActivity. open signs a user in through
 * TestSupport, builds the activity and waits for the first load, and a later call replaces all
 * three fields. The helpers read the footer hint and one text column per row straight from the
 * list's adapter. Each load-more click, filter click or pull is followed by Questions.loaded,
 * because the list fills itself asynchronously.
 */
package com.zalravia.question;

import static com.zalravia.question.Questions.click;
import static com.zalravia.question.Questions.column;
import static com.zalravia.question.Questions.shown;
import static com.zalravia.question.Questions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AnswerActivity;
import com.zalravia.activity.IndexActivity;
import com.zalravia.custom.xlistview.XListView;
import com.zalravia.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest {

	private ActivityController<IndexActivity> screen;
	private IndexActivity list;
	private XListView rows;

	/**
	 * setup() brings the activity up to resumed, which starts the first page request, and loaded
	 * then blocks until that request ends.
	 */
	private void open(String user) {
		TestSupport.login(user, "123456");
		screen = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
		list = screen.get();
		rows = list.findViewById(R.id.index_main_lv_xlistview);
		Questions.loaded(rows);
	}

	/**
	 * The footer sits at the adapter's last position, and the adapter hands back the list's own
	 * footer view, so clicks made on it act on the live footer.
	 */
	private View footer() {
		return rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
	}

	private String footerText() {
		return ((TextView) footer().findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	private List<String> states() {
		return column(rows, R.id.index_main_adapter_item_tv_question_state);
	}

	private void filter(int id) {
		click(list, id);
		Questions.loaded(rows);
	}

	/**
	 * Sorts a copy in descending order as plain strings, so the check holds only when the time
	 * text sorts by time, as fixed-width year-first stamps do.
	 */
	private void assertNewestFirst(List<String> times) {
		List<String> sorted = new ArrayList<>(times);
		sorted.sort(Collections.reverseOrder());
		assertEquals(sorted, times);
	}

	// First page of 10 newest first; a row opens its own question (the header row shifts positions by one)
	@Test
	public void firstPageNewestFirstAndRowOpensItsQuestion() {
		open("20230002");
		List<String> times = column(rows, R.id.index_main_adapter_item_tv_question_time);
		assertEquals(10, times.size());
		assertNewestFirst(times);
		assertEquals("查看更多", footerText());
		String title = column(rows, R.id.index_main_adapter_item_tv_question_title).get(9);
		rows.performItemClick(null, 10, 10);
		AnswerActivity page = TestSupport.follow(TestSupport.nextStarted(list));
		TestSupport.waitUntil("the question page", () -> text(page, R.id.answer_main_tv_title).endsWith("\n" + title));
	}

	// Load more appends pages until an empty one says so, also after a question returns 101 (no reload);
	// pulling the header down reloads page 1
	@Test
	public void loadMoreUntilNoMoreThenPullToRefresh() {
		open("20230002");
		// The cap of five clicks means a list that never runs out ends the loop and fails the
		// assertion below instead of hanging the test.
		for (int i = 0; i < 5 && !"没有更多的数据".equals(footerText()); i++) {
			footer().findViewById(R.id.xlistview_footer_content).performClick();
			Questions.loaded(rows);
		}
		assertEquals("没有更多的数据", footerText());
		List<String> times = column(rows, R.id.index_main_adapter_item_tv_question_time);
		// Ten rows from page one plus at least two more show that at least one further page was
		// appended before the empty one.
		assertTrue(times.size() >= 12);
		assertNewestFirst(times);
		rows.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		// Pausing before the result is delivered and resuming after it mirrors a return from the
		// opened question, so the result handler and onResume run in device order.
		screen.pause();
		shadowOf(list).receiveResult(opened.intent, 101, new Intent());
		screen.resume();
		footer().findViewById(R.id.xlistview_footer_content).performClick();
		Questions.loaded(rows);
		assertEquals(times, column(rows, R.id.index_main_adapter_item_tv_question_time));

		// The touch goes down near the top, drags in 40-pixel steps to 400 and lifts, pulling the
		// header down by 390 pixels.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
		Questions.loaded(rows);
		// Exactly ten rows again means page one replaced the appended pages rather than being
		// added to them.
		assertEquals(10, states().size());
	}

	// Each filter keeps to its states; an empty list or a refused request shows the error panel
	@Test
	public void filtersKeepTheirStatesAndEmptyListShowsErrorPanel() {
		open("20230002");
		List<List<String>> allowed = Arrays.asList(Arrays.asList("待解答", "解答中"), Arrays.asList("已解答", "已追答"),
				Arrays.asList("已完成"));
		int[] ids = {R.id.txt_index_sift_no_answer, R.id.txt_index_sift_answer, R.id.txt_index_sift_finish};
		for (int i = 0; i < 3; i++) {
			filter(ids[i]);
			// This is checked first because containsAll on an empty list would pass for any
			// filter.
			assertFalse(states().isEmpty());
			assertTrue(states().toString(), allowed.get(i).containsAll(states()));
		}
		assertFalse(shown(list, R.id.index_main_ll_error));

		// The second user's list holds a single question in the first state, so the finished
		// filter returns nothing and the error panel takes the list's place.
		open("20230003");
		assertEquals(Arrays.asList("待解答"), states());
		filter(R.id.txt_index_sift_finish);
		assertTrue(shown(list, R.id.index_main_ll_error));
		assertFalse(shown(list, R.id.index_main_lv_xlistview));

		// Overwriting the stored token makes the next request fail, and clearing toasts first
		// means the latest toast comes from this filter.
		CommonUtils.addToSharedPreferences(list, "token", "expired");
		ShadowToast.reset();
		filter(R.id.txt_index_sift_no_answer);
		assertEquals("数据获取失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(list, R.id.index_main_ll_error));
	}
}
