/*
 * Exercises asking a question. It covers choosing a subject and attaching gallery and camera
 * pictures and a voice clip. It also covers the form's length and content checks, refused and
 * failed submits, the four-picture limit with confirmed deletion, and drafts kept per subject. The
 * voice clip comes from a real-time press on the record button. A small AMR file is then written
 * under the name the form holds in amrName. Results are checked on the index list and on the
 * question page.
 */
package com.zalravia.question;

import static com.zalravia.question.Questions.click;
import static com.zalravia.question.Questions.column;
import static com.zalravia.question.Questions.shown;
import static com.zalravia.question.Questions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AnswerActivity;
import com.zalravia.activity.IndexActivity;
import com.zalravia.activity.QuestionActivity;
import com.zalravia.activity.QuestionDetailsActivity;
import com.zalravia.custom.xlistview.XListView;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.FilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskQuestionTest {

	@Before
	public void setUp() {
		// External storage is reported mounted before login in each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.login("20230002", "123456");
	}

	/**
	 * Opens the subject grid and requires exactly seven subjects. It then clicks the given
	 * position and returns the form that click starts.
	 */
	private QuestionDetailsActivity subject(int position) {
		QuestionActivity screen = Questions.start(QuestionActivity.class, new Intent());
		GridView grid = screen.findViewById(R.id.question_main_gridview);
		TestSupport.waitUntil("the subjects", () -> grid.getAdapter().getCount() > 0);
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, position, position);
		return TestSupport.follow(TestSupport.nextStarted(screen));
	}

	/**
	 * Opens the form directly for a subject id and icon, without the grid.
	 */
	private static QuestionDetailsActivity form(String subjectId, int icon) {
		return Questions.start(QuestionDetailsActivity.class, new Intent().putExtra("subid", subjectId).putExtra("subIcon", icon));
	}

	private static int thumbnails(Activity form) {
		return ((LinearLayout) form.findViewById(R.id.question_details_image_layout)).getChildCount();
	}

	/**
	 * Holds the record button for ms of real time with a DOWN and an UP event, then waits 250 ms
	 * and idles the looper before closing the audio panel.
	 */
	private static String record(QuestionDetailsActivity form, long ms) throws Exception {
		click(form, R.id.question_details_audio);
		View button = form.findViewById(R.id.question_details_bt_voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
		click(form, R.id.question_details_iv_return);
		// The form's private amrName names the clip. A file with an AMR header line is written
		// under that name so the upload finds it, and the name is returned so clips can be
		// compared.
		Field name = QuestionDetailsActivity.class.getDeclaredField("amrName");
		name.setAccessible(true);
		Files.write(new File(FilePathUtils.getDefaultDataPath(form), name.get(form) + ".amr").toPath(), "#!AMR\n".getBytes());
		return (String) name.get(form);
	}

	/**
	 * Sets both fields, lets 1.1 s pass, clicks submit and idles the looper. Tests call it on the
	 * same form repeatedly.
	 */
	private static void submit(QuestionDetailsActivity form, String title, String content) throws InterruptedException {
		((EditText) form.findViewById(R.id.question_details_title)).setText(title);
		((EditText) form.findViewById(R.id.question_details_content)).setText(content);
		Thread.sleep(1100);
		click(form, R.id.common_top_main_tv_submit);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Subject grid, gallery and camera pictures and a voice clip; submit uploads each then creates a waiting question
	@Test
	public void askWithPicturesAndVoiceCreatesWaitingQuestion() throws Exception {
		QuestionDetailsActivity form = subject(1);
		assertEquals("新的提问", text(form, R.id.common_top_main_tv_return));
		assertEquals("数学", text(form, R.id.common_top_main_tv_subject_name));
		// Adds a 300 x 200 blue picture through the gallery.
		Questions.pick(form, 300, 200, Color.BLUE);
		click(form, R.id.question_details_camer);
		// The camera intent names its output file. A 200 x 300 green picture is written there
		// before the OK result arrives with no data.
		ShadowActivity.IntentForResult camera = Questions.forResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Questions.picture(new File(photo.getPath()), 200, 300, Color.GREEN);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, thumbnails(form));
		record(form, 1300);
		// A 1.3 s press shows as one whole second.
		assertEquals("1''", text(form, R.id.question_details_talk_timer));

		// The suffix is the current time modulo 100000, from 0 to 99999, so the title can be found
		// on the list.
		String title = "提问" + System.currentTimeMillis() % 100000;
		// Empty content passes here with pictures and a clip attached.
		submit(form, title, "");
		TestSupport.waitUntil("the form to close", form::isFinishing);
		assertEquals("问题提交成功，请等待老师解答", ShadowToast.getTextOfLatestToast());

		IndexActivity list = Questions.start(IndexActivity.class, new Intent());
		XListView rows = list.findViewById(R.id.index_main_lv_xlistview);
		TestSupport.waitUntil("the new question", () -> column(rows, R.id.index_main_adapter_item_tv_question_title).contains(title));
		// The newest question heads the list and waits for an answer.
		assertEquals(title, column(rows, R.id.index_main_adapter_item_tv_question_title).get(0));
		assertEquals("待解答", column(rows, R.id.index_main_adapter_item_tv_question_state).get(0));
		// The list position is the data row index plus one, so 1 opens the first row.
		rows.performItemClick(null, 1, 1);
		AnswerActivity page = TestSupport.follow(TestSupport.nextStarted(list));
		GridView pictures = page.findViewById(R.id.answer_main_gridview);
		TestSupport.waitUntil("the pictures", () -> pictures.getAdapter() != null);
		assertEquals(2, pictures.getAdapter().getCount());
		// Both pictures arrived, the camera one as a .jpg.
		assertTrue(((String) pictures.getAdapter().getItem(1)).endsWith(".jpg"));
		assertTrue(shown(page, R.id.answer_main_ll_voice_time));
		File data = new File(FilePathUtils.getDefaultDataPath(page));
		// Exactly one uploaded clip ends up in the data folder.
		TestSupport.waitUntil("the uploaded clip", () -> data.list((d, n) -> n.startsWith("upload") && n.endsWith(".amr")).length == 1);

		// After a successful submit, the same subject's form opens empty.
		QuestionDetailsActivity again = subject(1);
		assertEquals("", text(again, R.id.question_details_title));
		assertEquals(0, thumbnails(again));
	}

	// Title over 20, content over 2000 and empty content without a file are refused; 20 and 2000 pass
	@Test
	public void formRefusesLongTitleLongContentAndEmptyContent() throws Exception {
		QuestionDetailsActivity form = form("3", 3);
		// Each check reuses the form. A 21-character title is refused. With a 20-character title,
		// 2001 content characters are refused. Whitespace-only content counts as empty.
		submit(form, "题".repeat(21), "内容");
		assertEquals("标题内容超出20字，请重新输入！", ShadowToast.getTextOfLatestToast());
		submit(form, "题".repeat(20), "字".repeat(2001));
		assertEquals("问题内容超出2000字，请重新输入！", ShadowToast.getTextOfLatestToast());
		submit(form, "题", "   ");
		assertEquals("问题内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// Exactly 20 and 2000 characters are accepted and the form closes.
		submit(form, "题".repeat(20), "字".repeat(2000));
		TestSupport.waitUntil("the form to close", form::isFinishing);
		assertEquals("问题提交成功，请等待老师解答", ShadowToast.getTextOfLatestToast());
	}

	// With the session gone, the refused creation shows the server's message and a failed upload stops the sequence
	@Test
	public void refusedSubmitKeepsFormOpen() throws Exception {
		// Stores an expired token so the session is refused.
		CommonUtils.addToSharedPreferences(Questions.app(), "token", "expired");
		QuestionDetailsActivity form = form("2", 2);
		// Without files, the creation request itself is refused and its message is toasted.
		submit(form, "过期", "会话已失效");
		TestSupport.waitUntil("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// With a picture attached, the upload runs first and its failure ends the submit.
		Questions.pick(form, 120, 80, Color.BLUE);
		submit(form, "过期", "会话已失效");
		TestSupport.waitUntil("the failed upload", () -> "提交数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// The form stays open and its latest dialog is not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// A submit whose second upload failed, sent again, creates the question with each picture once
	@Test
	@SuppressWarnings("unchecked")
	public void submitAgainAfterFailedUploadSendsEachPictureOnce() throws Exception {
		QuestionDetailsActivity form = form("4", 4);
		Questions.pick(form, 120, 80, Color.BLUE);
		Questions.pick(form, 120, 80, Color.RED);
		// Reads the private picture path list and moves the second file aside, so its upload fails
		// after the first one.
		Field pictures = QuestionDetailsActivity.class.getDeclaredField("picLists");
		pictures.setAccessible(true);
		File second = new File(((List<String>) pictures.get(form)).get(1));
		File away = new File(second.getPath() + ".away");
		assertTrue(second.renameTo(away));
		String title = "重试" + System.currentTimeMillis() % 100000;
		submit(form, title, "两张图");
		TestSupport.waitUntil("the failed upload", () -> "提交数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// The file is restored and the same form is submitted again. The page must then show two
		// pictures, not three.
		assertTrue(away.renameTo(second));
		submit(form, title, "两张图");
		TestSupport.waitUntil("the form to close", form::isFinishing);

		IndexActivity list = Questions.start(IndexActivity.class, new Intent());
		XListView rows = list.findViewById(R.id.index_main_lv_xlistview);
		TestSupport.waitUntil("the new question", () -> column(rows, R.id.index_main_adapter_item_tv_question_title).contains(title));
		// 1 + index is the list position of that data row.
		rows.performItemClick(null, 1 + column(rows, R.id.index_main_adapter_item_tv_question_title).indexOf(title), 0);
		AnswerActivity page = TestSupport.follow(TestSupport.nextStarted(list));
		GridView grid = page.findViewById(R.id.answer_main_gridview);
		TestSupport.waitUntil("the pictures", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
	}

	// At most 4 pictures; a thumbnail goes only once the dialog is confirmed
	@Test
	public void atMostFourPicturesAndDeleteAfterDialog() throws Exception {
		QuestionDetailsActivity form = form("1", 1);
		for (int i = 0; i < 4; i++) {
			// Four distinct colours, with red values 0, 40, 80 and 120.
			Questions.pick(form, 120, 80, Color.rgb(40 * i, 0, 200));
		}
		assertEquals(4, thumbnails(form));
		// At four pictures, both the camera and gallery buttons toast the limit and start nothing
		// for a result.
		click(form, R.id.question_details_camer);
		assertEquals("最多只能添加4张图片", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(form, R.id.question_details_pic);
		assertEquals("最多只能添加4张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivityForResult());

		LinearLayout strip = form.findViewById(R.id.question_details_image_layout);
		strip.getChildAt(0).findViewById(R.id.question_details_linearlayout_item_del_iv).performClick();
		// Cancelling the delete dialog keeps all four.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, thumbnails(form));
		strip.getChildAt(0).findViewById(R.id.question_details_linearlayout_item_del_iv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要刪除", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog removes one thumbnail.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, thumbnails(form));
	}

	// A press under 1 s records nothing and keeps the clip before; leaving keeps the draft for that subject only
	@Test
	public void shortRecordingRefusedAndDraftKeptPerSubject() throws Exception {
		QuestionDetailsActivity form = form("5", 4);
		// A zero-length press is refused with a custom-view toast. The " |" pieces are removed
		// from the text TestSupport.texts returns before comparing.
		record(form, 0);
		assertEquals("时间太短", TestSupport.texts(ShadowToast.getLatestToast().getView()).replace(" |", ""));
		assertFalse(shown(form, R.id.question_details_talk_progress));
		Questions.pick(form, 120, 80, Color.RED);
		String kept = record(form, 1300);
		// A 300 ms press returns the same clip name, so the short press kept the earlier clip.
		assertEquals(kept, record(form, 300));
		((EditText) form.findViewById(R.id.question_details_title)).setText("草稿");
		// Leaving with back keeps the title, picture and clip as a draft for subject 5.
		form.onBackPressed();

		QuestionDetailsActivity back = form("5", 4);
		assertEquals("草稿", text(back, R.id.question_details_title));
		assertEquals(1, thumbnails(back));
		assertEquals("1''", text(back, R.id.question_details_talk_timer));
		assertTrue(shown(back, R.id.question_details_talk_progress));
		// Subject 6 opens with none of that draft.
		QuestionDetailsActivity other = form("6", 5);
		assertEquals("", text(other, R.id.question_details_title));
		assertEquals(0, thumbnails(other));
		assertFalse(shown(other, R.id.question_details_talk_progress));
	}
}
