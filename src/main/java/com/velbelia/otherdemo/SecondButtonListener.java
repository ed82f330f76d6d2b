/*
 * Ignores clicks until the activity is initialized, then opens the menu id returned by
 * MenuStore.readMenuTen.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

class SecondButtonListener implements View.OnClickListener {
	final MainActivity activity;

	SecondButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (activity.initialized) {
			int menuId = MenuStore.readMenuTen(activity);
			activity.openMenu(menuId);
		}
	}
}
