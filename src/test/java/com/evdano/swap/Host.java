package com.evdano.swap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evdano.swap.db.BejStateData;
import com.evdano.swap.gui.LayoutBejeweled;
import com.evdano.swap.gui.LayoutMenu;
import com.evdano.swap.gui.paint.BejeweledView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part in the tests: what the launcher, the renderer and the media service do, and a
 * fresh process's static state for each test.
 */
final class Host {
	static final List<MediaPlayer> players = new ArrayList<>();

	static void freshProcess() {
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		BejeweledView.isStop = false;
		LayoutBejeweled.isNextLevel = false;
		LayoutBejeweled.isTimeUp = false;
		LayoutBejeweled.hsData = null;
		LayoutMenu.lstUserHighScore = null;
	}

	/** Starts the manifest's launcher activity, as the launcher does. */
	static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(info.packageName, info.name);
		return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Builds the activity that the last startActivity of `from` asked for. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws one frame of the view, as the display would. */
	static void frame(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	/** Lets the main looper's clock run for ms, drawing a frame every 30 ms. */
	static void run(View view, long ms) {
		for (long t = 0; t < ms; t += 30) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			frame(view);
		}
	}

	/** Runs the clock until the time bar moves; returns the clock then. */
	static long awaitTick(View view) {
		int bar = LayoutBejeweled.progress.getProgress();
		for (int t = 0; t < 5000 && bar == LayoutBejeweled.progress.getProgress(); t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			frame(view);
		}
		return SystemClock.uptimeMillis();
	}

	static void tap(BejeweledView view, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(x + 0.5f) * view.getCellWidth(), (y + 0.5f) * view.getCellHeight(), 0));
	}

	/** Stores a board (kinds 0-6, a string a row) as 64 rows and has the view load it. */
	static void load(BejeweledView view, String... rows) {
		BejStateData data = new BejStateData(view.getContext()).openDB();
		data.removeAllBej();
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				data.insertBejState(rows[y].charAt(x) - '0' + 1, x, y, x, y, view.nIdincre(x, y));
		data.closeDB();
		view.loadImages();
		frame(view);
	}

	/** The board's kinds (0-6), a string a row, '.' where a cell is empty or misplaced. */
	static String board(BejeweledView view) {
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				int id = view.nIdincre(x, y);
				com.evdano.swap.gui.paint.table.Items item = view.mapItems.get(id);
				boolean ok = item != null && item.nId == id && item.saveX == x && item.saveY == y;
				sb.append(ok ? (char) ('0' + item.indexBitmap - 1) : '.');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** True when three equal kinds stand in a row or a column. */
	static boolean hasRun(String board) {
		String[] rows = board.split("\n");
		for (int a = 0; a < 8; a++)
			for (int b = 0; b < 6; b++) {
				char h = rows[a].charAt(b), v = rows[b].charAt(a);
				if (h == rows[a].charAt(b + 1) && h == rows[a].charAt(b + 2)
						|| v == rows[b + 1].charAt(a) && v == rows[b + 2].charAt(a))
					return true;
			}
		return false;
	}
}
