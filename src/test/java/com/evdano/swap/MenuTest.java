/*
 * Robolectric tests of the start menu and the screens it opens: the launcher entry, menu music,
 * New and Continue, the Option switches, Exit, the local high score list and the online ranking.
 * Every test starts from Host.freshProcess, and screens opened by a button are built through
 * Host.next from the intent the menu started, after checking its target class. Music is checked
 * through the MediaPlayers that Host records as they are created, index 0 being the menu's. The
 * online tests run a local HTTP server process on the port of R.string.ranking_url and wait in
 * real time for the menu's background load.
 */
package com.evdano.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdano.swap.db.HighscoreData;
import com.evdano.swap.db.Highscore;
import com.evdano.swap.db.HighscoreServer;
import com.evdano.swap.gui.LayoutBejeweled;
import com.evdano.swap.gui.LayoutMenu;
import com.evdano.swap.gui.Option;
import com.evdano.swap.gui.paint.BejeweledView;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Holds the ranking file the server reads; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void freshProcess() {
		Host.freshProcess();
	}

	private static void click(Activity activity, int id) {
		((Button) activity.findViewById(id)).performClick();
	}

	@Test
	public void theLauncherOpensTheMenuAndNewDealsABoard() throws Exception {
		// Host.launch resolves the manifest's launcher activity, so this shows that the launcher
		// entry is the menu.
		Activity menu = Host.launch();
		assertTrue(menu instanceof LayoutMenu);
		for (int id : new int[] { R.id.New, R.id.Continue, R.id.HighScore, R.id.Option, R.id.Exit })
			assertTrue(((Button) menu.findViewById(id)).getText().length() > 0);
		// Player 0 is the first one created after freshProcess: the menu's music.
		assertTrue(Host.players.get(0).isPlaying());
		click(menu, R.id.New);
		LayoutBejeweled game = Host.next(menu, LayoutBejeweled.class);
		BejeweledView view = game.findViewById(R.id.bejeweledview);
		Host.frame(view);
		assertEquals(64, view.mapItems.size());
	}

	@Test
	public void menuMusicPlaysOnlyInFront() {
		ActivityController<LayoutMenu> controller = Robolectric.buildActivity(LayoutMenu.class)
				.setup();
		assertTrue(Host.players.get(0).isPlaying());
		controller.pause();
		// Leaving the front releases the menu's player (END), not just pauses it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Host.players.get(0)).getState());
	}

	@Test
	public void continueResumesTheSavedGame() {
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		click(menu, R.id.New);
		ActivityController<LayoutBejeweled> left = Robolectric.buildActivity(
				LayoutBejeweled.class, shadowOf(menu).getNextStartedActivity()).setup();
		BejeweledView view = left.get().findViewById(R.id.bejeweledview);
		Host.frame(view);
		// Recorded before leaving, so the resumed board can be compared cell by cell.
		String board = Host.board(view);
		LayoutBejeweled.lbLevel.setText("3");
		LayoutBejeweled.lbScore.setText("120");
		LayoutBejeweled.progress.setProgress(80);
		// Back saves the state; pause and stop then take the game out of front as leaving it
		// would, before Continue is clicked.
		left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		left.pause().stop();
		click(menu, R.id.Continue);
		LayoutBejeweled game = Host.next(menu, LayoutBejeweled.class);
		view = game.findViewById(R.id.bejeweledview);
		Host.frame(view);
		// cont is 2 after Continue, against 1 after New in GameTest.
		assertEquals(2, LayoutMenu.cont);
		assertEquals("3", LayoutBejeweled.lbLevel.getText().toString());
		assertEquals("120", LayoutBejeweled.lbScore.getText().toString());
		assertEquals(80, LayoutBejeweled.progress.getProgress());
		// the board that was left, not a new deal
		assertEquals(board, Host.board(view));
	}

	@Test
	public void continueWithoutAStateAsksForNew() {
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		click(menu, R.id.Continue);
		assertEquals("No state is stored. Please choose New",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No intent was started: with no saved state the menu shows the dialog instead of opening
		// the game.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void optionSwitchesMusicAndHintsOff() {
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		assertTrue(Option.getMusic(menu) && Option.getHints(menu));
		click(menu, R.id.Option);
		Option option = Host.next(menu, Option.class);
		((SwitchPreference) option.findPreference("music")).setChecked(false);
		((SwitchPreference) option.findPreference("hints")).setChecked(false);
		// The switches write the same default preferences that Option's getters read, so the
		// menu's context sees both changes at once.
		assertFalse(Option.getMusic(menu));
		assertFalse(Option.getHints(menu));
		// neither the menu's music nor the game's plays now
		Host.players.clear();
		LayoutMenu again = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		click(again, R.id.New);
		Host.next(again, LayoutBejeweled.class);
		assertTrue(Host.players.isEmpty());
	}

	@Test
	public void exitStopsTheMusicAndCloses() {
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		click(menu, R.id.Exit);
		assertTrue(menu.isFinishing());
		// Exit releases the menu's player as well as finishing the menu.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Host.players.get(0)).getState());
	}

	@Test
	public void localHighScoresListTheBestTenAndReset() {
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		HighscoreData scores = new HighscoreData(menu).openDB();
		// Eleven scores, 100 to 1100 at levels 1 to 11: one more than the list shows.
		for (int level = 1; level <= 11; level++)
			scores.insert(level, level * 100);
		scores.closeDB();
		click(menu, R.id.HighScore);
		Highscore screen = Host.next(menu, Highscore.class);
		TextView list = screen.findViewById(R.id.hScore);
		String[] lines = list.getText().toString().split("\n");
		assertEquals(12, lines.length);
		assertEquals("01       level: 11       score: 1100", lines[2]);
		assertEquals("10       level: 02       score: 200", lines[11]);
		Button reset = screen.findViewById(R.id.btReset);
		assertEquals(View.VISIBLE, reset.getVisibility());
		reset.performClick();
		assertTrue(list.getText().toString().contains("empty"));
		// After reset the text reports an empty list and the button is hidden, so it can't be
		// pressed again.
		assertEquals(View.INVISIBLE, reset.getVisibility());
	}

	/** Clicks the online ranking and waits for its background load to open the next screen. */
	private static HighscoreServer openRanking() throws InterruptedException {
		LayoutMenu menu = Robolectric.buildActivity(LayoutMenu.class).setup().get();
		click(menu, R.id.HighScoreOnline);
		// The load runs off the main thread: up to 100 polls 100 ms apart (10 s), each idling the
		// main looper so the result it posts can start the next activity.
		for (int i = 0; i < 100 && shadowOf(menu).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Host.next(menu, HighscoreServer.class);
	}

	private static String row(ViewGroup table, int index) {
		// Joins a table row's cell texts with single spaces, so a whole row compares as one
		// string.
		TableRow row = (TableRow) table.getChildAt(index);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			sb.append(((TextView) row.getChildAt(i)).getText()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void onlineRankingComesFromTheServer() throws Exception {
		File ranking = folder.newFile("ranking.txt");
		// Lines are name;level;score;date, in file order ann, bob, cy.
		Files.write(ranking.toPath(), "ann;3;700;2026-12-01\nbob;5;1200;2026-12-02\ncy;1;50;2026-12-03\n"
				.getBytes("UTF-8"));
		// The port comes from the app's own ranking_url resource, so the server listens where the
		// app will connect.
		int port = new URL(Robolectric.buildActivity(LayoutMenu.class).get()
				.getString(R.string.ranking_url)).getPort();
		// Runs RankingServer.java as a single-file program in a child process with this JVM's
		// java, sharing its console.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/RankingServer.java", String.valueOf(port), ranking.getPath()).inheritIO()
				.start();
		try {
			// Up to 300 connection attempts, 100 ms apart (30 s), to wait until the server
			// accepts.
			for (int i = 0; i < 300; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException notYet) {
					Thread.sleep(100);
				}
			}
			HighscoreServer screen = openRanking();
			ViewGroup table = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content))
					.getChildAt(0);
			// Rows from index 1 are the header and then the players by score: bob's 1200 ranks
			// first although he is second in the file, because the server sends the highest score
			// first.
			assertEquals("Rank Name Level Score Date", row(table, 1));
			assertEquals("1 bob 5 1200 2026-12-02", row(table, 2));
			assertEquals("2 ann 3 700 2026-12-01", row(table, 3));
			assertEquals("3 cy 1 50 2026-12-03", row(table, 4));
		} finally {
			// Runs even when an assertion fails: the server process is stopped and awaited, which
			// frees the port for later tests.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void onlineRankingWithoutServerSaysSo() throws Exception {
		HighscoreServer screen = openRanking();
		TextView error = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content))
				.getChildAt(0);
		// With no server on the port, the content is one TextView holding the error message
		// instead of a table.
		assertEquals("Error Internet Connection", error.getText().toString());
		// Back returns to the menu
		screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
						android.view.KeyEvent.KEYCODE_BACK));
		// Back opens the menu through a new intent.
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(LayoutMenu.class.getName(), back.getComponent().getClassName());
	}
}
