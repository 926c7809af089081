/*
 * Keeps one static looping MediaPlayer for background music, started only when the music option is
 * enabled and released by stop_main.
 */
package com.evdano.swap.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.evdano.swap.gui.Option;

public class Music_main {
	private static MediaPlayer mp_main = null;

	public static void play_main(Context context, int music_id) {
		if (Option.getMusic(context)) {
			// Stops and releases any previous player first, so starting a new track never leaves
			// the old one playing.
			stop_main(context);
			mp_main = MediaPlayer.create(context, music_id);
			mp_main.setLooping(true);
			mp_main.setVolume(1f, 1f);
			mp_main.start();
			System.out.println("starting media !!!");
		}
	}

	public static void stop_main(Context context) {
		if (mp_main != null) {
			System.out.println("dang o day !!!");
			mp_main.stop();
			mp_main.release();
			mp_main = null;
			System.out.println("stop media roi !!!");
		}
	}
}
