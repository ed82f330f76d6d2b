/*
 * Passes the drawable in a message to the callback with the URL fixed at construction; built
 * without a Looper argument, it runs on the creating thread.
 */
package com.velbelia.otherdemo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ImageHandler extends Handler {
	final ImageLoader loader;
	final ImageCallback callback;
	final String url;

	ImageHandler(ImageLoader loader, ImageCallback callback, String url) {
		this.loader = loader;
		this.callback = callback;
		this.url = url;
	}

	public void handleMessage(Message message) {
		this.callback.onImageLoaded((Drawable) message.obj, this.url);
	}
}
