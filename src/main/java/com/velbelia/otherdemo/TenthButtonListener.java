/*
 * Does nothing until SettingsLoadTask marks the activity initialized, then opens the menu id from
 * MenuStore.readMenuEight.
 */
package com.velbelia.otherdemo;

import android.view.View;

import com.lorsavan.utils.MenuStore;

/**
 * 第十个按钮的响应事件处理类。
 * 
 */
class TenthButtonListener implements View.OnClickListener {
	final MainActivity activity;

	TenthButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (activity.initialized) {
			int menuId = MenuStore.readMenuEight(activity);
			this.activity.openMenu(menuId);
		}
	}
}
