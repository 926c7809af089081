/*
 * Click listener that passes each click straight to the LayoutMenu given at construction, so that
 * layout handles it.
 */
package com.evdano.swap.gui.event;

import android.view.View;

import com.evdano.swap.gui.LayoutMenu;

public class EventButtonMenu implements View.OnClickListener {
	private LayoutMenu adLayoutMenu;
	public EventButtonMenu(LayoutMenu adLayoutMenu){
		this.adLayoutMenu = adLayoutMenu;
	}
	@Override
	public void onClick(View view) {
		adLayoutMenu.onClick(view);
	}

}
