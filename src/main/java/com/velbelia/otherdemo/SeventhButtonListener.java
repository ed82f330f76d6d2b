/*
 * Does nothing until SettingsLoadTask sets the activity's initialized flag, then opens the menu id
 * from MenuStore.readMenuFive.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

/**
 * 第七个按钮的响应事件处理类。
 * 
 */
class SeventhButtonListener implements View.OnClickListener {
	final MainActivity activity;

	SeventhButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (activity.initialized) {
			int menuId = MenuStore.readMenuFive(this.activity);
			this.activity.openMenu(menuId);
		}
	}
}
