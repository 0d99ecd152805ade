/*
 * Robolectric tests of app start-up and of resource naming. The first test resolves the single
 * launcher activity through the package manager and starts it with TestSupport.follow. It then
 * advances the main looper in 250 ms steps until the splash starts its next screen, follows that
 * intent and checks the login fields. print writes each screen's visible texts to standard output.
 * The second test scans the main sources for R.type.name references and checks that each one
 * resolves, through reflection and Resources, back to the same type and name.
 */
package com.zalravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalravia.activity.LoadingActivitiy;
import com.zalravia.activity.LoginActivity;
import com.zalravia.application.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Starts the app as the launcher does and follows each screen it opens; prints what each shows.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

	@Test
	public void launcherOpensSplashThenLogin() {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		// Restricting the query to the app's own package keeps other apps' launchers out of the
		// count.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher entry is expected, so launchers.get(0) is the only choice.
		assertEquals(1, launchers.size());
		main.setClassName(app, launchers.get(0).activityInfo.name);
		// NEW_TASK matches starting an activity from outside any activity, as a launcher does.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Activity screen = TestSupport.follow(main);
		assertTrue(screen instanceof LoadingActivitiy);
		print(screen);
		// A one-element array lets the lambda hand the started intent back out.
		Intent[] next = new Intent[1];
		Activity splash = screen;
		TestSupport.waitUntil("the splash to move on", () -> {
			// idleFor moves the main looper's clock forward, so delayed posts from the splash can
			// fire; each pass adds 250 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		// The splash must have finished itself by the time it moves on.
		assertTrue(splash.isFinishing());
		screen = TestSupport.follow(next[0]);
		print(screen);
		assertTrue(screen instanceof LoginActivity);
		assertNotNull(screen.findViewById(R.id.login_name_edit));
		assertNotNull(screen.findViewById(R.id.login_pwd_edit));
		assertNotNull(screen.findViewById(R.id.login_text));
	}

	@Test
	public void everyResourceTheCodeNamesResolvesToItsName() throws IOException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The lookbehind skips qualified references such as android.R.id.x, so only bare R
		// references are collected, each as group 1 type and group 2 name.
		Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		TreeSet<String> used = new TreeSet<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				// A file named R.java is skipped, so only references from other sources count.
				if (file.endsWith("R.java")) {
					continue;
				}
				Matcher m = ref.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find()) {
					used.add(m.group(1) + "/" + m.group(2));
				}
			}
		}
		// The floor makes a wrong path or pattern fail instead of passing with nothing checked.
		assertTrue(used.size() > 300);
		for (String name : used) {
			String[] parts = name.split("/");
			int id;
			try {
				// R's nested classes are named R$id, R$string and so on, so "id/login_text" loads
				// com.zalravia.R$id and reads its static login_text field.
				id = Class.forName("com.zalravia.R$" + parts[0]).getField(parts[1]).getInt(null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError("R has no " + name, e);
			}
			// The type and entry names read back from the id must equal the referenced name, so an
			// id that points at another resource fails.
			assertEquals(name, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
		}
	}

	/**
	 * Prints the simple class name, followed by the visible non-empty TextView texts joined by " |
	 * " as TestSupport.texts gathers them.
	 */
	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": "
				+ TestSupport.texts(screen.getWindow().getDecorView()));
	}
}
