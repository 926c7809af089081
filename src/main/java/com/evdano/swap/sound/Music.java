/*
 * Plays one raw sound resource at a time through a single static MediaPlayer: play releases any
 * current player before creating the next one, and stop releases the player and clears the field.
 */
package com.evdano.swap.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.evdano.swap.gui.Option;

public class Music {
	private static MediaPlayer mp = null;

	public static void play(Context context, int resId, boolean looping) {
		// When music is off in Option, nothing plays.
		if (Option.getMusic(context)) {
			stop(context);
			mp = MediaPlayer.create(context, resId);
			mp.setLooping(looping);
			mp.start();
		}
	}

	public static void stop(Context context) {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
}
