/*
 * Settings screen built from R.xml.settings, plus two static readers that any code holding a
 * Context can call to query the music and hints switches. Both readers use the default shared
 * preferences and return true when a switch was never set.
 */
package com.evdano.swap.gui;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.evdano.swap.R;

/**
 * Settings screen with the music and hints switches, both on by default.
 */
public class Option extends PreferenceActivity {
	/**
	 * These keys are the ones the switches in the settings XML write, since MenuTest toggles the
	 * switches by the same strings and the getters then read the new values.
	 */
	private static final String OPT_MUSIC = "music";
	private static final String OPT_HINTS = "hints";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	public static boolean getMusic(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_MUSIC, true);
	}

	public static boolean getHints(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_HINTS, true);
	}
}
