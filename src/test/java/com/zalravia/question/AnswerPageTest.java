/*
 * Checks the question page and its picture viewer for a fixed logged-in account. It covers an
 * answered question, a waiting one, and an empty server answer fed straight into the page's
 * handler. Voice playback is followed by capturing MediaPlayer instances as they are created.
 * Picture saving is followed through the toast's path, the decoded file and the media scanner's
 * saved paths. Native graphics mode gives decoded bitmaps their real sizes.
 */
package com.zalravia.question;

import static com.zalravia.question.Questions.column;
import static com.zalravia.question.Questions.page;
import static com.zalravia.question.Questions.shown;
import static com.zalravia.question.Questions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AnswerActivity;
import com.zalravia.activity.AnswerDetailPicActivity;
import com.zalravia.utils.FilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerPageTest {

	@Before
	public void setUp() {
		// Every test starts logged in as the same account.
		TestSupport.login("20230002", "123456");
	}

	// Title line, content, pictures, answers and follow-ups, state 4 buttons; a reply's voice downloads then
	// plays, each new play and leaving the page release the player before
	@Test
	public void answeredQuestionShowsAllAndPlaysVoice() {
		// The controller is kept so the page's lifecycle can be ended at the close.
		ActivityController<AnswerActivity> screen = Questions.pageScreen("4");
		AnswerActivity page = screen.get();
		assertEquals("[ 第一中学 初二 李华 ]\n古诗理解", text(page, R.id.answer_main_tv_title));
		assertEquals("“春风又绿江南岸”中“绿”字好在哪里？", text(page, R.id.answer_main_tv_content));
		assertEquals(1, ((GridView) page.findViewById(R.id.answer_main_gridview)).getAdapter().getCount());
		assertFalse(shown(page, R.id.answer_main_ll_voice_time));
		ListView replies = page.findViewById(R.id.answer_main_lv_mylistview);
		// Reply headings in order: an answer, the follow-up, then a second answer.
		assertEquals(Arrays.asList("解答内容：老师解答", "学生追问：追问", "解答内容：老师解答"),
				column(replies, R.id.answer_detail_main_adapter_item_tv_state));
		assertEquals("第二步是把式子两边同时变形，请对照图片再看一遍。", column(replies, R.id.answer_detail_main_adapter_item_tv_content).get(2));
		assertTrue(shown(page, R.id.answer_main_bottom_linearlayout));
		assertTrue(shown(page, R.id.common_top_main_tv_submit));
		assertFalse(shown(page, R.id.ll_complain_answer));

		File clip = new File(FilePathUtils.getDefaultDataPath(page), "answer.wav");
		// The voice file exists only after the page downloads it, so it is registered with a 3000
		// ms duration once it appears.
		TestSupport.waitUntil("the answer's voice download", clip::exists);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer[] player = new MediaPlayer[2];
		// Slot 0 takes the first player created and slot 1 every later one, so a third creation
		// would overwrite slot 1.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[player[0] == null ? 0 : 1] = p);
		// A fresh view for reply row 0 is built from the adapter, and its voice control starts
		// playback.
		View voice = replies.getAdapter().getView(0, null, replies).findViewById(R.id.answer_detail_main_adapter_item_tv_voice);
		voice.performClick();
		assertTrue(player[0].isPlaying());
		// The next two clicks end with a second player playing while the first has reached END.
		voice.performClick();
		voice.performClick();
		assertTrue(player[1].isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		// Destroying the page releases the player still in use.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[1]).getState());
	}

	// An answer "200" with an empty list leaves the page open and empty
	@Test
	public void emptyAnswerLeavesPageEmpty() throws Exception {
		AnswerActivity page = Questions.start(AnswerActivity.class, new Intent().putExtra("qid", "999"));
		// Reaches the private httpHandler to deliver a 200 response with an empty list without any
		// network call.
		Field field = AnswerActivity.class.getDeclaredField("httpHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(page);
		Message empty = handler.obtainMessage(200);
		Bundle data = new Bundle();
		data.putString("webContent", "{\"code\":\"200\",\"isComplaints\":\"0\",\"complaintContent\":\"\",\"list\":[]}");
		empty.setData(data);
		// handleMessage runs synchronously on the test thread, so the asserts below see its effect
		// at once.
		handler.handleMessage(empty);
		assertEquals("", text(page, R.id.answer_main_tv_title));
		assertFalse(page.isFinishing());
	}

	// A waiting question shows its own voice row and no understood / complain buttons
	@Test
	public void waitingQuestionHidesButtonsAndShowsVoice() {
		// Question 1 still waits. Its own voice row shows, the bottom buttons and top submit are
		// hidden, and the reply list is empty.
		AnswerActivity page = page("1");
		assertEquals("[ 第一中学 初二 李华 ]\n一元二次方程怎么解", text(page, R.id.answer_main_tv_title));
		assertTrue(shown(page, R.id.answer_main_ll_voice_time));
		assertFalse(shown(page, R.id.answer_main_bottom_linearlayout));
		assertFalse(shown(page, R.id.common_top_main_tv_submit));
		assertEquals(0, ((ListView) page.findViewById(R.id.answer_main_lv_mylistview)).getAdapter().getCount());
	}

	// A picture opens the viewer, which shows it and saves it under pic/, scanned into the gallery; a picture
	// that does not load is not reported saved
	@Test
	public void pictureViewerShowsAndSavesPicture() {
		AnswerActivity page = page("4");
		GridView grid = page.findViewById(R.id.answer_main_gridview);
		// Clicking grid position 0 must start the viewer with that picture's path.
		grid.performItemClick(null, 0, 0);
		Intent open = TestSupport.nextStarted(page);
		assertEquals(grid.getAdapter().getItem(0), open.getStringExtra("picPath"));
		AnswerDetailPicActivity viewer = TestSupport.follow(open);
		ImageView photo = viewer.findViewById(R.id.answer_detail_pic_main_img);
		// Waits until the shown bitmap is the 64-pixel-wide picture.
		TestSupport.waitUntil("the picture", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

		ShadowToast.reset();
		Questions.click(viewer, R.id.common_top_main_tv_submit);
		TestSupport.waitUntil("the save", () -> ShadowToast.getTextOfLatestToast() != null);
		// The saved path follows the prefix in the toast. It must lie under pic/, decode to 64 x
		// 48 and be handed to the media scanner.
		String saved = ShadowToast.getTextOfLatestToast().replace("图片保存到:", "");
		assertTrue(saved.contains("/pic/"));
		Bitmap file = BitmapFactory.decodeFile(saved);
		assertEquals(64, file.getWidth());
		assertEquals(48, file.getHeight());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));

		// Replaces the last path segment, so .../a/b.png becomes .../a/missing.png, a file the
		// viewer cannot load.
		String missing = open.getStringExtra("picPath").replaceAll("[^/]*$", "missing.png");
		AnswerDetailPicActivity none = TestSupport.follow(new Intent(page, AnswerDetailPicActivity.class).putExtra("picPath", missing));
		ShadowToast.reset();
		Questions.click(none, R.id.common_top_main_tv_submit);
		TestSupport.waitUntil("the failed save", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片保存失败请重试！", ShadowToast.getTextOfLatestToast());
	}
}
