/*
 * Any click on the view this is attached to calls finish on the owning web activity.
 */
package com.velbelia.otherdemo;

import android.view.View;

/**
* 处理应用点击事件
* 
*/
class WebCloseClickListener implements View.OnClickListener {
	
	final Other_WebActivity activity;

	WebCloseClickListener(Other_WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		this.activity.finish();
	}
}
