/*
 * Shows OtherTwoActivity's bitmap in its image view, stretched with FIT_XY, when a message with
 * code 38178 arrives; other codes are ignored.
 */
package com.velbelia.otherdemo;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class PhotoBitmapHandler extends Handler {
	final OtherTwoActivity activity;

	PhotoBitmapHandler(OtherTwoActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		if (message.what == 38178) {
			activity.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.imageView.setImageBitmap(this.activity.bitmap);
		}
	}
}
