/*
 * Tests the three SQLite helpers directly against the Robolectric application context, with no
 * screen involved. Each test opens a helper, exercises insert, edit, lookup and removal, then
 * closes it. Cursor columns are read by index: from 1 on they hold the inserted values in the
 * order they were passed.
 */
package com.evdano.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.evdano.swap.db.BejStateData;
import com.evdano.swap.db.HighscoreData;
import com.evdano.swap.db.StateGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void highscoreDataKeepsScoresHighestFirst() {
		HighscoreData data = new HighscoreData(context).openDB();
		long a = data.insert(1, 300);
		long b = data.insert(2, 100);
		long c = data.insert(3, 200);
		assertTrue(data.edit((int) b, 2, 900));
		// edit returns true only for an id that exists; 99 matches no row.
		assertFalse(data.edit(99, 2, 900));
		assertTrue(data.remove((int) c));
		Cursor high = data.getHighScores();
		high.moveToFirst();
		// Highest score first: the edited 900, then 300; 200 was removed.
		assertEquals(900, high.getInt(2));
		high.moveToNext();
		assertEquals(300, high.getInt(2));
		assertEquals(2, high.getCount());
		Cursor one = data.getScoreById((int) a);
		// The cursor from getScoreById is read without moveToFirst, so it comes back already on
		// its row.
		assertEquals(1, one.getInt(1));
		// An unknown id gives an empty cursor, not an error.
		assertEquals(0, data.getScoreById(99).getCount());
		data.removeAll();
		assertEquals(0, data.getAllScores().getCount());
		data.closeDB();
	}

	@Test
	public void stateGameDataKeepsTheSavedGames() {
		StateGameData data = new StateGameData(context).openDB();
		long a = data.insert(3, 120, 80);
		long b = data.insert(4, 200, 50);
		assertTrue(data.edit((int) a, 5, 300, 70));
		Cursor one = data.getStateGameById((int) a);
		assertEquals(5, one.getInt(1));
		assertEquals(300, one.getInt(2));
		assertEquals(70, one.getInt(3));
		assertTrue(data.remove((int) b));
		assertEquals(1, data.getAllState().getCount());
		data.removeAll();
		assertEquals(0, data.getAllState().getCount());
		data.insert(1, 0, 150);
		// deleDB also leaves the table empty and still readable.
		data.deleDB();
		assertEquals(0, data.getAllState().getCount());
		data.closeDB();
	}

	@Test
	public void bejStateDataKeepsTheBoardRows() {
		BejStateData data = new BejStateData(context).openDB();
		long a = data.insertBejState(3, 1, 2, 1f, 1.5f, 18);
		long b = data.insertBejState(4, 2, 2, 2f, 2f, 19);
		assertTrue(data.editBejState((int) a, 5, 1, 2, 1f, 2f, 18));
		Cursor one = data.getBejStateById((int) a);
		assertEquals(5, one.getInt(1));
		// Column 5 is the fifth value passed, edited from 1.5f to 2f.
		assertEquals(2f, one.getFloat(5), 0);
		assertEquals(18, one.getInt(6));
		assertTrue(data.removeBejState((int) b));
		// A second removal of the same id finds nothing and returns false.
		assertFalse(data.removeBejState((int) b));
		data.removeAllBej();
		assertEquals(0, data.getAllBej().getCount());
		data.insertBejState(1, 0, 0, 0f, 0f, 1);
		data.deleDB();
		assertEquals(0, data.getAllBej().getCount());
		data.closeDB();
	}
}
