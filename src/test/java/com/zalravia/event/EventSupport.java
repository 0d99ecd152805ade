/*
 * Runs the Robolectric scenes that the event tests need. It taps views and drains the main looper,
 * reads list rows between headers and footers, and opens a question screen from the main event
 * screen. It also supplies audio: it registers raw resources and recordings with ShadowMediaPlayer
 * and feeds ShadowAudioRecord a fixed wave. audioHost must run before any player is created so
 * that its listener sees every player.
 */
package com.zalravia.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalravia.R;
import com.zalravia.TestSupport;
import com.zalravia.activity.QiuruisiMainActivity;
import com.zalravia.utils.FilePathUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the diagnosis and event tests: taps, list rows, pages and the audio host. */
final class EventSupport {

	private EventSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls cond every 20 ms and idles the main looper between polls so posted UI work can change
	 * the state. The deadline is a long so large second counts do not overflow. A condition that
	 * is already true returns at once without idling.
	 */
	static void waitFor(String what, int seconds, BooleanSupplier cond) throws InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Sends a DOWN and an UP at the same instant and point (1, 1), then idles the looper so the
	 * click the view posts actually runs.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Skips header and footer positions. With one header, one footer and a count of 5, it reads
	 * adapter positions 1 to 3, which is three rows.
	 */
	static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			out.add(TestSupport.texts(a.getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Waits for the rank list to fill before tapping, then follows the activity the tap started
	 * and returns it.
	 */
	static Activity question(int button) {
		Activity main = TestSupport.follow(new Intent(app(), QiuruisiMainActivity.class));
		ListView rank = main.findViewById(R.id.xListView_qiuruisi_score_rank);
		TestSupport.waitUntil("the event screen", () -> rows(rank).size() > 0);
		tap(main.findViewById(button));
		return TestSupport.follow(TestSupport.nextStarted(main));
	}

	static List<ShadowMediaPlayer> audioHost() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Players are collected in creation order, so the last entry is always the newest.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registers each raw resource under its android.resource URI, with a duration read from
		// its WAV header, so playing a clip can prepare.
		for (Field f : R.raw.class.getFields()) {
			int id = f.getInt(null);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id),
					wav(app().getResources().openRawResource(id)));
		}
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				// Each read is filled completely in blocks of 20 bytes that alternate 60 and -60:
				// bytes 0-19 are 60, bytes 20-39 are -60. The samples are never zero, and the
				// pattern restarts at each call.
				for (int i = 0; i < n; i++) {
					b[off + i] = (byte) ((i / 20) % 2 == 0 ? 60 : -60);
				}
				return n;
			}
		});
		return players;
	}

	static File recording() throws IOException {
		// Takes the most recently modified .wav; get() throws if there is none.
		File[] wavs = new File(FilePathUtils.getDefaultDataPath(app())).listFiles((d, n) -> n.endsWith(".wav"));
		File f = Arrays.stream(wavs).max(Comparator.comparingLong(File::lastModified)).get();
		// Registers the file by its absolute path so a player given that path can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), wav(new FileInputStream(f)));
		return f;
	}

	private static ShadowMediaPlayer.MediaInfo wav(InputStream in) throws IOException {
		byte[] h = new byte[44];
		try (DataInputStream d = new DataInputStream(in)) {
			d.readFully(h);
		}
		// Duration in ms is the data size at offset 40 times 1000, divided by the byte rate at
		// offset 28. For example, 640000 bytes at 32000 bytes per second gives 20000 ms. The long
		// product avoids int overflow, and readFully throws if there are fewer than 44 bytes.
		ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
		return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 0);
	}
}
