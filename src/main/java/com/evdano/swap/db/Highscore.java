/*
 * Activity that shows the local top scores. It opens the shared HighscoreData kept in
 * LayoutBejeweled.hsData, creating it when that is null, writes up to ten rows sorted by score
 * into one TextView, and then closes the database. The reset button deletes every score and
 * redraws the empty message, and it is hidden whenever no score is shown.
 */
package com.evdano.swap.db;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdano.swap.R;
import com.evdano.swap.gui.LayoutBejeweled;

public class Highscore extends Activity implements View.OnClickListener {
	private Button btReset;
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscore);

		btReset = findViewById(R.id.btReset);
		btReset.setOnClickListener(this);

		// Both branches run the same open, show and close sequence; the else branch first creates
		// the shared instance with this activity as its context.
		int score = 0;
		if (LayoutBejeweled.hsData != null) {
			LayoutBejeweled.hsData.openDB();
			score = showScores();
			LayoutBejeweled.hsData.closeDB();
			if (score == 0)
				btReset.setVisibility(View.INVISIBLE);
			else
				btReset.setVisibility(View.VISIBLE);
		}
		else {
			LayoutBejeweled.hsData = new HighscoreData(this);

			LayoutBejeweled.hsData.openDB();
			score = showScores();
			LayoutBejeweled.hsData.closeDB();
			if (score == 0)
				btReset.setVisibility(View.INVISIBLE);
			else
				btReset.setVisibility(View.VISIBLE);
		}
	}

	public void displayAllScore(Cursor c) {
		Toast.makeText(this,
				"id: " + c.getString(0) + ", level: " + c.getString(1)
						+ ", score: " + c.getString(2), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Returns how many rows were written, at most 10, and onCreate uses this to show or hide the
	 * reset button. Numbers below 10 get a leading zero: row 3 at level 7 reads "03 level: 07",
	 * and row 10 at level 12 reads "10 level: 12".
	 */
	private int showScores() {
		StringBuilder sb = new StringBuilder();
		sb.append("        Saved Highscore:\n\n");
		int i = 0;
		String strid, strlevel;

		mCursor = LayoutBejeweled.hsData.getHighScores();
		while (mCursor.moveToNext() && i < 10) {
			i++;
			int level = mCursor.getInt(1);
			int score = mCursor.getInt(2);
			if (i == 10)
				strid = String.valueOf(i);
			else
				strid = "0" + i;
			if (level >= 10)
				strlevel = String.valueOf(level);
			else
				strlevel = "0" + level;
			sb.append(strid).append("       level: ").append(strlevel)
					.append("       score: ").append(score).append("\n");
		}

		TextView tv = findViewById(R.id.hScore);

		// getCount counts every row in the cursor, not only the ten that were listed.
		if (mCursor.getCount() == 0)
			tv.setText("   \n\n\nList of High scores are empty, plz play game");
		else
			tv.setText(sb);
		mCursor.close();

		return i;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btReset:
			LayoutBejeweled.hsData.openDB();
			LayoutBejeweled.hsData.removeAll();
			// Runs while the database is still open because it queries it; after removeAll it
			// finds no rows and shows the empty message.
			showScores();
			LayoutBejeweled.hsData.closeDB();

			btReset.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
