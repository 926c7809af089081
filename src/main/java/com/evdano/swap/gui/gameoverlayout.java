/*
 * Shows the final score and the best score, both read from static fields that
 * LayoutBejeweled.returnMain sets before starting this screen.
 */
package com.evdano.swap.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evdano.swap.R;

public class gameoverlayout extends Activity {
	
	private Button btnTry;
	private TextView bestS;
	private TextView yourscore;
	public static TextView lbllose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gameover);
		init();
	}
	private void init(){
		bestS = findViewById(R.id.bestScore);
		bestS.setText(String.valueOf(LayoutBejeweled.bestScore));
		yourscore = findViewById(R.id.yourScore);
		yourscore.setText(String.valueOf(LayoutBejeweled.yourscore));
	}
	
	
	@Override
	protected void onStop() {
		// Leaving this screen ends the whole process, so no other screen is shown after it.
		System.exit(0);
		super.onStop();
	}
}
