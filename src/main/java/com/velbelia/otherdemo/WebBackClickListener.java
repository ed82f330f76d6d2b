/*
 * Finishes the owning web activity when the view this listener is attached to is clicked.
 */
package com.velbelia.otherdemo;

import android.view.View;

/**
* 处理应用点击事件
* 
*/
class WebBackClickListener implements View.OnClickListener {
	
	final Other_WebActivity activity;

	WebBackClickListener(Other_WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		this.activity.finish();
	}
}
