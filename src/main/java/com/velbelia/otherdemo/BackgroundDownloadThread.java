/*
 * Runs on its own thread: decodes the background image at the task's result URL into
 * MainActivity.bitmap, signals the activity's handler, then downloads the same URL again and
 * copies its bytes into a private file.
 */
package com.velbelia.otherdemo;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lorsavan.utils.UserPrefs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载背景图片线程
 * 
 */
class BackgroundDownloadThread extends Thread {

	final BackgroundLoadTask task;

	BackgroundDownloadThread(BackgroundLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		InputStream input = null;
		OutputStream output = null;
		try {
			// The UserPrefs token is appended as a query parameter to the stored URL.
			URL url = new URL(task.result.url + "?token="
					+ UserPrefs.getToken(task.activity));
			input = url.openStream();
			task.activity.bitmap = BitmapFactory.decodeStream(input);
			// 通知UI线程更新背景图到控件
			task.activity.handler.sendEmptyMessage(38183);
			// 读取图片流
			input.close();
			// decodeStream has consumed the first stream, so a fresh one is opened to copy the raw
			// bytes.
			input = url.openStream();
			// 保存图片到内部存储空间
			output = task.activity.openFileOutput(
					"main_bg.png", Context.MODE_PRIVATE);
			byte[] b = new byte[1024];
			int i;
			while ((i = input.read(b)) > 0) {
				output.write(b, 0, i);
			}
			input.close();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(input);
			closeQuietly(output);
		}
	}

	/**
	 * Null streams are skipped and close failures are only logged.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
