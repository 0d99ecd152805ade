/*
 * Robolectric tests of the event screens, run against the stub server: the event web page, the
 * main event screen, the raffle page and the event parsers. The web page test checks the loaded
 * address and the WebViewClient's link handling, then calls the page's "api" JavaScript interface
 * through reflection. The main screen test uses an ActivityController so it can pause and resume.
 * It reads progress bars, question buttons and a paged ranking XListView whose footer loads more
 * rows. It also reads the personal score list. The parser test feeds every event parser the same
 * bad answers and expects null from each.
 */
package com.zalravia.event;

import static com.zalravia.event.EventSupport.app;
import static com.zalravia.event.EventSupport.rows;
import static com.zalravia.event.EventSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.CircumstanceActivity;
import com.zalravia.activity.DialogReadingActivity;
import com.zalravia.activity.QiuruisiActivity;
import com.zalravia.activity.QiuruisiMainActivity;
import com.zalravia.activity.QrsHtmlActivity;
import com.zalravia.qiuruisi.InitParser;
import com.zalravia.qiuruisi.PersonalScoreParser;
import com.zalravia.qiuruisi.QiNiuParser;
import com.zalravia.qiuruisi.QiuruisiSubmitParser;
import com.zalravia.qiuruisi.RankParser;
import com.zalravia.utils.CommonUtils;
import com.zalravia.web.gson.BaseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventScreenTest {

	// The home screen's event button loads the event page for the user; its api.addActivity opens the event screen.
	@Test
	public void eventPageOpensTheEventScreen() throws Exception {
		Activity home = TestSupport.login("20230108", "123456");
		home.findViewById(R.id.select_qiuruisi_button).performClick();
		Activity html = TestSupport.follow(TestSupport.nextStarted(home));
		assertTrue(html instanceof QrsHtmlActivity);
		WebView web = html.findViewById(R.id.qiuruisi_main_webview);
		// The expected address adds the user id, name, saved token, platform and installed version
		// name to the qrs_html resource.
		String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		String url = app().getString(R.string.qrs_html) + "userId=3103108&userName=20230108&token="
				+ CommonUtils.getValueOfSharedPreferences(app(), "token", "") + "&type=android&version=" + version;
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An outside link is taken over: the WebView keeps its address and the link opens with
		// ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		Intent outside = TestSupport.nextStarted(html);
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.com/news", outside.getDataString());
		String own = app().getString(R.string.qrs_html) + "page=rules";
		// A link under the app's own qrs_html address is loaded in the WebView itself.
		assertTrue(client.shouldOverrideUrlLoading(web, own));
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		// The page object registered as "api" must have addActivity marked for JavaScript; calling
		// it with "1" opens the main event screen.
		Object api = shadowOf(web).getJavascriptInterface("api");
		Method add = api.getClass().getMethod("addActivity", String.class);
		assertTrue(add.isAnnotationPresent(JavascriptInterface.class));
		add.setAccessible(true);
		add.invoke(api, "1");
		assertEquals(QiuruisiMainActivity.class.getName(), TestSupport.nextStarted(html).getComponent().getClassName());
	}

	// Progress, opening times, ranking pages, reload on return, personal scores and the raffle button.
	@Test
	public void eventScreenShowsProgressRankingAndScores() {
		TestSupport.login("20230003", "123456");
		// A controller is kept so the screen can be paused and resumed later.
		ActivityController<QiuruisiMainActivity> c = Robolectric.buildActivity(QiuruisiMainActivity.class,
				new Intent(app(), QiuruisiMainActivity.class)).setup();
		Activity main = c.get();
		ListView rank = main.findViewById(R.id.xListView_qiuruisi_score_rank);
		TestSupport.waitUntil("the ranking", () -> rows(rank).size() == 10);
		// Each row holds a progress bar id, its label id and the expected percent.
		int[][] progress = {{R.id.pb_qrs_question1, R.id.txt_qrs_question1_progress, 92},
				{R.id.pb_qrs_question2, R.id.txt_qrs_question2_progress, 92}, {R.id.pb_qrs_question3, R.id.txt_qrs_question3_progress, 85}};
		for (int[] p : progress) {
			assertEquals(p[2], ((ProgressBar) main.findViewById(p[0])).getProgress());
			assertEquals(p[2] + "%", ((TextView) main.findViewById(p[1])).getText().toString());
		}
		Button speech = main.findViewById(R.id.btn_qiuruisi_question3);
		// The third question is not open yet, so tapping it starts nothing.
		assertEquals("第三题：话题复述   等待开放", speech.getText().toString());
		tap(speech);
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(main.findViewById(R.id.btn_qiuruisi_question1));
		Intent reading = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogReadingActivity.class.getName(), reading.getComponent().getClassName());
		// The reading screen gets enable "0" and the question code as string extras.
		assertEquals("0", reading.getStringExtra("enable"));
		assertEquals("rc3103001", reading.getStringExtra("code"));
		tap(main.findViewById(R.id.btn_qiuruisi_question2));
		Intent scene = shadowOf(main).getNextStartedActivity();
		assertEquals(CircumstanceActivity.class.getName(), scene.getComponent().getClassName());
		// The scene screen gets five "0" entries in strArray.
		assertArrayEquals(new String[] {"0", "0", "0", "0", "0"}, scene.getStringArrayExtra("strArray"));

		assertEquals("3103112 | 朱强 | 276 | 昌平区 |", rows(rank).get(0));
		rank.findViewById(R.id.xlistview_footer_content).performClick();
		// The row count is polled for a change, and row 12 existing then shows that at least 13
		// rows were loaded.
		TestSupport.waitUntil("the second ranking page", () -> rows(rank).size() != 10);
		assertEquals("3103001 | 张伟 | 157 | 海淀区 |", rows(rank).get(12));
		// Resuming reloads the ranking from its first page, which brings it back to ten rows.
		c.pause().resume();
		TestSupport.waitUntil("the ranking to reload", () -> rows(rank).size() != 13);
		assertEquals(10, rows(rank).size());
		rank.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.waitUntil("the second ranking page", () -> rows(rank).size() == 13);
		// One more footer click finds no further rows and hides the footer, leaving 13 distinct
		// rows.
		rank.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.waitUntil("the end of the ranking", () -> !rank.findViewById(R.id.xlistview_footer_content).isShown());
		assertEquals(13, rows(rank).stream().distinct().count());

		// The personal score button swaps which list is shown.
		main.findViewById(R.id.btn_qiuruisi_personal_score_rank).performClick();
		ListView scores = main.findViewById(R.id.listview_qrs_personal_rank);
		assertTrue(scores.isShown());
		assertFalse(rank.isShown());
		assertEquals("82 | 75 |   |", rows(scores).get(0));
		// A reload on resume keeps the personal score list in view.
		c.pause().resume();
		TestSupport.waitUntil("the ranking to reload", () -> rows(rank).size() == 10);
		assertTrue(scores.isShown());
		assertFalse(rank.isShown());
		main.findViewById(R.id.btn_qiuruisi_raffle).performClick();
		assertEquals(QiuruisiActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
	}

	// Opening times: without a live session the init fails, a toast shows and no question opens.
	@Test
	public void eventScreenWithoutSessionOpensNoQuestion() {
		// No login happens in this test, so the requests go out without a session.
		ShadowToast.reset();
		Activity main = TestSupport.follow(new Intent(app(), QiuruisiMainActivity.class));
		ListView rank = main.findViewById(R.id.xListView_qiuruisi_score_rank);
		// Three failure toasts are awaited, and only the latest is checked to be data_fail.
		TestSupport.waitUntil("the ranking answer", () -> ShadowToast.shownToastCount() == 3);
		assertEquals(app().getString(R.string.data_fail), ShadowToast.getTextOfLatestToast());
		// With the init failed, none of the three question buttons opens anything.
		for (int id : new int[] {R.id.btn_qiuruisi_question1, R.id.btn_qiuruisi_question2, R.id.btn_qiuruisi_question3}) {
			tap(main.findViewById(id));
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	// The raffle screen loads the raffle address with the user's id, name and token.
	@Test
	public void raffleLoadsTheUsersRafflePage() throws Exception {
		TestSupport.login("20230109", "123456");
		Activity raffle = TestSupport.follow(new Intent(app(), QiuruisiActivity.class));
		// The raffle address adds the user id, name and saved token to the qiuruisi_raffle
		// resource.
		String url = app().getString(R.string.qiuruisi_raffle) + "userId=3102109&userName=20230109&token="
				+ CommonUtils.getValueOfSharedPreferences(app(), "token", "");
		assertEquals(url, shadowOf((WebView) raffle.findViewById(R.id.qiuruisi_main_webview)).getLastLoadedUrl());
	}

	// Parsers of the event server: blank, broken, non-object and refused answers all give nothing.
	@Test
	public void eventParsersRefuseBadAnswers() throws Exception {
		List<BaseParser<?>> parsers = List.of(new InitParser(), new RankParser(), new PersonalScoreParser(),
				new QiNiuParser(), new QiuruisiSubmitParser());
		// Bad answers: null, blank, truncated JSON, an array, a bare string, flag 401, flag 409
		// with a token and empty list, and an object with code in place of flag.
		String[] bad = {null, " ", "{", "[1]", "\"ok\"", "{\"flag\":\"401\",\"message\":\"登录已失效\"}",
				"{\"flag\":\"409\",\"token\":\"qn1\",\"list\":[]}", "{\"code\":\"200\",\"list\":[]}"};
		for (BaseParser<?> parser : parsers) {
			for (String answer : bad) {
				// The failure message names the parser and the answer, so a failing pair is easy
				// to spot.
				assertNull(parser.getClass().getSimpleName() + " " + answer, parser.parseJSON(answer));
			}
		}
	}
}
