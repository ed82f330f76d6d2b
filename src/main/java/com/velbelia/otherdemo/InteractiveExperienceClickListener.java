/*
 * Registers the interactive-experience submenu under the current menu and, when MenuInfo.saveMenu
 * returns a positive id, opens Other_VideoPlayerActivity with that id and the menu name as string
 * extras; zero or negative ids leave the screen unchanged.
 */
package com.velbelia.otherdemo;

import android.os.Bundle;
import android.view.View;

import com.lorsavan.dao.MenuInfo;
import com.lorsavan.utils.MenuStore;

class InteractiveExperienceClickListener implements View.OnClickListener {
	final OtherTwoActivity activity;

	InteractiveExperienceClickListener(OtherTwoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.subMenuId = MenuInfo.saveMenu(MenuStore.getCurrentMenu(), activity.menuId, "互动体验");
		if (activity.subMenuId > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("menuId", "" + activity.subMenuId);
			bundle.putString("menuName", "互动体验");
			activity.launch(activity, Other_VideoPlayerActivity.class, bundle);
		}
	}
}
