/*
 * Ignores clicks until the activity is initialized, then opens the menu id returned by
 * MenuStore.readMenuNine.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

class FirstButtonListener implements View.OnClickListener {
	final MainActivity activity;

	FirstButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (activity.initialized) {
			int menuId = MenuStore.readMenuNine(activity);
			activity.openMenu(menuId);
		}
	}
}
