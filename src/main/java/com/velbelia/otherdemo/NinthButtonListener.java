/*
 * Does nothing until SettingsLoadTask marks the activity initialized, then opens the menu id from
 * MenuStore.readMenuSeven.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

/**
 * 第九个按钮的响应事件处理类。
 * 
 */
class NinthButtonListener implements View.OnClickListener {
	final MainActivity activity;

	NinthButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (activity.initialized) {
			int menuId = MenuStore.readMenuSeven(activity);
			this.activity.openMenu(menuId);
		}
	}
}
