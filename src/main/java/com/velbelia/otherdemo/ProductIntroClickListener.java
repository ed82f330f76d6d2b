/*
 * Saves the product-introduction submenu under the current menu and, only when the returned id is
 * positive, opens Photos with the id as a string extra and the menu name.
 */
package com.velbelia.otherdemo;

import android.os.Bundle;
import android.view.View;

import com.lorsavan.dao.MenuInfo;
import com.lorsavan.utils.MenuStore;

class ProductIntroClickListener implements View.OnClickListener {
	final OtherTwoActivity activity;

	ProductIntroClickListener(OtherTwoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.subMenuId = MenuInfo.saveMenu(MenuStore.getCurrentMenu(), activity.menuId, "产品介绍");
		if (activity.subMenuId > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("menuId", "" + activity.subMenuId);
			bundle.putString("menuName", "产品介绍");
			activity.launch(activity, Photos.class, bundle);
		}
	}
}
