/*
 * Saves game progress as rows of level, score and a progress value (sprogess) in a SQLite table
 * keyed by an autoincrement stateId. openDB must be called before any read or write, because those
 * use mDB, and closeDB must be called afterwards; each openDB builds a new DBHelper. deleDB
 * empties the table by dropping and rebuilding it through DBHelper.onUpgrade.
 */
package com.evdano.swap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// save state game
public class StateGameData{
	public static final String SID = "stateId";
	public static final String SLEVEL = "level";
	public static final String SSCORE = "score";
	public static final String SPROGESS = "sprogess";
	public static final String DB_TABLE = "StateGame";
	
	public static final String DB_NAME = "StateGameDB";
	public static final int DB_VERSION = 2;
	
	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;
	private final Context mContext;
	
	public StateGameData(Context c){
		mContext = c;
	}
	
	public StateGameData openDB(){
		mDBHelper = new DBHelper(mContext, DB_NAME, null, DB_VERSION);
			mDB = mDBHelper.getWritableDatabase();
		return this;
	}
	
	public void closeDB(){
		mDBHelper.close();
	}
	
	/**
	 * Calls onUpgrade directly, without any version change, to drop the table and create it again.
	 * It needs openDB first.
	 */
	public void deleDB(){
		mDBHelper.onUpgrade(mDB, DB_VERSION, DB_VERSION);
	}
	
	public long insert(int level, int score, int sprogess){
		ContentValues c = new ContentValues();
			c.put(SLEVEL, level);
			c.put(SSCORE, score);
			c.put(SPROGESS, sprogess);
		return mDB.insert(DB_TABLE, null, c);
	}
	
	public boolean edit(int _id, int level, int score, int sprogess){
		ContentValues c = new ContentValues();
			c.put(SLEVEL, level);
			c.put(SSCORE, score);
			c.put(SPROGESS, sprogess);
		// Returns true only if a row with this id existed; the id is placed in the where clause as
		// a number.
		return mDB.update(DB_TABLE, c, SID + "=" + _id, null) > 0;
	}
	
	public boolean remove(int _id){
		return mDB.delete(DB_TABLE, SID + "=" + _id, null) > 0;
	}
	
	public void removeAll(){
		// Deletes each row by its id from column 0, cast from long to int.
		Cursor c = getAllState();
		while (c.moveToNext()){
			remove((int) c.getLong(0));
		}
		c.close();
	}
	
	public Cursor getAllState(){
		return mDB.query(DB_TABLE, new String[] {SID, SLEVEL, SSCORE, SPROGESS},
				null, null, null, null, null);
	}
	
	public Cursor getStateGameById(int _id){
		Cursor c =
			mDB.query(true, DB_TABLE, new String[] {SID, SLEVEL, SSCORE, SPROGESS},
					SID + "=" + _id, null, null, null, null, null);
		// Moves to the first row so callers can read it straight away; an unknown id gives an
		// empty cursor.
		if (c != null){
			c.moveToFirst();
		}
		
		return c;
	}
	
	private static class DBHelper extends SQLiteOpenHelper{
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("CREATE TABLE " + DB_TABLE +
						"(" + SID + " integer PRIMARY KEY autoincrement," +
								SLEVEL + " int, " +
								SSCORE + " int, " +
								SPROGESS + " int);");
			} catch (SQLException ex){
				// A failed CREATE is printed and not rethrown, so openDB still returns.
				ex.printStackTrace();
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("DBAdapter", "Updating database...");
			// Dropping the table first means any saved state is lost whenever the stored version
			// is older than DB_VERSION.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}
}
