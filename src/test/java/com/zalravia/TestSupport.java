package com.zalravia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravia.activity.LoginActivity;
import com.zalravia.activity.SelectActivity;
import com.zalravia.application.UIApplication;
import com.zalravia.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper while the app's background requests come back. */
public final class TestSupport {

	/** The device id the host gives the app (Robolectric has none). */
	public static final String DEVICE = "9774d56d682e549c";

	static {
		KeyStoreStandIn.install();
	}

	private TestSupport() {
	}

	/** Logs the user in with saved credentials, as LoginActivity does at start, and returns the home screen. */
	public static SelectActivity login(String user, String password) {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		CommonUtils.addToSharedPreferences(app, "name", user);
		CommonUtils.addToSharedPreferences(app, "passwd", CommonUtils.encrypt(password));
		Intent home = nextStarted(follow(new Intent(app, LoginActivity.class)));
		if (!SelectActivity.class.getName().equals(home.getComponent().getClassName())) {
			throw new AssertionError("login of " + user + " opened " + home);
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// the push registration answers within this test, not in the next one's setup
		waitUntil("the push registration", () -> ((UIApplication) app).getIntent() != null);
		return follow(home);
	}

	/** Runs the main looper until cond holds; fails after 15 s. */
	public static void waitUntil(String what, BooleanSupplier cond) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil("an activity started by " + activity.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible text views of a view tree, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
