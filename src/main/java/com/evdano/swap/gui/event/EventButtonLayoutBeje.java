/*
 * Forwards every click it receives to the LayoutBejeweled passed at construction, whose onClick
 * decides what the click does.
 */
package com.evdano.swap.gui.event;

import android.view.View;

import com.evdano.swap.gui.LayoutBejeweled;

public class EventButtonLayoutBeje implements View.OnClickListener {
	private LayoutBejeweled adLayoutBejeweled;

	public EventButtonLayoutBeje(LayoutBejeweled adLayoutBeje){
		adLayoutBejeweled = adLayoutBeje;
	}
	@Override
	public void onClick(View view) {
		adLayoutBejeweled.onClick(view);
	}

}
