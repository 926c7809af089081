/*
 * Robolectric tests of the board screen, reached as the menu's New button reaches it. Each test
 * resets static state with Host.freshProcess, builds the menu, clicks New, runs the game from the
 * intent the menu started, and draws one frame as the display would. Boards are fixed with
 * Host.load, which writes rows into BejStateData and calls loadImages, and are read back with
 * Host.board. The clock moves only inside Host.run and Host.awaitTick on the main looper, so taps,
 * scoring, falls and bar ticks advance in steps each test controls. Results are read from static
 * labels and flags of LayoutBejeweled and BejeweledView.
 */
package com.evdano.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.evdano.swap.db.HighscoreData;
import com.evdano.swap.db.StateGameData;
import com.evdano.swap.gui.LayoutBejeweled;
import com.evdano.swap.gui.LayoutMenu;
import com.evdano.swap.gui.gameoverlayout;
import com.evdano.swap.gui.paint.BejeweledView;
import com.evdano.swap.sound.Music_main;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** (x + 3y) % 7: no run of three and no move that makes one. */
	static final String[] DEAD = { "01234560", "34560123", "60123456", "23456012", "56012345",
			"12345601", "45601234", "01234560" };
	/**
	 * Swapping (2,1) with (2,2) makes 555 in row 1; the fall then brings the 6 of (2,0) beside
	 * the 66 of row 1, a second run.
	 */
	static final String[] CASCADE = { "01634560", "55066123", "60523456", "23456012",
			"56012345", "12345601", "45601234", "01234560" };

	/** DEAD but for 1s at (5,1), (6,1) and (7,0): the one move is down the last column. */
	static final String[] LAST_COLUMN = { "01234561", "34560113", "60123456", "23456012",
			"56012345", "12345601", "45601234", "01234560" };

	private ActivityController<LayoutBejeweled> controller;
	private LayoutBejeweled game;
	private BejeweledView view;

	@Before
	public void newGame() {
		// Clears the recorded media players and the static flags, so nothing left by an earlier
		// test leaks into this one.
		Host.freshProcess();
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		((Button) menu.findViewById(R.id.New)).performClick();
		// The game is built from the intent the New click actually started, so whatever the menu
		// put in it reaches the activity.
		controller = Robolectric.buildActivity(LayoutBejeweled.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		game = controller.get();
		view = game.findViewById(R.id.bejeweledview);
		Host.frame(view);
	}

	@Test
	public void newGameDealsAFreshBoardAtLevelOne() {
		// cont is 1 after New; MenuTest checks that it is 2 after Continue.
		assertEquals(1, LayoutMenu.cont);
		assertEquals(64, view.mapItems.size());
		assertFalse(Host.board(view).contains("."));
		assertFalse(Host.hasRun(Host.board(view)));
		assertEquals("1", LayoutBejeweled.lbLevel.getText().toString());
		assertEquals("0", LayoutBejeweled.lbScore.getText().toString());
		// The bar starts at 150 and no looper time has passed since setup, so no tick has taken a
		// unit off yet.
		assertEquals(150, LayoutBejeweled.progress.getProgress());
		assertTrue(game.findViewById(R.id.adView) instanceof AdView);
		// the menu's music, then the game's
		assertEquals(2, Host.players.size());
		assertTrue(Host.players.get(1).isPlaying());
		// a second start of the game's music releases the first player
		Music_main.play_main(game, R.raw.u);
		// END is the shadow's state after release, so the first player is released and not merely
		// paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Host.players.get(1)).getState());
		assertTrue(Host.players.get(2).isPlaying());
	}

	@Test
	public void loadImagesRebuildsTheStoredBoard() {
		Host.load(view, CASCADE);
		// Host.board ends every row with a newline, hence the extra one after the join.
		assertEquals(String.join("\n", CASCADE) + "\n", Host.board(view));
	}

	@Test
	public void aSwapThatMakesRunsScoresFallsAndRefills() {
		Host.load(view, CASCADE);
		// Right after a tick, the next one is 1500 ms away at level 1, so the 500 ms run below
		// ends before the bar ticks again and the +10 check is exact.
		Host.awaitTick(view);
		int bar = LayoutBejeweled.progress.getProgress();
		Host.tap(view, 2, 1);
		Host.tap(view, 2, 2);
		Host.run(view, 500);
		// the first run is gone and counted: 3 jewels, shown x10, and 10 more on the bar
		assertEquals(3, BejeweledView.nScore);
		assertEquals("30", LayoutBejeweled.lbScore.getText().toString());
		assertEquals(bar + 10, LayoutBejeweled.progress.getProgress());
		// The refill can make further runs, so only the lower bound is checked: 3 from the swap
		// plus 3 from the cascade's second run.
		Host.run(view, 5000);
		assertTrue(BejeweledView.nScore >= 6);
		// The label stays at nScore times ten through the whole cascade.
		assertEquals(String.valueOf(BejeweledView.nScore * 10),
				LayoutBejeweled.lbScore.getText().toString());
		String board = Host.board(view);
		assertFalse(board, board.contains("."));
		assertFalse(board, Host.hasRun(board));
		assertFalse(BejeweledView.isStop);
		// a hint after a selection scores nothing
		int score = BejeweledView.nScore;
		Host.tap(view, 0, 0);
		((Button) game.findViewById(R.id.hint)).performClick();
		Host.run(view, 300);
		assertEquals(score, BejeweledView.nScore);
	}

	@Test
	public void aSwapWithoutARunSlidesBackAndOnlyNeighboursSwap() {
		Host.load(view, CASCADE);
		String before = Host.board(view);
		Host.tap(view, 0, 0);
		// (0,0) and (1,0) are neighbours, but their swap makes no run in CASCADE, so after 600 ms
		// the board is back as it was and nothing is scored.
		Host.tap(view, 1, 0);
		Host.run(view, 600);
		assertEquals(before, Host.board(view));
		assertEquals(0, BejeweledView.nScore);
		assertFalse(BejeweledView.isStop);
		// the last cell of a row and the first of the next are no neighbours: a new selection
		Host.tap(view, 7, 0);
		Host.tap(view, 0, 1);
		// The second tap became the new selection instead of a swap.
		assertTrue(view.isSelected);
		assertFalse(BejeweledView.isStop);
		// nor are cells two apart
		Host.tap(view, 2, 1);
		assertTrue(view.isSelected);
	}

	@Test
	public void hintMarksAValidMoveAndCostsSix() {
		Host.load(view, LAST_COLUMN);
		Button hint = game.findViewById(R.id.hint);
		hint.performClick();
		assertTrue(view.isHint);
		// Swapping (7,0) down with (7,1) puts a 1 beside the 1s at (5,1) and (6,1). hintX is in
		// pixels, 7 cell widths with 1 pixel allowed for rounding, and hintY is row 0.
		assertEquals(7 * view.getCellWidth(), view.hintX, 1);
		assertEquals(0, view.hintY);
		// No time has run since loading, so the whole drop from 150 to 144 is the hint's cost of
		// six.
		assertEquals(144, LayoutBejeweled.progress.getProgress());
		Host.run(view, 300);
		// The mark alone moves no jewel, so after the clock has run the score is still 0.
		assertEquals(0, BejeweledView.nScore);
	}

	@Test
	public void hintDoesNothingWithoutAMoveWhenSwitchedOffOrWhileScoring() {
		Button hint = game.findViewById(R.id.hint);
		Host.load(view, DEAD);
		// DEAD has no move, so the click marks nothing.
		hint.performClick();
		assertFalse(view.isHint);
		Host.load(view, CASCADE);
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("hints", false)
				.commit();
		hint.performClick();
		assertFalse(view.isHint);
		// With hints off the click costs nothing either: the bar is still at its starting 150.
		assertEquals(150, LayoutBejeweled.progress.getProgress());
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("hints", true)
				.commit();
		Host.tap(view, 2, 1);
		Host.tap(view, 2, 2);
		Host.run(view, 200);
		// 200 ms into scoring the swap, before the board settles, a hint click is refused.
		hint.performClick();
		assertFalse(view.isHint);
	}

	@Test
	public void aRunDownAColumnCountsItsLength() {
		// swapping (0,3) with (1,3) makes four 3s down column 0
		Host.load(view, "01234560", "34560123", "30123456", "23456012", "36012345", "12345601",
				"45601234", "01234560");
		Host.tap(view, 0, 3);
		Host.tap(view, 1, 3);
		Host.run(view, 500);
		// After the swap, column 0 holds a 3 in rows 1 to 4, so all four count and the label shows
		// 40.
		assertEquals(4, BejeweledView.nScore);
		assertEquals("40", LayoutBejeweled.lbScore.getText().toString());
	}

	@Test
	public void aFullBarIsTheNextLevel() {
		long tick = Host.awaitTick(view);
		// Each tick takes one unit, so 150 becomes 149, and at level 1 the ticks are 1500 ms
		// apart.
		assertEquals(149, LayoutBejeweled.progress.getProgress());
		assertEquals(1500, Host.awaitTick(view) - tick);
		// Kept by reference, to show that the next level deals new item objects.
		Object oldBoard = view.mapItems.get(1);
		// With the bar at its maximum, the next tick starts the next level.
		LayoutBejeweled.progress.setProgress(LayoutBejeweled.progress.getMax());
		Host.awaitTick(view);
		// back to 30, less this tick's one
		assertTrue(LayoutBejeweled.isNextLevel);
		assertEquals(29, LayoutBejeweled.progress.getProgress());
		// 2100 ms covers the change of level, after which the flag is cleared, the label reads 2
		// and a new 64-cell board is in place.
		Host.run(view, 2100);
		assertFalse(LayoutBejeweled.isNextLevel);
		assertEquals("2", LayoutBejeweled.lbLevel.getText().toString());
		assertNotSame(oldBoard, view.mapItems.get(1));
		assertEquals(64, view.mapItems.size());
		tick = Host.awaitTick(view);
		// The period drops by 50 ms a level: 1500 ms at level 1, 1450 ms at level 2.
		assertEquals(1450, Host.awaitTick(view) - tick);
	}

	@Test
	public void theBarStandsStillWhileTheGameIsAway() {
		Host.awaitTick(view);
		controller.pause();
		int bar = LayoutBejeweled.progress.getProgress();
		// 4000 ms would hold more than two ticks at 1500 ms, yet the bar may not move while
		// paused.
		Host.run(view, 4000);
		assertEquals(bar, LayoutBejeweled.progress.getProgress());
		controller.resume();
		Host.awaitTick(view);
		// After resume the very next tick takes exactly one unit.
		assertEquals(bar - 1, LayoutBejeweled.progress.getProgress());
	}

	@Test
	public void anEmptyBarIsTimeUp() {
		HighscoreData scores = new HighscoreData(game).openDB();
		// Two scores are stored, 500 the best, so the game-over screen shows 500 as best and the
		// new 120 lands between the two.
		scores.insert(4, 500);
		scores.insert(2, 90);
		scores.closeDB();
		LayoutBejeweled.lbScore.setText("120");
		// An empty bar plus 2000 ms of clock runs the time-up path, which starts gameoverlayout.
		LayoutBejeweled.progress.setProgress(0);
		Host.run(view, 2000);
		gameoverlayout over = Host.next(game, gameoverlayout.class);
		assertEquals("120", ((TextView) over.findViewById(R.id.yourScore)).getText().toString());
		assertEquals("500", ((TextView) over.findViewById(R.id.bestScore)).getText().toString());
		scores.openDB();
		Cursor c = scores.getHighScores();
		assertEquals(3, c.getCount());
		c.moveToPosition(1);
		// Highest first, row 1 is the new game: level in column 1, score in column 2.
		assertEquals(1, c.getInt(1));
		assertEquals(120, c.getInt(2));
		scores.closeDB();
	}

	@Test
	public void backKeyStoresTheOneSavedState() {
		LayoutBejeweled.lbScore.setText("120");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LayoutBejeweled.progress.setProgress(80);
		// Back is pressed twice with different values, yet one row holds the last values, so each
		// save replaces the stored state instead of adding a row.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StateGameData data = new StateGameData(game).openDB();
		Cursor c = data.getAllState();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(1));
		assertEquals(120, c.getInt(2));
		assertEquals(80, c.getInt(3));
		data.closeDB();
	}
}
