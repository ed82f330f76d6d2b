/*
 * Ignores clicks until the activity is initialized, then opens the menu id returned by
 * MenuStore.readMenuTwo.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

class FourthButtonListener implements View.OnClickListener {
	final MainActivity activity;
	
	FourthButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (activity.initialized) {
			int menuId = MenuStore.readMenuTwo(activity);
			activity.openMenu(menuId);
		}
	}
}
