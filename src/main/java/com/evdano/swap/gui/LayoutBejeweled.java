package com.evdano.swap.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdano.swap.R;
import com.evdano.swap.db.BejStateData;
import com.evdano.swap.db.HighscoreData;
import com.evdano.swap.db.StateGameData;
import com.evdano.swap.gui.event.EventButtonLayoutBeje;
import com.evdano.swap.gui.paint.BejeweledView;
import com.evdano.swap.gui.paint.table.Items;
import com.evdano.swap.sound.Music;
import com.evdano.swap.sound.Music_main;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Game screen. Its static fields are shared: LayoutMenu sets sgData and cont before starting it,
 * and gameoverlayout reads bestScore and yourscore after returnMain.
 */
public class LayoutBejeweled extends Activity {
	
	public static BejStateData bsData ;
	public static HighscoreData hsData;
	public static StateGameData sgData;// nhung state con sot lai
	public static int bestScore = 0;
	public static int yourscore = 0;
	public static boolean isPause = false;
	public static boolean isTimeUp = false;
	public static boolean isNextLevel = false;
	public static TextView lbLevel;
	public static TextView lbScore;
	private BejeweledView view1;
	private Button btPause = null;
	private Button btHint = null;
	public static int iLevel; // may level roi ma

	/**
	 * Each tick moves the bar by this amount, so the bar drains one point per tick.
	 */
	private static final int INCREPROGRESS = -1;
	public static ProgressBar progress = null;
	/**
	 * Delay in ms between ticks. Each level up cuts it by 50, so it goes 1500, then 1450, then
	 * 1400.
	 */
	private int timelevelProcess = 1500;
	private RefreshHandlerprogressBar mHandlerProgressBar = new RefreshHandlerprogressBar();
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	private RefreshHandlerTimeUp mRedrawHandlerTimeUp = new RefreshHandlerTimeUp();// ham timeup
	private AdView mAdView;
/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_bejeweled);
		init();
		 
		  // Find the AdView as defined in your layout.
	      mAdView = findViewById(R.id.adView);
	      // Initiate a generic request.
	      AdRequest adRequest = new AdRequest.Builder().build();
	      
	      // Load the AdView with the ad request..
	      mAdView.loadAd(adRequest);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen stays in portrait even when the configuration changes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	private EventButtonLayoutBeje adButton;
	private void init(){
		hsData=new HighscoreData(this);
		sgData = new StateGameData(this);// nhung state con sot lai
		bsData = new BejStateData(this);
		lbScore=findViewById(R.id.score);
		// The label shows the view's score times ten. returnMain reads this text back as an int.
		lbScore.setText(String.valueOf(BejeweledView.nScore * 10));
		view1 = findViewById(R.id.bejeweledview);
		// The view is hidden first so the alpha animation fades it in.
		view1.setVisibility(View.INVISIBLE);
		Animation an = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view1.startAnimation(an);
		view1.setVisibility(View.VISIBLE);
		adButton = new EventButtonLayoutBeje(this);
		progress = findViewById(R.id.progressbar);
		btHint = findViewById(R.id.hint);
		btHint.setOnClickListener(adButton);
		lbLevel = findViewById(R.id.labellevel);
		// When cont is 1 (New), the bar starts at 150. When cont is 2 (Continue), it starts at the
		// view's saved progress.
		if (LayoutMenu.cont == 1) {
			progress.setProgress(150);
		} else if (LayoutMenu.cont == 2) {
			progress.setProgress(view1.nProgess);
		}
		// Starts the tick loop that drains the bar.
		progressBar();
	}
	
	/**
	 * Shows the game over screen. bestScore becomes the largest of the current score and every
	 * stored score.
	 */
	public void returnMain(){
		hsData.openDB();// mo database
		try{
			// Both values come from the label text, which must parse as an int.
			bestScore = Integer.parseInt(String.valueOf(lbScore.getText()));
			yourscore = Integer.parseInt(String.valueOf(lbScore.getText()));
			Cursor data1 = hsData.getAllScores();
			if(data1 != null && data1.getCount()>0){
				while(data1.moveToNext()){ 	
					String temp=data1.getString(data1.getColumnIndex("score")); //ep lai kieu string ro ghi vao String clmn
					if(bestScore <  Integer.parseInt(temp)){
						bestScore =  Integer.parseInt(temp);
					}
					System.out.println("tesst doene !!"+temp);
				}
				data1.close();//nho dong data
			}	
			// vao mh giao dien cua game over
			Intent i = new Intent(LayoutBejeweled.this,gameoverlayout.class);
			startActivity(i);
		}catch (Exception e) {
			finish();
		}
		// This runs whether or not the try block finished, so the current level and score are
		// stored either way.
		hsData.insert(Integer.parseInt(String.valueOf(lbLevel.getText())), Integer.parseInt(String.valueOf(lbScore.getText())));//dua vao dtb
		hsData.closeDB();
	}
	public static void setScoreofProgres(){
		// Each call adds 10 to the bar.
		progress.setProgress(progress.getProgress() + 10);
	}
	
	public void onClick(View view){
		switch (view.getId())
		{
		case R.id.hint:	
			// A hint is given only while play is running, hints are enabled in Option, and no gems
			// are waiting to be scored.
			if(!BejeweledView.isStop && Option.getHints(LayoutBejeweled.this) && view1.arrayScored_Gems.size() <= 0){
				int[] hintXY = view1.checkValidMove();
				// A negative coordinate means there is no valid move, so nothing happens.
				if(hintXY[0]<0 || hintXY[1] <0){ //no more move
				}else{ // give hint
					//Trừ điểm 
					int deCre = progress.getProgress() - 6;
					if(deCre < 0) deCre = 0;
					progress.setProgress(deCre);
					// Cell indices are turned into pixel positions by the cell size.
					view1.hintX =(int) (hintXY[0]*view1.getCellWidth());
					view1.hintY =(int) (hintXY[1]*view1.getCellHeight());
					view1.isHint =true;
					view1.isSelected = false;
					view1.updateHint();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEventDown = false;
		// Back saves the game and its board. removeAll comes before insert so only one state row
		// exists, which is what Continue in the menu checks for.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isEventDown = true;
			super.onKeyDown(keyCode, event);
			sgData.openDB();
			sgData.removeAll();
			sgData.insert(Integer.parseInt(lbLevel.getText().toString()),
					Integer.parseInt(lbScore.getText().toString()),
					progress.getProgress());
			System.out.println(" da bam phim cung");// neu phim cung
			System.out.println("view1.mapItems.size() = "+view1.mapItems.size());
			sgData.closeDB();
			// The board goes with it, each jewel at rest in its cell, for Continue to load.
			bsData.openDB();
			bsData.removeAllBej();
			for (Items item : view1.mapItems.values())
				bsData.insertBejState(item.indexBitmap, item.saveX, item.saveY, item.saveX,
						item.saveY, item.nId);
			bsData.closeDB();
		} 
		else {
			isEventDown = super.onKeyDown(keyCode, event);
		}
		return isEventDown;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Music_main.play_main(this, R.raw.u);
		// The bar drains again, from one loop only; a level up's pause goes on where it stood.
		mHandlerProgressBar.removeCallbacksAndMessages(null);
		progressBar();
		update();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Music_main.stop_main(this);
		// The bar stands still while the screen is away.
		mHandlerProgressBar.removeCallbacksAndMessages(null);
		mRedrawHandler.removeCallbacksAndMessages(null);
	} 
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A new tick is scheduled only while no pause, level up or time up is in progress. Setting any
	 * of these flags stops the loop.
	 */
	public void progressBar(){
		
		if(!isPause && !isNextLevel && !isTimeUp){

			mHandlerProgressBar.sleep(timelevelProcess);
		}
	}
	
	class RefreshHandlerprogressBar extends Handler{

		@Override
        public void handleMessage(Message msg) {	
			// On a full bar the game levels up: the bar resets to 30, ticks get 50 ms faster, and
			// the loop pauses 2000 ms through update().
			if(progress.getProgress() >= progress.getMax()){
				levelup(); // am level up
				iLevel++;
				isNextLevel = true;
				view1.isInit = false;
				progress.setProgress(30);
				timelevelProcess -= 50; // lay thoi gian cong voi thoi gian moi level
				update();
			}else if(progress.getProgress() <= 0){		
				System.out.println(" progress nho hon 0!!!!!");
				isTimeUp = true;
				timeup(); // am gameover
				updateTimeUp();
			}
			// This runs after both branches, so after a level up the bar goes from 30 to 29. The
			// call below schedules nothing while a flag is set.
			progress.incrementProgressBy(INCREPROGRESS);// truyen vao gia tri ma se duoc cong voi progress
			progressBar();
		}
		public void sleep(long delayMillis) {
            sendMessageDelayed(obtainMessage(), delayMillis);
		}
	}
	
	public void update() {
		if(isNextLevel)
			mRedrawHandler.sleep(2000);
	}
	
	public void updateTimeUp() {
		if(isTimeUp){
			mRedrawHandlerTimeUp.sleep(300); 
		}
	}
	class RefreshHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Clearing the flag lets progressBar() restart the tick loop.
			isNextLevel = false;
			view1.invalidate();
			progressBar();
		}
		public void sleep(long delayMillis) {
			this.sendMessageDelayed(obtainMessage(),delayMillis);
		}
	}
	class RefreshHandlerTimeUp extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared before leaving, so a later progressBar() call is not blocked.
			isTimeUp = false;
			System.out.println("chay vao handlemessage1");
			returnMain();
		}
		public void sleep(long delayMillis) { 
			this.sendMessageDelayed(obtainMessage(),delayMillis);
		}
	}
	
	public void levelup(){
		Music.play(LayoutBejeweled.this, R.raw.levelup, false);
		Animation an = AnimationUtils.loadAnimation(this, R.anim.levelup);
		view1.startAnimation(an);
	}
	
	public void timeup(){
		Music.play(LayoutBejeweled.this, R.raw.gameover, false);
		Animation an = AnimationUtils.loadAnimation(this, R.anim.timeup);
		view1.startAnimation(an);
		System.out.println("chay vao ham timeup");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back ends the whole process, not just this screen.
		System.exit(0);   
	}
}
