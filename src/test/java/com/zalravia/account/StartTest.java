/*
 * Robolectric tests of the splash screen's version and holiday checks against the stub server,
 * which offers st2.0. Each test sets the installed versionName through the shadow package manager
 * and then lets the splash screen run. An older version gets an optional or a forced update
 * dialog, and UpdateService is driven by hand to download and open the package. The stub.today
 * system property changes the holiday answer, and the @After method clears it and resets the
 * version to 2.0 so later tests start the same way.
 */
package com.zalravia.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zalravia.TestSupport;
import com.zalravia.activity.LoadingActivitiy;
import com.zalravia.activity.LoginActivity;
import com.zalravia.application.UIApplication;
import com.zalravia.service.UpdateService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();

	/**
	 * Undoes both per-test settings, so a later test sees version 2.0 and no fixed date.
	 */
	@After
	public void restore() {
		System.clearProperty("stub.today");
		version("2.0");
	}

	private void version(String name) {
		// Changes the PackageInfo Robolectric hands out, so the app reads this version name on its
		// next lookup.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	private LoadingActivitiy splash() {
		return TestSupport.follow(new Intent(app, LoadingActivitiy.class));
	}

	private static AlertDialog dialog() {
		// The check runs asynchronously, so the dialog is polled for.
		TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent updateService() {
		Intent[] s = new Intent[1];
		// Services only get recorded, not run, so the test takes the recorded intent and checks it
		// targets UpdateService.
		TestSupport.waitUntil("a started service", () -> (s[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(UpdateService.class.getName(), s[0].getComponent().getClassName());
		return s[0];
	}

	private static String next(Activity a) {
		return TestSupport.nextStarted(a).getComponent().getClassName();
	}

	// Update "1": later opens login; now starts UpdateService, which downloads the package and opens it
	@Test
	public void optionalUpdateLaterOrNow() throws Exception {
		// With 1.5 installed the splash screen offers an optional update.
		version("1.5");
		LoadingActivitiy s = splash();
		AlertDialog d = dialog();
		assertEquals("有新版本st2.0可以下载", shadowOf(d).getMessage().toString());
		// The negative button is "later", and the splash screen then carries on to login.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), next(s));
		// Resetting makes the next dialog() wait for the new dialog rather than return the one
		// just dismissed.
		ShadowAlertDialog.reset();
		s = splash();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Choosing update still moves on to login, and an UpdateService start is also recorded.
		assertEquals(LoginActivity.class.getName(), next(s));
		Intent update = updateService();
		// The recorded intent is run by hand so the download happens within the test.
		UpdateService u = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 0).get();
		Intent[] install = new Intent[1];
		TestSupport.waitUntil("the install view", () -> (install[0] = shadowOf(u).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The opened file must be byte for byte the package the stub server serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/student-st2.0.apk")),
				Files.readAllBytes(Paths.get(install[0].getData().getPath())));
		assertTrue(shadowOf(u).isStoppedBySelf());
	}

	// Update "2": a dialog that cannot be left and only offers updating
	@Test
	public void forcedUpdateOnlyUpdates() {
		// 0.9 is old enough for the forced dialog.
		version("0.9");
		LoadingActivitiy s = splash();
		AlertDialog d = dialog();
		assertEquals("当前版本已停用，请更新到st2.0", shadowOf(d).getMessage().toString());
		assertFalse(shadowOf(d).isCancelable());
		// Only one choice remains: the positive button is hidden and the negative one starts the
		// update.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(updateService().getStringExtra("updateUrl").endsWith("/student-st2.0.apk"));
		// The splash screen closes without opening login.
		assertTrue(s.isFinishing());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	// A failed download toasts and opens nothing
	@Test
	public void failedDownloadToasts() {
		// An address the stub server has no file for, so the download fails.
		Intent update = new Intent(app, UpdateService.class).putExtra("updateUrl", "http://localhost:18080/files/none.apk");
		UpdateService u = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 0).get();
		TestSupport.waitUntil("the failure toast", () -> ShadowToast.showedToast("新版本下载失败"));
		assertNull(shadowOf(u).getNextStartedActivity());
		assertTrue(shadowOf(u).isStoppedBySelf());
	}

	// The holiday toast shows when the server is off; the flag is stored either way
	@Test
	public void holidayFlagStoredAndToasted() {
		// With this stub date the holiday answer is on, and a toast reports it.
		System.setProperty("stub.today", "2024-02-01");
		splash();
		TestSupport.waitUntil("the holiday toast", () -> ShadowToast.showedToast("寒假期间老师暂停答疑，开学后恢复。"));
		assertTrue(app.getHolidayInfo().isOff());
		ShadowToast.reset();
		System.setProperty("stub.today", "2024-03-01");
		splash();
		// A date after the holiday clears the stored flag and shows no toast.
		TestSupport.waitUntil("the flag cleared", () -> !app.getHolidayInfo().isOff());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
