/*
 * Stores the saved pieces of a level in a SQLite table, with one row per piece holding a bitmap
 * index, a saved x/y position, float x/y increments and an nId value. Callers must call openDB
 * before any query or write, because each of those uses mDB, and call closeDB afterwards. Each
 * openDB builds a fresh DBHelper. Rows are keyed by an autoincrement BejID, which editBejState,
 * removeBejState and getBejStateById match by putting the integer straight into the where clause.
 */
package com.evdano.swap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// save state of bej level
public class BejStateData {
	public static final String SID = "BejID";
	public static final String SINDEXBITMAP = "indexbitmap";
	public static final String SSAVEX = "savex";
	public static final String SSAVEY = "savey";
	public static final String SINCREX = "increX";
	public static final String SINCREY = "increY";
	public static final String SNID = "nId";
	public static final String DB_TABLE = "BejState";

	public static final String DB_NAME = "BejStateDB";
	public static final int DB_VERSION = 2;

	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;
	private final Context mContext;

	public BejStateData(Context c) {
		mContext = c;
	}

	/**
	 * On first use, getWritableDatabase creates the table through DBHelper.onCreate. When the
	 * stored version is below DB_VERSION, it drops and rebuilds the table through onUpgrade.
	 */
	public BejStateData openDB() {
		mDBHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void closeDB() {
		mDBHelper.close();
	}

	/**
	 * Empties the table by calling onUpgrade directly, which drops the table and recreates it. It
	 * needs openDB first because it uses mDB.
	 */
	public void deleDB() {
		mDBHelper.onUpgrade(mDB, DB_VERSION, DB_VERSION);
	}

	// Bejewled
	public long insertBejState(int indexbitmap, int savex, int savey,
			float increX, float increY, int nId) {
		ContentValues c = new ContentValues();
		c.put(SINDEXBITMAP, indexbitmap);
		c.put(SSAVEX, savex);
		c.put(SSAVEY, savey);
		c.put(SINCREX, increX);
		c.put(SINCREY, increY);
		c.put(SNID, nId);
		return mDB.insert(DB_TABLE, null, c);
	}

	public boolean editBejState(int _id, int indexbitmap, int savex, int savey,
			float increX, float increY, int nId) {
		ContentValues c = new ContentValues();
		c.put(SINDEXBITMAP, indexbitmap);
		c.put(SSAVEX, savex);
		c.put(SSAVEY, savey);
		c.put(SINCREX, increX);
		c.put(SINCREY, increY);
		c.put(SNID, nId);
		// Returns true only when a row with this id existed, so an unknown id updates nothing and
		// gives false.
		return mDB.update(DB_TABLE, c, SID + "=" + _id, null) > 0;
	}

	public boolean removeBejState(int _id) {
		return mDB.delete(DB_TABLE, SID + "=" + _id, null) > 0;
	}

	public void removeAllBej() {
		// Deletes the rows one at a time, using column 0 (the BejID) of each row, cast from long
		// to int for removeBejState.
		Cursor c = getAllBej();
		while (c.moveToNext())
			removeBejState((int) c.getLong(0));
		c.close();
	}

	public Cursor getAllBej() {
		return mDB.query(DB_TABLE, new String[] { SID, SINDEXBITMAP,
				SSAVEX, SSAVEY, SINCREX, SINCREY, SNID }, null, null, null,
				null, null);
	}

	public Cursor getBejStateById(int _id) {
		Cursor c = mDB.query(true, DB_TABLE, new String[] { SID,
				SINDEXBITMAP, SSAVEX, SSAVEY, SINCREX, SINCREY, SNID },
				SID + "=" + _id, null, null, null, null, null);
		// Moves to the first row so callers can read columns at once; when no row matches the id,
		// the cursor is empty.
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
						+ " integer PRIMARY KEY autoincrement,"
						+ SINDEXBITMAP
						+ " int, "
						+ SSAVEX
						+ " int, "
						+ SSAVEY
						+ " int, "
						+ SINCREX
						+ " float, "
						+ SINCREY
						+ " float, "
						+ SNID + " int);");
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("DBAdapter", "Updating database...");
			// Any stored rows are lost here, because the table is dropped before onCreate rebuilds
			// it.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
}
