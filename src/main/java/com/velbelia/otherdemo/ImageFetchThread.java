/*
 * Fetches one URL via ImageLoader off the calling thread, caches the drawable under that URL and
 * posts it to the given handler.
 */
package com.velbelia.otherdemo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class ImageFetchThread extends Thread {
	final ImageLoader loader;
	final String url;
	final Handler handler;

	ImageFetchThread(ImageLoader loader, String urlString, Handler handler) {
		this.loader = loader;
		this.url = urlString;
		this.handler = handler;
	}

	public void run() {
		// 图片在线程中被加载，不影响主线程进行用户交互
		Drawable drawable = this.loader.fetchDrawable(this.url);
		// A failed fetch caches a null reference, which loadImage treats as a miss.
		this.loader.imageCache.put(this.url, new SoftReference<Drawable>(drawable));
		Message message = handler.obtainMessage(0, drawable);
		handler.sendMessage(message);
	}
}
