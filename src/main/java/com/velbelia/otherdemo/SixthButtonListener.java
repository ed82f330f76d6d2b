/*
 * Ignores clicks until the activity is initialized, then opens the menu id returned by
 * MenuStore.readMenuFour.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

class SixthButtonListener implements View.OnClickListener {
	final MainActivity activity;

	SixthButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (this.activity.initialized) {
			int menuId = MenuStore.readMenuFour(this.activity);
			this.activity.openMenu(menuId);
		}
	}
}
