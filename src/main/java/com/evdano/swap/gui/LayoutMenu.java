/*
 * Shows the game's main menu and starts the other screens from its buttons. Each button gets its
 * own EventButtonMenu listener built on this activity, and onClick here holds what each button
 * leads to. New and Continue both open the game screen and differ only in the static cont value,
 * which the game screen reads when it sets up its progress bar. Continue first looks in the
 * saved-state table, which the game screen fills when Back is pressed there. The online ranking is
 * read on a worker thread into a static list, and HighscoreServer is started once that read ends.
 */
package com.evdano.swap.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evdano.swap.R;
import com.evdano.swap.db.Highscore;
import com.evdano.swap.db.HighscoreServer;
import com.evdano.swap.db.StateGameData;
import com.evdano.swap.db.User;
import com.evdano.swap.gui.event.EventButtonMenu;
import com.evdano.swap.sound.Music;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LayoutMenu extends Activity {

	/**
	 * Set to 1 by New and 2 by Continue; LayoutBejeweled.init starts the bar at 150 on 1, or at
	 * the view's stored progress on 2.
	 */
	public static int cont;
	/**
	 * Holds the last ranking read for HighscoreServer; null before the first read or when a read
	 * fails.
	 */
	public static List<User> lstUserHighScore = null;
	public static final String SCONTINUE = "No state is stored. Please choose New";

	private Button btcontinue = null;
	private Button btnew = null;
	private Button btoption = null;
	private Button btexit = null;
	private Button bthigh = null;
	private Button bthighonline = null;
	private EventButtonMenu adButtonExit = new EventButtonMenu(this);
	private EventButtonMenu adButtonContinue = new EventButtonMenu(this);
	private EventButtonMenu adButtonNew = new EventButtonMenu(this);
	private EventButtonMenu adButtonOption = new EventButtonMenu(this);
	private EventButtonMenu adButtonHighScore = new EventButtonMenu(this);
	private EventButtonMenu adButtonHighScoreOnline = new EventButtonMenu(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	/**
	 * Runs after setContentView, since these ids are looked up in R.layout.main.
	 */
	private void copyAllComponent() {
		btnew = findViewById(R.id.New);
		btcontinue = findViewById(R.id.Continue);
		btoption = findViewById(R.id.Option);
		btexit = findViewById(R.id.Exit);
		bthigh = findViewById(R.id.HighScore);
		bthighonline = findViewById(R.id.HighScoreOnline);
	}

	/**
	 * Needs copyAllComponent first, or every button here is still null.
	 */
	private void addComponentListioner() {
		btnew.setOnClickListener(adButtonNew);
		btoption.setOnClickListener(adButtonOption);
		btexit.setOnClickListener(adButtonExit);
		btcontinue.setOnClickListener(adButtonContinue);
		bthigh.setOnClickListener(adButtonHighScore);
		bthighonline.setOnClickListener(adButtonHighScoreOnline);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Music.play(this, R.raw.bgm_menu, true);

	}

	@Override
	protected void onPause() {
		super.onPause();

		Music.stop(this);
	}

	/**
	 * Calls onStop directly, then stops the music and the tracker; the Exit case then calls
	 * finish.
	 */
	public void exit(View v) {
		this.onStop();
		Music.stop(this);// Dung nhạc
		// Stop the tracker when it is no longer needed.
		EasyTracker.getInstance(this).activityStop(this);

	}

	// xu ly su kien
	public void onClick(View v) {
		switch (v.getId()) {
		// Mới
		case R.id.New:
			cont = 1;
			Intent i = new Intent(LayoutMenu.this, LayoutBejeweled.class);
			startActivity(i);
			break;
		// Tiếp tục
		case R.id.Continue:
			// The new StateGameData goes into the game screen's static field, which that screen's
			// init replaces later. No rows means nothing was saved, so only the dialog shows. The
			// cursor and database are closed in both branches.
			LayoutBejeweled.sgData = new StateGameData(this);
			LayoutBejeweled.sgData.openDB();
			Cursor mCursor1 = LayoutBejeweled.sgData.getAllState();

			if (mCursor1.getCount() == 0) {
				checkContinue();

			} else {
				cont = 2;
				Intent ic = new Intent(LayoutMenu.this, LayoutBejeweled.class);
				startActivity(ic);

			}
			mCursor1.close();
			LayoutBejeweled.sgData.closeDB();
			break;
		// Setting
		case R.id.Option:
			Intent i1 = new Intent(LayoutMenu.this, Option.class);
			startActivity(i1);
			break;
		// Local high scores
		case R.id.HighScore:
			Intent ih = new Intent(LayoutMenu.this, Highscore.class);
			startActivity(ih);
			break;
		// Online ranking: loaded off the main thread, then shown by HighscoreServer.
		case R.id.HighScoreOnline:
			// The network read runs off the main thread, and the start is posted back to it;
			// HighscoreServer opens even when the read gave null.
			final String url = getString(R.string.ranking_url);
			new Thread(new Runnable() {
				public void run() {
					lstUserHighScore = loadRanking(url);
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(LayoutMenu.this, HighscoreServer.class));
						}
					});
				}
			}).start();
			break;
		// Exit
		case R.id.Exit:
			exit(v);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		copyAllComponent();
		addComponentListioner();

	}

	/**
	 * Reads the ranking, one player a line as name;level;score;date, best first. Null when the
	 * load fails.
	 */
	private static List<User> loadRanking(String url) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new URL(url).openStream(), "UTF-8"));
			List<User> users = new ArrayList<User>();
			String line;
			while ((line = in.readLine()) != null) {
				// Each line needs four fields, with numbers in the second and third; "ann;3;120;x"
				// gives User("ann", 3, 120, "x"). A shorter line or a bad number throws, and the
				// catch returns null for the whole list.
				String[] f = line.split(";");
				users.add(new User(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
			}
			in.close();
			return users;
		} catch (Exception e) {
			return null;
		}
	}

	// hiển thị hop thoại checkcontinue
	private void checkContinue() {
		// Shown when Continue finds no saved state; OK only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(SCONTINUE);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
