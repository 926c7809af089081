/*
 * Keeps local scores as level/score rows in a SQLite table keyed by an autoincrement scoreId.
 * openDB must run before any query or write, since those use mDB, and closeDB releases the
 * database; each openDB builds a new DBHelper. getHighScores returns the rows ordered by score,
 * highest first, which is the order in which Highscore lists them.
 */
package com.evdano.swap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//  save score game
public class HighscoreData {
	public static final String SID = "scoreId";
	public static final String SLEVEL = "level";
	public static final String SSCORE = "score";

	public static final String DB_TABLE = "Score";
	public static final String DB_NAME = "ScoreDB";
	public static final int DB_VERSION = 2;

	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;
	/**
	 * Sort clause for getHighScores; scores that are equal come back in no fixed order.
	 */
	private static String ORDER_BY = SSCORE + " DESC";
	private final Context mContext;

	public HighscoreData(Context c) {
		mContext = c;
	}

	/**
	 * On the first open, DBHelper.onCreate builds the table. An older stored version triggers
	 * onUpgrade, which drops the table and every saved score with it.
	 */
	public HighscoreData openDB() {
		mDBHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void closeDB() {
		mDBHelper.close();
	}

	public long insert(int level, int score) {
		ContentValues c = new ContentValues();
		c.put(SLEVEL, level);
		c.put(SSCORE, score);

		return mDB.insert(DB_TABLE, null, c);
	}

	public boolean edit(int _id, int level, int score) {
		ContentValues c = new ContentValues();
		c.put(SLEVEL, level);
		c.put(SSCORE, score);

		// Returns true only when a row with this id existed and was updated.
		return mDB.update(DB_TABLE, c, SID + "=" + _id, null) > 0;
	}

	public boolean remove(int _id) {
		return mDB.delete(DB_TABLE, SID + "=" + _id, null) > 0;
	}

	public void removeAll() {
		// Walks every row and deletes each one by its id in column 0, cast from long to int.
		Cursor c = getAllScores();
		while (c.moveToNext())
			remove((int) c.getLong(0));
		c.close();
	}

	public Cursor getAllScores() {
		return mDB.query(DB_TABLE, new String[] { SID, SLEVEL, SSCORE }, null,
				null, null, null, null);
	}

	public Cursor getHighScores() {
		return mDB.query(DB_TABLE, new String[] { SID, SLEVEL, SSCORE }, null,
				null, null, null, ORDER_BY);
	}

	public Cursor getScoreById(int _id) {
		Cursor c = mDB.query(true, DB_TABLE,
				new String[] { SID, SLEVEL, SSCORE }, SID + "=" + _id, null,
				null, null, null, null);
		// Leaves the cursor on the first row so its columns can be read at once; an unknown id
		// gives an empty cursor.
		if (c != null)
			c.moveToFirst();

		return c;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE "
						+ DB_TABLE
						+ "("
						+ SID
						+ " integer PRIMARY KEY autoincrement, level int, score int);");
			} catch (SQLException ex) {
				// A failed CREATE is printed and not rethrown, so openDB still returns normally.
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("DBAdapter", "Updating database...");
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
}
