/*
 * For message code 38183 only, stretches the activity's stored bitmap to fill bgImage using
 * FIT_XY; any other code is ignored.
 */
package com.velbelia.otherdemo;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class MainActivityHandler extends Handler{
	final MainActivity activity;

	MainActivityHandler(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 显示已加载的背景图片
		if(msg.what == 38183){
			activity.bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.bgImage.setImageBitmap(activity.bitmap);
		}
	}
}
