/*
 * Robolectric tests of the account screens: password reset, password change, About, the home
 * screen with its pop-up menu, logout, NumberBar and ProgressUtils. Screens are started with
 * TestSupport.follow, and forms are filled and submitted through submit. Outcomes that depend on a
 * server reply are awaited with TestSupport.waitUntil, which polls toasts or started intents while
 * running the main looper. Tests that log in use TestSupport.login, which saves credentials and
 * returns the home screen. Each test that resets, changes or logs in works with a different user
 * id.
 */
package com.zalravia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AboutActivity;
import com.zalravia.activity.ChangePwActivity;
import com.zalravia.activity.DiagnosisAdressActivity;
import com.zalravia.activity.DiagnosisHistoryActivity;
import com.zalravia.activity.ForgetPasswordActivity;
import com.zalravia.activity.IndexActivity;
import com.zalravia.activity.LoginActivity;
import com.zalravia.activity.QrsHtmlActivity;
import com.zalravia.activity.SelectActivity;
import com.zalravia.application.UIApplication;
import com.zalravia.customview.NumberBar;
import com.zalravia.service.PushService;
import com.zalravia.utils.ProgressUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Robolectric gives each test a fresh application, so values kept on it do not carry over
	 * between tests.
	 */
	private final UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();

	/**
	 * Class name of the component an intent targets, for comparing with
	 * SomeActivity.class.getName().
	 */
	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * fields and values pair up by index, so values needs at least as many entries as fields.
	 */
	private static void submit(Activity a, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++) {
			((EditText) a.findViewById(fields[i])).setText(values[i]);
		}
		// Clearing earlier toasts makes a toast that is waited for afterwards come from this
		// submit.
		ShadowToast.reset();
		// Every form here submits through the top bar's submit button.
		a.findViewById(R.id.common_top_main_tv_submit).performClick();
	}

	private static void toast(String text) {
		// Polled because a toast that follows a server reply only shows after the background
		// request hands back to the main looper.
		TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Order: id, personal name, birthday, new password, repeat; each submit call lists values in
	 * this order.
	 */
	private static final int[] FORGET = {R.id.forget_password_edu_id, R.id.forget_password_personal_name,
			R.id.forget_password_birthday, R.id.forget_password_new, R.id.forget_password_repeat};
	/**
	 * Order: old password, new password, repeat.
	 */
	private static final int[] CHANGE = {R.id.change_password_main_et_old_password,
			R.id.change_password_main_et_new_password, R.id.change_password_main_et_repeat_password};

	// The right identity resets the password and the new one logs in
	@Test
	public void forgotPasswordResets() {
		Activity a = TestSupport.follow(new Intent(app, ForgetPasswordActivity.class));
		submit(a, FORGET, "20230101", "陈静", "2008-01-10", "reset9", "reset9");
		toast("密码修改成功！");
		// Only a successful reset closes the screen.
		assertTrue(a.isFinishing());
		// login fails the test unless the new password reaches the home screen.
		TestSupport.login("20230101", "reset9");
	}

	// An incomplete form, different passwords and a wrong identity toast and keep the form
	@Test
	public void forgotPasswordRefuses() {
		Activity a = TestSupport.follow(new Intent(app, ForgetPasswordActivity.class));
		// An empty birthday gives the incomplete-form toast.
		submit(a, FORGET, "20230103", "赵敏", "", "abc", "abc");
		toast("请输入完整信息！");
		submit(a, FORGET, "20230103", "赵敏", "2010-03-12", "abc", "abd");
		toast("两次密码不一致！");
		// A name that does not match the id gives the failure toast.
		submit(a, FORGET, "20230103", "王五", "2010-03-12", "abc", "abc");
		toast("修改失败！");
		// None of the three refusals closes the form.
		assertFalse(a.isFinishing());
	}

	// A wrong old password fails; the right one changes it and the new one logs in
	@Test
	public void changePassword() {
		TestSupport.login("20230102", "123456");
		Activity a = TestSupport.follow(new Intent(app, ChangePwActivity.class));
		// A wrong old password is refused first, and the form stays open for the second try.
		submit(a, CHANGE, "654321", "newpw", "newpw");
		toast("修改失败！");
		submit(a, CHANGE, "123456", "newpw", "newpw");
		toast("密码修改成功！");
		assertTrue(a.isFinishing());
		TestSupport.login("20230102", "newpw");
	}

	// Empty, short and different entries toast and send nothing
	@Test
	public void changePasswordChecks() {
		Activity a = TestSupport.follow(new Intent(app, ChangePwActivity.class));
		submit(a, CHANGE, "123456", "", "abc");
		// No waiting here: these checks show their toast during the click itself.
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		submit(a, CHANGE, "123456", "ab", "ab");
		assertEquals("密码位数不能小于3位!", ShadowToast.getTextOfLatestToast());
		submit(a, CHANGE, "123456", "abc", "abd");
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		// A null latest dialog means none of these checks opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	// About shows the version text
	@Test
	public void aboutShowsVersion() {
		Activity a = TestSupport.follow(new Intent(app, AboutActivity.class));
		assertEquals("名师在线V2.0（学生版）", ((TextView) a.findViewById(R.id.about_main_tv_version)).getText());
	}

	/**
	 * Opens the pop-up menu, taps item inside its content view and checks that the tap closed the
	 * window.
	 */
	private static void menu(SelectActivity home, int item) {
		home.findViewById(R.id.pop_menu_button).performClick();
		// Robolectric records the most recently shown PopupWindow on the application's shadow.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		w.getContentView().findViewById(item).performClick();
		assertFalse(w.isShowing());
	}

	// Home buttons, the stage check for the event, the link, the menu entries (MsBottomWindow), double back
	@Test
	public void homeScreen() {
		SelectActivity home = TestSupport.login("20230001", "123456");
		home.findViewById(R.id.select_test_button).performClick();
		assertEquals(DiagnosisAdressActivity.class.getName(), cls(TestSupport.nextStarted(home)));
		home.findViewById(R.id.select_question_button).performClick();
		assertEquals(IndexActivity.class.getName(), cls(TestSupport.nextStarted(home)));
		home.findViewById(R.id.login_url).performClick();
		// The link starts an intent whose data is the portal page address.
		assertEquals("http://localhost:18080/app/page/portal", TestSupport.nextStarted(home).getDataString());
		home.findViewById(R.id.select_qiuruisi_button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This user's stage is not admitted to the event area, so a dialog explains and no
		// activity starts.
		assertEquals("活动专区暂时开放初高中，请等下次活动", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
		// items and opens pair by index: history, change password, about.
		int[] items = {R.id.index_main_msbottom_window_lsxx, R.id.index_main_msbottom_window_tv_update_password,
				R.id.index_main_msbottom_window_tv_about};
		Class<?>[] opens = {DiagnosisHistoryActivity.class, ChangePwActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++) {
			menu(home, items[i]);
			assertEquals(opens[i].getName(), cls(TestSupport.nextStarted(home)));
		}
		// The first back press only shows a toast; the second one finishes the home screen.
		home.onBackPressed();
		assertEquals("再次点击退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// A second user whose stage qualifies reaches QrsHtmlActivity from the same button.
		home = TestSupport.login("20230002", "123456");
		home.findViewById(R.id.select_qiuruisi_button).performClick();
		assertEquals(QrsHtmlActivity.class.getName(), cls(TestSupport.nextStarted(home)));
	}

	// Logout clears the saved credentials, ends the server session, stops PushService and shows login
	@Test
	public void logout() {
		SelectActivity home = TestSupport.login("20230104", "123456");
		// The push registration must have completed so that logout has a running PushService to
		// stop.
		TestSupport.waitUntil("PushService", () -> app.getIntent() != null);
		String token = LoginTest.pref("token");
		assertTrue(LoginTest.accepted("20230104", token));
		menu(home, R.id.index_main_msbottom_window_exit);
		assertEquals(LoginActivity.class.getName(), cls(TestSupport.nextStarted(home)));
		assertTrue(home.isFinishing());
		// The concatenation is empty only if both saved values are empty strings.
		assertEquals("", LoginTest.pref("name") + LoginTest.pref("passwd"));
		assertEquals(PushService.class.getName(), cls(shadowOf(app).getNextStoppedService()));
		// Polled, since the check may need the logout request to finish first.
		TestSupport.waitUntil("the old token refused", () -> !LoginTest.accepted("20230104", token));
	}

	// NumberBar marks the questions before the current one, the current one and the rest
	@Test
	public void numberBarMarksCurrent() throws Exception {
		// As built in code and as a layout inflater builds it
		View inflated = LayoutInflater.from(app).createView(NumberBar.class.getName(), null, Robolectric.buildAttributeSet().build());
		// The code-built bar and the inflated bar must both build and mark the five number views.
		for (NumberBar bar : new NumberBar[] {new NumberBar(app), (NumberBar) inflated}) {
			// With current number 3, positions 1 and 2 are orange, 3 is light gray, and 4 and 5
			// are gray.
			bar.setCurrentNumber(3);
			int[] ids = {R.id.txt_qrs_question_number_one, R.id.txt_qrs_question_number_two,
					R.id.txt_qrs_question_number_three, R.id.txt_qrs_question_number_four, R.id.txt_qrs_question_number_five};
			int[] want = {R.drawable.qiuruisi_btn_orange, R.drawable.qiuruisi_btn_orange, R.drawable.qiuruisi_btn_light_gray,
					R.drawable.qiuruisi_btn_gray, R.drawable.qiuruisi_btn_gray};
			for (int i = 0; i < ids.length; i++) {
				// getCreatedFromResId tells which drawable resource each background was loaded
				// from.
				assertEquals(want[i], shadowOf(bar.findViewById(ids[i]).getBackground()).getCreatedFromResId());
			}
		}
	}

	// ProgressUtils dialogs show; passing the shown one back closes it
	@Test
	public void progressDialogsShowAndClose() {
		Activity a = TestSupport.follow(new Intent(app, AboutActivity.class));
		// Passing null creates and shows a new dialog that cannot be cancelled.
		ProgressDialog p = ProgressUtils.showProgress(null, a);
		assertTrue(p.isShowing());
		assertFalse(shadowOf(p).isCancelable());
		// Passing back the dialog that is showing dismisses it and returns the same object.
		assertSame(p, ProgressUtils.showProgress(p, a));
		assertFalse(p.isShowing());
		ProgressDialog bar = ProgressUtils.showProgressBar(a);
		assertTrue(bar.isShowing());
		// The bar's only visible text is the loading label, followed by the separator that texts
		// adds and trims.
		assertEquals("正在加载... |", TestSupport.texts(bar.getWindow().getDecorView()));
	}
}
