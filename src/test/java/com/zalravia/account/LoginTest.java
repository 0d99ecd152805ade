/*
 * Robolectric tests drive the login screen by filling its two fields and clicking, then check the
 * next started activity, shared preferences, the session on UIApplication and started services.
 * The post and accepted helpers send requests through NetUtil with a parser, so the tests can see
 * what the server holds, such as whether the saved token is still accepted. The push test first
 * logs in, so that UIApplication holds the PushService intent. It then starts the service with
 * that intent, follows the dialog activity it opens, and presses its details button twice: once
 * while in the foreground and once with the process reported as cached.
 */
package com.zalravia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AnswerActivity;
import com.zalravia.activity.ForgetPasswordActivity;
import com.zalravia.activity.LoadingActivitiy;
import com.zalravia.activity.LoginActivity;
import com.zalravia.activity.PushDialogActivity;
import com.zalravia.activity.SelectActivity;
import com.zalravia.application.UIApplication;
import com.zalravia.service.PushService;
import com.zalravia.utils.CommonUtils;
import com.zalravia.utils.NetUtil;
import com.zalravia.vo.RequestVo;
import com.zalravia.web.gson.BaseParser;
import com.zalravia.web.gson.CommonParser;
import com.zalravia.web.gson.push.PushInfo;
import com.zalravia.web.gson.push.UploadPushParser;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The application Robolectric created for this test, cast so the session getters and stored
	 * push data can be read.
	 */
	private final UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();


	/**
	 * Builds a RequestVo for the given url resource id and fills requestDataMap from alternating
	 * key and value arguments, so ("userName", "a", "token", "b") gives two entries; an odd count
	 * reads past the end at fields[i + 1]. Returns whatever NetUtil.post yields with the given
	 * parser.
	 */
	static Object post(int url, BaseParser<?> parser, String... fields) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = RuntimeEnvironment.getApplication();
		vo.requestDataMap = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			vo.requestDataMap.put(fields[i], fields[i + 1]);
		}
		vo.jsonParser = parser;
		return NetUtil.post(vo);
	}

	/**
	 * A non-null parse of the subject_action answer is taken as the server accepting this user and
	 * token.
	 */
	static boolean accepted(String user, String token) {
		return post(R.string.subject_action, new CommonParser(), "userName", user, "token", token) != null;
	}

	/**
	 * Reads a shared preference of the application, with "" when the key is missing.
	 */
	static String pref(String key) {
		return CommonUtils.getValueOfSharedPreferences(RuntimeEnvironment.getApplication(), key, "");
	}

	/**
	 * Both fields are set before the click, because the click on login_text is what starts the
	 * attempt.
	 */
	private static void type(Activity a, String name, String password) {
		((EditText) a.findViewById(R.id.login_name_edit)).setText(name);
		((EditText) a.findViewById(R.id.login_pwd_edit)).setText(password);
		a.findViewById(R.id.login_text).performClick();
	}

	/**
	 * Reads only explicit intents; an intent without a component throws here.
	 */
	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	// The right password saves the session, opens home and starts PushService; saved credentials log in again
	@Test
	public void loginSavesSessionAndOpensHome() {
		// Fixes the secure ANDROID_ID to TestSupport.DEVICE; the push test later sends the same
		// value as the token when it asks push_info for messages.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, TestSupport.DEVICE);
		// The first launch carries qid 0, while the relaunch below has no extras and must log in
		// on its own.
		LoginActivity a = TestSupport.follow(new Intent(app, LoginActivity.class).putExtra("qid", 0));
		type(a, "20230002", "123456");
		assertEquals(SelectActivity.class.getName(), cls(TestSupport.nextStarted(a)));
		// The password is stored, but not in a form that contains the typed text.
		assertFalse(pref("passwd").isEmpty() || pref("passwd").contains("123456"));
		assertEquals("初中", pref("stageName"));
		assertEquals("3102001", app.getSid());
		assertEquals("李华", app.getPerName());
		assertEquals(pref("token"), app.getToken());
		// The saved token must also be the one the server accepts for this user.
		assertTrue(accepted(app.getUserName(), pref("token")));
		// A one-element array lets the lambda keep the intent it found, since the service start is
		// polled and not immediate.
		Intent[] push = new Intent[1];
		TestSupport.waitUntil("PushService", () -> (push[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(PushService.class.getName(), cls(push[0]));
		// Relaunching with nothing typed must prefill the saved name and go straight to
		// SelectActivity using the saved credentials.
		a = TestSupport.follow(new Intent(app, LoginActivity.class));
		assertEquals("20230002", ((EditText) a.findViewById(R.id.login_name_edit)).getText().toString());
		assertEquals(SelectActivity.class.getName(), cls(TestSupport.nextStarted(a)));
		TestSupport.waitUntil("PushService again", () -> shadowOf(app).getNextStartedService() != null);
	}

	// Empty fields and a wrong password toast and stay on login
	@Test
	public void loginRefusesEmptyAndWrong() {
		LoginActivity a = TestSupport.follow(new Intent(app, LoginActivity.class));
		// A password of one space counts as empty, as the toast shows.
		type(a, "20230002", " ");
		assertEquals("用户名密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Clearing toasts here keeps the next check from passing on the previous toast.
		ShadowToast.reset();
		type(a, "", "123456");
		assertEquals("用户名密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, "20230002", "654321");
		// The wrong-password answer comes back asynchronously, so the toast is polled.
		TestSupport.waitUntil("the failure toast", () -> ShadowToast.showedToast("用户名或密码错误"));
		// The progress dialog must be closed after the failed attempt.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed login leaves no token stored.
		assertEquals("", pref("token"));
	}

	// "Forgot password" opens its screen, "forgot id" the browser address
	@Test
	public void forgotLinks() {
		LoginActivity a = TestSupport.follow(new Intent(app, LoginActivity.class));
		a.findViewById(R.id.epwd_forger).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(), cls(TestSupport.nextStarted(a)));
		a.findViewById(R.id.eid_forger).performClick();
		Intent web = TestSupport.nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The forgot-id link opens a fixed address with ACTION_VIEW rather than a screen of the
		// app.
		assertEquals("http://localhost:18080/app/page/forgetId", web.getDataString());
	}

	// A message shows the dialog and a notification; details open the question, through login when in the background
	@Test
	public void pushMessageOpensQuestion() {
		// Logging in leaves the PushService intent on the application, which the wait below relies
		// on.
		TestSupport.login("20230002", "123456");
		TestSupport.waitUntil("PushService", () -> app.getIntent() != null);
		// The service is built from that stored intent and started directly, since Robolectric
		// only records started services.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, app.getIntent()).create()
				.startCommand(0, 0);
		Intent[] shown = new Intent[1];
		TestSupport.waitUntil("the push dialog", () -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(PushDialogActivity.class.getName(), cls(shown[0]));
		PushInfo info = app.getPushInfo();
		assertTrue(info.getAlert().endsWith("老师已解答"));
		// The notification is stored under the question id of the pushed message.
		Notification n = shadowOf(app.getNotificationManager()).getNotification(info.getQid());
		assertEquals(info.getAlert(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens LoadingActivitiy with the question id inside the "bundle"
		// extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoadingActivitiy.class.getName(), cls(open));
		assertEquals(info.getQid(), open.getBundleExtra("bundle").getInt("qid"));

		// In the foreground, details goes straight to AnswerActivity and carries the qid as a
		// string.
		Intent answer = details(shown[0], info.getAlert());
		assertEquals(AnswerActivity.class.getName(), cls(answer));
		assertEquals(String.valueOf(info.getQid()), answer.getStringExtra("qid"));

		// Listing the package's process as IMPORTANCE_CACHED makes the app look as if it is in the
		// background to code that reads ActivityManager.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = app.getPackageName();
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		// In the background, details goes through LoginActivity with the qid as an int extra, and
		// that login then forwards to AnswerActivity.
		Intent login = details(shown[0], info.getAlert());
		assertEquals(LoginActivity.class.getName(), cls(login));
		assertEquals(info.getQid(), login.getIntExtra("qid", 0));
		answer = TestSupport.nextStarted(TestSupport.follow(login));
		assertEquals(AnswerActivity.class.getName(), cls(answer));
		assertEquals(String.valueOf(info.getQid()), answer.getStringExtra("qid"));
		// After the question has been opened, no notification is left.
		assertTrue(shadowOf(app.getNotificationManager()).getAllNotifications().isEmpty());
		// Polls push_info until it returns a different qid, which shows the server took this
		// message as confirmed.
		TestSupport.waitUntil("the message confirmed", () -> ((PushInfo) post(R.string.push_info, new UploadPushParser(),
				"token", TestSupport.DEVICE, "userName", "20230002")).getQid() != info.getQid());
		// Destroying the service ends its work before the next test.
		service.destroy();
	}

	/**
	 * Opens the dialog activity and checks that its alert shows the given text. It clicks the
	 * positive button and returns the activity that the click started.
	 */
	private static Intent details(Intent dialogIntent, String alert) {
		Activity d = TestSupport.follow(dialogIntent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(alert, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return TestSupport.nextStarted(d);
	}
}
