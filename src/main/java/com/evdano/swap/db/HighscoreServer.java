/*
 * Activity that draws the global high score list held in LayoutMenu.lstUserHighScore as a table
 * built in code. The table has a title row spanning five columns, a header row, and then one row
 * per User with rank, name, level, score and date. A null list shows an error text instead, and
 * any exception while the table is being built sends the user to LayoutMenu. The back key also
 * starts LayoutMenu instead of finishing this activity in the default way.
 */
package com.evdano.swap.db;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdano.swap.gui.LayoutMenu;

import java.util.List;

public class HighscoreServer extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			List<User> lstUser = LayoutMenu.lstUserHighScore;
			if (lstUser != null) {
				TableLayout table = new TableLayout(this);
				// Stretching and shrinking every column lets the five columns share the screen
				// width.
				table.setStretchAllColumns(true);
				table.setShrinkAllColumns(true);

				TableRow rowTitle = new TableRow(this);
				rowTitle.setGravity(Gravity.CENTER_HORIZONTAL);
				TableRow rowLabels = new TableRow(this);

				TextView txtTitle = new TextView(this);
				txtTitle.setText("Global Online High Score");
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				txtTitle.setGravity(Gravity.CENTER);
				txtTitle.setTypeface(Typeface.SERIF, Typeface.BOLD);
				TableRow.LayoutParams params_title = new TableRow.LayoutParams();
				// The span of 5 matches the five label columns, so the title is centred across the
				// full table width.
				params_title.span = 5;

				rowTitle.addView(txtTitle, params_title);

				TextView lblRank = new TextView(this);
				lblRank.setText("Rank");
				lblRank.setTypeface(Typeface.SERIF, Typeface.BOLD);

				rowLabels.addView(lblRank);

				TextView lblname = new TextView(this);
				lblname.setText("Name");
				lblname.setTypeface(Typeface.SERIF, Typeface.BOLD);

				rowLabels.addView(lblname);

				TextView lblLevel = new TextView(this);
				lblLevel.setText("Level");
				lblLevel.setTypeface(Typeface.SERIF, Typeface.BOLD);

				rowLabels.addView(lblLevel);

				TextView lblScore = new TextView(this);
				lblScore.setText("Score");
				lblScore.setTypeface(Typeface.SERIF, Typeface.BOLD);

				rowLabels.addView(lblScore);

				TextView lblDate = new TextView(this);
				lblDate.setText("Date");
				lblDate.setTypeface(Typeface.SERIF, Typeface.BOLD);

				rowLabels.addView(lblDate);

				// i is both the index into row_list and the rank shown, so ranks follow the list's
				// own order: the first User gets rank 1, the second rank 2, and so on.
				int i = 0;
				TableRow[] row_list = new TableRow[100];

				table.addView(rowTitle);
				table.addView(rowLabels);

				for (User k : lstUser) {
					row_list[i] = new TableRow(this);

					TextView txtRank = new TextView(this);
					txtRank.setText(String.valueOf(i + 1));
					row_list[i].addView(txtRank);

					TextView txtName = new TextView(this);
					txtName.setText(k.getName());
					row_list[i].addView(txtName);

					TextView txtlevel = new TextView(this);
					txtlevel.setText(String.valueOf(k.getLevel()));
					row_list[i].addView(txtlevel);

					TextView txtScore = new TextView(this);
					txtScore.setText(String.valueOf(k.getScore()));
					row_list[i].addView(txtScore);

					TextView txtDate = new TextView(this);
					txtDate.setText(k.getDate());
					row_list[i].addView(txtDate);

					table.addView(row_list[i]);
					i++;
				}

				setContentView(table);

			} else {
				TextView error = new TextView(this);
				error.setText("Error Internet Connection");
				error.setTypeface(Typeface.SERIF, Typeface.BOLD);
				setContentView(error);
			}
		} catch (Exception e) {
			// Any exception thrown while reading users or building views ends up here and opens
			// the menu, so no partial table is shown.
			Intent i = new Intent(this, LayoutMenu.class);
			startActivity(i);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Only the back key is consumed; other keys return false without going to the superclass
		// handler.
		boolean bReturn = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, LayoutMenu.class);
			startActivity(i);
			bReturn = true;
		}
		return bReturn;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forces portrait whenever a configuration change reaches this activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
