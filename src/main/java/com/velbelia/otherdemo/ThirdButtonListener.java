/*
 * Ignores clicks until the activity is initialized, then opens the menu id returned by
 * MenuStore.readMenuOne.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

class ThirdButtonListener implements View.OnClickListener {
	final MainActivity activity;

	ThirdButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (this.activity.initialized) {
			int menuId = MenuStore.readMenuOne(activity);
			this.activity.openMenu(menuId);
		}
	}
}
