/*
 * Downloads the background image named by the task's fetched result and hands it to the activity's
 * handler for display. It then downloads the image again to cache the raw bytes in a private app
 * file.
 */
package com.velbelia.otherdemo;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorsavan.utils.UserPrefs;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class BackgroundImageDownloadThread2 extends Thread{

	FetchImageInfoTask task = null;
	
	BackgroundImageDownloadThread2(FetchImageInfoTask task) {
		super();
		this.task = task;
	}

	@Override
	public void run() {
		try {
			// The session token is appended as a query parameter to the stored image URL.
			URL uri = new URL(task.result.imageUrl + "?token=" + UserPrefs.getToken(task.activity));
			InputStream is = null;
			FileOutputStream fos = null;
			try {
			is = uri.openStream();
			task.activity.bitmap = BitmapFactory.decodeStream(is);
			task.activity.handler.sendEmptyMessage(38178);
			// A decoded stream cannot be replayed, so the URL is opened a second time for the file
			// copy.
			is.close();
			is = uri.openStream();
			
			//other_two_bg.png 缓存图片名称
			fos= task.activity.openFileOutput("other_two_bg.png", Context.MODE_PRIVATE);

			byte[] buf = new byte[1024];			
			int ch = -1;
			while ((ch = is.read(buf)) > 0) {
				fos.write(buf, 0, ch);
			}
			
			} finally {
				try {
					if (is != null) is.close();
				} finally {
					if (fos != null) fos.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
