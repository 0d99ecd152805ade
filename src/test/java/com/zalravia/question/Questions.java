/*
 * Static helpers shared by the question tests. They build activities, read text and visibility by
 * view id, and read one text column from a list's adapter. They also wait for a header-and-footer
 * list to finish loading and pull a chosen intent from the started-for-result queue. pick fakes a
 * gallery choice: it clicks the picture button, takes the ACTION_PICK intent through forResult,
 * writes a JPEG through picture and answers the form with that file's Uri.
 */
package com.zalravia.question;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.AnswerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Questions {

	private Questions() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() drives the activity through create, start and resume, so its first requests are
	 * already under way when this returns.
	 */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static AnswerActivity page(String qid) {
		return pageScreen(qid).get();
	}

	/**
	 * Returns the controller so that callers can drive the lifecycle. The wait ends once the title
	 * text is non-empty, which means the question has loaded.
	 */
	static ActivityController<AnswerActivity> pageScreen(String qid) {
		ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("qid", qid)).setup();
		TestSupport.waitUntil("question " + qid, () -> text(screen.get(), R.id.answer_main_tv_title).length() > 0);
		return screen;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Walks the positions between the header and footer views. With one header, ten rows and one
	 * footer, the count is 12 and positions 1 to 10 are read. Each row is built fresh by the
	 * adapter, with no view passed in for reuse.
	 */
	static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * Requires the header at position 0 and the footer at the last position. Both views are
	 * fetched once and read again on each poll. The wait ends when the header no longer shows the
	 * loading hint and the footer's progress bar is not visible.
	 */
	static void loaded(ListView rows) {
		View header = rows.getAdapter().getView(0, null, rows);
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		TestSupport.waitUntil("the list to load", () -> !"正在加载...".equals(
				((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).getText().toString())
				&& footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
	}

	/**
	 * Matches on either the action or the component class name. Each earlier entry taken from the
	 * queue is discarded, and an empty queue ends the loop with null, which fails the assertion.
	 */
	static ShadowActivity.IntentForResult forResult(Activity a, String what) {
		ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(a).getNextStartedActivityForResult();
		} while (next != null && !what.equals(next.intent.getAction())
				&& !(next.intent.getComponent() != null && what.equals(next.intent.getComponent().getClassName())));
		assertNotNull("started for result: " + what, next);
		return next;
	}

	/**
	 * A white bitmap with its top half in the given colour. drawRect stops short of h/2, so a 300
	 * by 200 picture fills rows 0 to 99. The parent folder is created first so that the stream can
	 * be opened.
	 */
	static File picture(File file, int w, int h, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		new Canvas(b).drawRect(0, 0, w, h / 2, fill(color));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private static Paint fill(int color) {
		Paint p = new Paint();
		p.setColor(color);
		return p;
	}

	static void pick(Activity form, int w, int h, int color) throws IOException {
		click(form, R.id.question_details_pic);
		Intent picker = forResult(form, Intent.ACTION_PICK).intent;
		// The nanosecond stamp stops repeated picks within one test from writing to the same file.
		File file = picture(new File(form.getCacheDir(), "gallery" + System.nanoTime() + ".jpg"), w, h, color);
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
