/*
 * Opens the web page for the current menu's "在线体验" entry when clicked.
 */
package com.velbelia.otherdemo;

import android.os.Bundle;
import android.view.View;

import com.lorsavan.dao.MenuInfo;
import com.lorsavan.utils.MenuStore;

class OnlineExperienceClickListener implements android.view.View.OnClickListener {
	
	OtherTwoActivity activity;
	
	OnlineExperienceClickListener(final OtherTwoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The found id is stored on the activity even when no entry matches; a value of 0 or less
		// launches nothing.
		activity.subMenuId = MenuInfo.findMenuId(MenuStore.getCurrentMenu(), activity.menuId, "在线体验");
      if (activity.subMenuId > 0) {
          Bundle bundle = new Bundle();
          // Passed as text, e.g. id 12 becomes "12".
          bundle.putString("menuId", activity.subMenuId+"");
          bundle.putString("menuName", "在线体验");
          
          activity.launch(activity, Other_WebActivity.class, bundle);
      } 
	}
}
