/*
 * Robolectric test with native graphics, so bitmaps are really drawn, saved and decoded. A
 * generated picture is picked into QuestionDetailsActivity and opened in PicEditActivity from its
 * thumbnail. There it is rotated, drawn on and erased through synthetic touches, then submitted.
 * The saved file's pixels are checked with a colour tolerance, and the result is handed back to
 * the form, which must replace its thumbnail.
 */
package com.zalravia.question;

import static com.zalravia.question.Questions.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.PicEditActivity;
import com.zalravia.activity.QuestionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicEditTest {

	private static void touch(View v, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A stroke is three events: down at the start, one move at the midpoint and up at the end.
	 */
	private static void stroke(View v, int x1, int y1, int x2, int y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * True when every channel differs by less than 60, which absorbs JPEG loss and edge smoothing;
	 * for example, (230, 20, 15) is near red, with gaps of 25, 20 and 15.
	 */
	private static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
	}

	// From a thumbnail; rotation, pen, straight line and eraser change the saved picture, which replaces the thumbnail
	@Test
	public void editedPictureReplacesTheThumbnail() throws Exception {
		// The editor saves under external storage, so the storage must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		QuestionDetailsActivity form = Questions.start(QuestionDetailsActivity.class,
				new Intent().putExtra("subid", "7").putExtra("subIcon", 6));
		// The picked picture is 300 by 200, blue in its top half and white below.
		Questions.pick(form, 300, 200, Color.BLUE);
		LinearLayout strip = form.findViewById(R.id.question_details_image_layout);
		strip.getChildAt(0).findViewById(R.id.question_details_linearlayout_item_button).performClick();
		ShadowActivity.IntentForResult edit = Questions.forResult(form, PicEditActivity.class.getName());
		String original = edit.intent.getBundleExtra("bundle").getStringArrayList("list").get(0);
		PicEditActivity editor = TestSupport.follow(edit.intent);
		RelativeLayout content = editor.findViewById(R.id.pic_edit_main_ll_content);
		// The drawing view is the content layout's last child. Measuring it with zero specs, which
		// are unspecified with no size, gives the view's own preferred size, and the centre is
		// taken from that.
		View canvas = content.getChildAt(content.getChildCount() - 1);
		canvas.measure(0, 0);
		int cx = canvas.getMeasuredWidth() / 2, cy = canvas.getMeasuredHeight() / 2;

		// One left turn and two right turns leave the picture one step right of where it began.
		// The expected colours below assume that the blue top half ends up on the right and that
		// the picture is taller than it is wide.
		click(editor, R.id.pic_edit_main_bt_left);
		click(editor, R.id.pic_edit_main_bt_right);
		click(editor, R.id.pic_edit_main_bt_right);
		click(editor, R.id.pic_edit_main_bt_pen);
		assertEquals("画笔模式", Questions.text(editor, R.id.common_top_main_tv_subject_name));
		stroke(canvas, cx - 40, cy, cx + 40, cy);
		// Only the down and up points shape the straight line. So the move's point off to the side
		// is expected to stay blue, while a point on the line turns red.
		click(editor, R.id.pic_edit_main_bt_pen_line);
		touch(canvas, MotionEvent.ACTION_DOWN, cx, cy - 60);
		touch(canvas, MotionEvent.ACTION_MOVE, cx + 50, cy - 30);
		touch(canvas, MotionEvent.ACTION_UP, cx, cy + 60);
		// The eraser runs over the right end of the pen stroke, so that part shows the blue
		// picture again while the left part of the stroke stays red.
		click(editor, R.id.pic_edit_main_bt_clear);
		stroke(canvas, cx + 20, cy, cx + 40, cy);
		click(editor, R.id.common_top_main_tv_submit);

		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		ArrayList<String> after = result.getStringArrayListExtra("list");
		assertEquals(1, after.size());
		assertNotEquals(original, after.get(0));
		assertTrue(after.get(0).startsWith(Environment.getExternalStorageDirectory() + "/pic/"));
		Bitmap saved = BitmapFactory.decodeFile(after.get(0));
		assertTrue(saved.getHeight() > saved.getWidth());
		int x = saved.getWidth() / 2, y = saved.getHeight() / 2;
		assertTrue(near(saved.getPixel(x - 30, y), Color.RED));
		assertTrue(near(saved.getPixel(x, y - 50), Color.RED));
		assertTrue(near(saved.getPixel(x + 45, y - 30), Color.BLUE));
		assertTrue(near(saved.getPixel(x + 30, y), Color.BLUE));
		// This point in the left half near the top should show the white part of the picture.
		assertTrue(near(saved.getPixel(x / 2, 10), Color.WHITE));

		// Writing the result through a Parcel and reading it back gives the form a separate Intent
		// rather than the object the editor holds.
		Parcel parcel = Parcel.obtain();
		result.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		shadowOf(form).receiveResult(edit.intent, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
		// There is still only one thumbnail, because the edited picture replaces the original
		// instead of being added beside it.
		assertEquals(1, strip.getChildCount());
		ImageView thumb = strip.getChildAt(0).findViewById(R.id.question_details_linearlayout_item_iv);
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		// The centre lies on red marks that were not erased.
		assertTrue(near(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), Color.RED));
	}
}
