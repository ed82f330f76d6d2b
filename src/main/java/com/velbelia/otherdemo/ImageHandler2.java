/*
 * Shows the activity's bitmap in its image view, stretched to fill it, when a message with what
 * 38179 arrives; other messages are ignored.
 */
package com.velbelia.otherdemo;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageHandler2 extends Handler {

	Other_SuccessDemoActivity activity;
	
	ImageHandler2(Other_SuccessDemoActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 消息处理函数  
	 */
	public void handleMessage(Message msg) {
		if(msg.what == 38179){
			activity.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.imageView.setImageBitmap(activity.bitmap);
		}
	}
}
