/*
 * Opens the Photos screen when a row of the activity's eList is tapped, but only if that entry's
 * hot field equals "true". Taps on other rows, or with no list loaded, do nothing.
 */
package com.velbelia.otherdemo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class EListItemClickListener  implements AdapterView.OnItemClickListener {

	final Other_SuccessDemoActivity activity;
	
	EListItemClickListener(Other_SuccessDemoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long arg3) {
		//是否推荐
		if(this.activity.data != null && this.activity.data.detail != null && this.activity.data.detail.eList != null && 
				this.activity.data.detail.eList.size() > 0 && "true".equals(this.activity.data.detail.eList.get(position).hot)) {
			// The entry id goes into the bundle as succId, together with a fixed menuName, and the
			// bundle is handed to the activity's launch method.
			String succId = this.activity.data.detail.eList.get(position).id;
			Bundle bundle = new Bundle();
			bundle.putString("succId", succId);
			bundle.putString("menuName", "案例详情");
			this.activity.launch(this.activity, Photos.class, bundle);
		}
	}
}
