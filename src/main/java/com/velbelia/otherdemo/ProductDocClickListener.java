/*
 * Opens the Photos screen for the current menu's "产品文档" entry when clicked, passing its submenu id
 * and label.
 */
package com.velbelia.otherdemo;

import android.os.Bundle;
import android.view.View;

import com.lorsavan.dao.MenuInfo;
import com.lorsavan.utils.MenuStore;

class ProductDocClickListener implements android.view.View.OnClickListener {

	OtherTwoActivity activity;
	
	ProductDocClickListener(final OtherTwoActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.subMenuId = MenuInfo.findMenuId(MenuStore.getCurrentMenu(), activity.menuId, "产品文档");
      // Only a positive id launches. The id stays on the activity either way, and the
      // online-experience listener writes the same field.
      if (activity.subMenuId > 0) {
          Bundle bundle = new Bundle();
          bundle.putString("menuId", activity.subMenuId+"");
          bundle.putString("menuName", "产品文档");
          activity.launch(activity, Photos.class, bundle);
      }        
  		
  	}

}
