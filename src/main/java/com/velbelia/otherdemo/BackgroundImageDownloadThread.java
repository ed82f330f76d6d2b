/*
 * Worker thread started by SuccessDemoLoadTask. It opens the task result's url with the user's
 * token appended as a query parameter and decodes the image into the activity's bitmap. It then
 * opens the same url a second time and copies the raw bytes into a private file. Any exception is
 * printed and the thread ends.
 */
package com.velbelia.otherdemo;

import android.graphics.BitmapFactory;

import com.lorsavan.utils.UserPrefs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class BackgroundImageDownloadThread extends Thread {
	final SuccessDemoLoadTask task;
	
	BackgroundImageDownloadThread(SuccessDemoLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			
			URL uri = new URL(task.result.url + "?token=" + UserPrefs.getToken(task.activity));
			InputStream is = uri.openStream();
			task.activity.bitmap = BitmapFactory.decodeStream(is);
			// The message goes out only after the bitmap field is assigned, so the handler sees
			// the new bitmap.
			task.activity.handler.sendEmptyMessage(38179);
			is.close();
			
			is = uri.openStream();
			try {
				OutputStream os = this.task.activity.openFileOutput("success_demo_bg.png", 
						this.task.activity.MODE_PRIVATE);
				try {
					byte[] b = new byte[1024];
					int j = 0;
					while((j = is.read(b)) > 0) {
						os.write(b, 0, j);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
