/*
 * Walks the three spoken question screens end to end with a real-time recorder. Each test logs in
 * as its own account and opens a screen. It records too short and then long enough, and checks the
 * saved WAV by size. It then plays the WAV back and submits it once, after which another submit is
 * refused. Recording waits on the status label with wall-clock timeouts, and playback is checked
 * through the list that EventSupport.audioHost fills, so that setup runs before any screen opens.
 */
package com.zalravia.event;

import static com.zalravia.event.EventSupport.app;
import static com.zalravia.event.EventSupport.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.DialogReadingActivity;
import com.zalravia.activity.TopicSpeechActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpokenQuestionTest {

	/**
	 * Toast expected after a recording stopped before reaching the required length.
	 */
	private static final String SHORT = "录音无效，时长未达标";
	/**
	 * Toast expected when a submit is tried while an earlier answer still waits.
	 */
	private static final String PENDING = "上次提交的答案还未判分，请耐心等待";
	/**
	 * Shadows of every MediaPlayer created during the test, oldest first. last() and the index
	 * size - 2 rely on that order.
	 */
	private List<ShadowMediaPlayer> players;

	@Before
	public void mobileNetworkAndAudioHost() throws Exception {
		// A connected mobile network is reported before each test. submit() then expects a
		// confirmation dialog that states the upload size in MB.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		players = EventSupport.audioHost();
	}

	// Reading: under 22 s refused, replay, kept when leaving, submitted once, then refused while pending.
	@Test
	public void readingQuestion() throws Exception {
		TestSupport.login("20230105", "123456");
		Activity reading = question(R.id.btn_qiuruisi_question1);
		assertEquals(app().getString(R.string.reading_dialog_junior), text(reading, R.id.txt_qrs_question_content));
		// Stops once the status label reads the first text, within 5 s, and the SHORT toast must
		// follow.
		record(reading, "正在录音，时长未达标", 5);
		assertEquals(SHORT, ShadowToast.getTextOfLatestToast());
		// Playing before any accepted recording only toasts.
		click(reading, R.id.img_play, "您还没有回答问题");
		// Allows up to 40 s for the label to show the long-enough text, and stops right after it
		// appears.
		record(reading, "正在录音，时长达标", 40);
		assertEquals("录音结束，时长达标", text(reading, R.id.txt_qiuruisi_recording));
		File wav = EventSupport.recording();
		// Sizes assume 32000 audio bytes per second after the 44-byte header. So 44 + 21 * 32000 =
		// 672044 bytes means at least 21 s.
		assertTrue(wav.length() >= 44 + 21 * 32000);
		reading.findViewById(R.id.common_top_main_tv_return).performClick();
		assertTrue(reading.isFinishing());

		// Opens the reading screen directly with its question code to check that the recording
		// kept on leaving still plays.
		ActivityController<DialogReadingActivity> c = Robolectric.buildActivity(DialogReadingActivity.class,
				new Intent(app(), DialogReadingActivity.class).putExtra("enable", "0").putExtra("code", "rc3102105")).setup();
		reading = c.get();
		reading.findViewById(R.id.img_play).performClick();
		assertPlaying(DataSource.toDataSource(wav.getAbsolutePath()));
		// After two more clicks, the player before the newest one must be at END, so a new play
		// releases the previous player.
		reading.findViewById(R.id.img_play).performClick();
		reading.findViewById(R.id.img_play).performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
		// Tearing the screen down must release the newest player too.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, last().getState());

		reading = question(R.id.btn_qiuruisi_question1);
		reading.findViewById(R.id.img_play).performClick();
		assertPlaying(DataSource.toDataSource(wav.getAbsolutePath()));
		submit(reading);
		// The repeat submit is refused here and again on a freshly reopened screen.
		click(reading, R.id.btn_qiuruisi_submit, PENDING);
		reading.findViewById(R.id.common_top_main_tv_return).performClick();
		click(question(R.id.btn_qiuruisi_question1), R.id.btn_qiuruisi_submit, PENDING);
	}

	// Scene questions: numbered clips, 1-15 s recordings each with its own submit, submitted ones marked.
	@Test
	public void sceneQuestions() throws Exception {
		TestSupport.login("20230106", "123456");
		Activity scene = question(R.id.btn_qiuruisi_question2);
		assertEquals("1-15秒作答", text(scene, R.id.txt_qiuruisi_answer_time));
		// Selecting clip four updates the number label and shows its 4 s length.
		scene.findViewById(R.id.txt_qrs_question_number_four).performClick();
		assertEquals(app().getString(R.string.question_number_four), text(scene, R.id.txt_qrs_media_question_number));
		assertEquals("4秒", text(scene, R.id.txt_qrs_media_second_count));
		scene.findViewById(R.id.txt_qrs_question_number_two).performClick();
		scene.findViewById(R.id.img_qrs_play).performClick();
		// Clip two plays from its own raw resource.
		assertEquals(R.raw.senior_cir_b, last().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
		record(scene, "正在录音，时长未达标", 5);
		assertEquals(SHORT, ShadowToast.getTextOfLatestToast());
		click(scene, R.id.btn_qiuruisi_submit, "您还没有回答问题");
		// Waits up to 25 s, longer than the 15 s allowed, for the label's end text. The toast
		// checked next comes from the screen stopping on its own.
		record(scene, "录音结束，时长达标", 25);
		assertEquals("录音超时，自动停止", ShadowToast.getTextOfLatestToast());
		File wav = EventSupport.recording();
		// The file must hold between 14 and 17 s: 448044 <= length < 544044 bytes.
		assertTrue(wav.length() >= 44 + 14 * 32000 && wav.length() < 44 + 17 * 32000);
		scene.findViewById(R.id.img_play).performClick();
		assertPlaying(DataSource.toDataSource(wav.getAbsolutePath()));
		submit(scene);
		click(scene, R.id.btn_qiuruisi_submit, PENDING);
		// The submitted number gets the light orange shape, while number three, which has no
		// answer, is refused.
		assertEquals(R.drawable.shape_light_orange_btn, background(scene, R.id.txt_qrs_question_number_two));
		scene.findViewById(R.id.txt_qrs_question_number_three).performClick();
		click(scene, R.id.btn_qiuruisi_submit, "您还没有回答问题");
		scene.findViewById(R.id.common_top_main_tv_return).performClick();

		scene = question(R.id.btn_qiuruisi_question2);
		// After reopening, the answered number shows the orange shape and the unanswered one the
		// gray shape.
		assertEquals(R.drawable.shape_orange_btn, background(scene, R.id.txt_qrs_question_number_two));
		assertEquals(R.drawable.shape_gray_btn, background(scene, R.id.txt_qrs_question_number_three));
	}

	// Topic: its clip, under 10 s refused, submitted once.
	@Test
	public void topicQuestion() throws Exception {
		TestSupport.login("20230107", "123456");
		// Opened directly with its question code instead of through the main screen.
		Activity topic = TestSupport.follow(new Intent(app(), TopicSpeechActivity.class).putExtra("enable", "0").putExtra("code", "rc3102107"));
		assertEquals(app().getString(R.string.topic_junior), text(topic, R.id.txt_qrs_question_content));
		topic.findViewById(R.id.img_qrs_play).performClick();
		assertEquals(R.raw.junior_topic, last().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
		record(topic, "正在录音，时长未达标", 5);
		assertEquals(SHORT, ShadowToast.getTextOfLatestToast());
		click(topic, R.id.btn_qiuruisi_submit, "您还没有回答问题");
		record(topic, "正在录音，时长达标", 25);
		// 44 + 9 * 32000 = 288044 bytes, which is at least 9 s of audio.
		assertTrue(EventSupport.recording().length() >= 44 + 9 * 32000);
		submit(topic);
		click(topic, R.id.btn_qiuruisi_submit, PENDING);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		// Returns the drawable resource id the background was created from, so shapes are compared
		// as ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Newest player; throws if none was created.
	 */
	private ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private void assertPlaying(DataSource source) {
		assertEquals(source, last().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
	}

	/**
	 * Clears earlier toasts so the assertion sees only one shown by this click. If no toast
	 * appears, the value is null and the assertion fails.
	 */
	private static void click(Activity a, int id, String toast) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Half a second passes before start. The wait fails with an AssertionError if the label never
	 * reads until, and end is clicked as soon as it does.
	 */
	private static void record(Activity a, String until, int seconds) throws InterruptedException {
		Thread.sleep(500);
		a.findViewById(R.id.btn_start_answer).performClick();
		EventSupport.waitFor(until, seconds, () -> until.equals(text(a, R.id.txt_qiuruisi_recording)));
		a.findViewById(R.id.btn_end_answer).performClick();
	}

	/**
	 * Confirms the size dialog, whose message must match the MB pattern, then waits for any toast
	 * and requires the success text.
	 */
	private static void submit(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.btn_qiuruisi_submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().matches("本次的语音大小为[0-9.]+MB,建议在WIFI环境下提交"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil("the submission", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("答案提交成功", ShadowToast.getTextOfLatestToast());
	}
}
