/*
 * Robolectric tests of the diagnosis web page and the diagnosis history list, run against the stub
 * server after a TestSupport login. The page test waits for the address the server returns to
 * reach the WebView. The history tests page through an XListView by clicking its footer, switching
 * the network off and on with the ConnectivityManager shadow. One test calls the screen's private
 * data callback through reflection with a hand-built result. The parser test checks blank and
 * refused answers without any screen.
 */
package com.zalravia.event;

import static com.zalravia.event.EventSupport.app;
import static com.zalravia.event.EventSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.BaseActivity.DataCallback;
import com.zalravia.activity.DiagnosisAdressActivity;
import com.zalravia.activity.DiagnosisHistoryActivity;
import com.zalravia.web.gson.diagnose.DiagnoseAddressInfo;
import com.zalravia.web.gson.diagnose.DiagnoseAddressParser;
import com.zalravia.web.gson.diagnoseHistory.DiagnoseHistoryInfo;
import com.zalravia.web.gson.diagnoseHistory.DiagnoseHistoryParser;
import com.zalravia.web.gson.diagnoseHistory.ExamPaperInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

	// The home screen's diagnosis button loads the page address the server gives.
	@Test
	public void diagnosisPageLoadsTheServersAddress() throws Exception {
		// Login returns the home activity, whose diagnosis button starts the page.
		Activity home = TestSupport.login("20230002", "123456");
		home.findViewById(R.id.select_test_button).performClick();
		Activity page = TestSupport.follow(TestSupport.nextStarted(home));
		assertTrue(page instanceof DiagnosisAdressActivity);
		WebView web = page.findViewById(R.id.diagnosis_adress_main_webview);
		TestSupport.waitUntil("the page address", () -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded address comes from the server and carries the user name and a bank id.
		assertEquals("http://localhost:18080/app/page/diagnosis?userName=20230002&bankId=1", url);
	}

	// Without a network the page stays empty and a toast says so.
	@Test
	public void diagnosisWithoutNetworkToasts() {
		TestSupport.login("20230002", "123456");
		// A null active network is how the shadow reports no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		Activity page = TestSupport.follow(new Intent(app(), DiagnosisAdressActivity.class));
		TestSupport.waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app().getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());
		// With no network the WebView never loads an address.
		assertNull(shadowOf((WebView) page.findViewById(R.id.diagnosis_adress_main_webview)).getLastLoadedUrl());
	}

	// The history shows 10 records, newest first, and loads the last 3 on demand.
	@Test
	public void historyPagesWithLoadMore() {
		TestSupport.login("20230002", "123456");
		Activity history = TestSupport.follow(new Intent(app(), DiagnosisHistoryActivity.class));
		ListView list = history.findViewById(R.id.diagnosis_history_main_lv_xlistview);
		// The first request fills ten rows, newest first.
		TestSupport.waitUntil("the first page", () -> rows(list).size() == 10);
		assertEquals("英语 | 2024-05-27 09:00 | 时态 | 73% |", rows(list).get(0));
		// The XListView footer is the load-more control.
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the failed attempt.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		// This first load-more fails for lack of network and only shows a toast.
		more.performClick();
		TestSupport.waitUntil("the failed load", () -> ShadowToast.getTextOfLatestToast() != null);
		shadowOf(cm).setActiveNetworkInfo(net);
		more.performClick();
		// Ten rows plus the last three records give 13.
		TestSupport.waitUntil("the second page", () -> rows(list).size() == 13);
		List<String> all = rows(list);
		assertEquals("数学 | 2024-02-03 09:00 | 一元二次方程 | 55% |", all.get(12));
		// The failed attempt followed by the retry must not duplicate any row.
		assertEquals(13, all.stream().distinct().count());
		// With every record shown the footer is hidden, while the list panel stays visible.
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.diagnosis_history_main_ll_show).getVisibility());
	}

	// Each record is parsed once, and a first page given as two groups shows both.
	@Test
	public void historyKeepsEveryRecordOnce() throws Exception {
		// One answer holding two records, used to build the test data below.
		String two = "{\"code\":\"200\",\"total\":\"2\",\"list\":[{\"id\":\"1\",\"subjectName\":\"数学\"},"
				+ "{\"id\":\"2\",\"subjectName\":\"英语\"}]}";
		DiagnoseHistoryInfo info = new DiagnoseHistoryParser().parseJSON(two);
		List<String> subjects = new ArrayList<>();
		// Subjects are gathered across every group, so both records appear exactly once.
		for (ExamPaperInfo group : info.getData()) {
			group.getData().forEach(p -> subjects.add(p.getSubjectName()));
		}
		assertEquals(List.of("数学", "英语"), subjects);

		TestSupport.login("20230002", "123456");
		Activity history = TestSupport.follow(new Intent(app(), DiagnosisHistoryActivity.class));
		ListView list = history.findViewById(R.id.diagnosis_history_main_lv_xlistview);
		TestSupport.waitUntil("the first page", () -> rows(list).size() == 10);
		// Builds a result of two groups with one record each by parsing the answer twice, with a
		// different record removed each time.
		info = new DiagnoseHistoryParser().parseJSON(two.replace(",{\"id\":\"2\",\"subjectName\":\"英语\"}", ""));
		info.getData().addAll(new DiagnoseHistoryParser().parseJSON(two.replace("{\"id\":\"1\",\"subjectName\":\"数学\"},", "")).getData());
		// The private userInfoCallBack field is read by reflection, and StateType constant 1 is
		// passed as the success state. processData is then called directly, so the list shows this
		// hand-made result instead of the server's.
		Field callback = DiagnosisHistoryActivity.class.getDeclaredField("userInfoCallBack");
		callback.setAccessible(true);
		Class<?> state = Class.forName("com.zalravia.activity.BaseActivity$StateType");
		Object success = state.getEnumConstants()[1];
		DataCallback.class.getMethod("processData", Object.class, state).invoke(callback.get(history), info, success);
		// The ten earlier rows are replaced by exactly one row per record from both groups.
		assertEquals(List.of("数学 |", "英语 |"), rows(list));
	}

	// A student with no records sees the error panel.
	@Test
	public void historyWithoutRecordsShowsTheErrorPanel() {
		// This user has no diagnosis records on the stub server.
		TestSupport.login("20230110", "123456");
		Activity history = TestSupport.follow(new Intent(app(), DiagnosisHistoryActivity.class));
		View error = history.findViewById(R.id.diagnosis_history_main_ll_error);
		TestSupport.waitUntil("the error panel", () -> error.getVisibility() == View.VISIBLE);
		assertTrue(TestSupport.texts(error).contains(app().getString(R.string.diagnosis_history_main_error)));
		// The list panel is hidden while the error panel shows.
		assertEquals(View.INVISIBLE, history.findViewById(R.id.diagnosis_history_main_ll_show).getVisibility());
	}

	// Parsers: blank answers give nothing; a refusal keeps its message and carries no address or records.
	@Test
	public void diagnosisParsersFailureCases() throws Exception {
		// Both null and whitespace-only answers parse to null for both parsers.
		for (String blank : new String[] {null, "  "}) {
			assertNull(new DiagnoseAddressParser().parseJSON(blank));
			assertNull(new DiagnoseHistoryParser().parseJSON(blank));
		}
		// A refusal answer holds a code and a message and no data.
		String refused = "{\"code\":\"401\",\"message\":\"登录已失效\"}";
		DiagnoseAddressInfo address = new DiagnoseAddressParser().parseJSON(refused);
		assertNull(address.getData());
		assertEquals("登录已失效", address.getMessage());
		DiagnoseHistoryInfo history = new DiagnoseHistoryParser().parseJSON(refused);
		assertNull(history.getData());
		assertEquals("登录已失效", history.getMessage());
	}
}
