/*
 * Shows short or long toasts from any thread, and drops the call when the context is null.
 */
package com.valvalio.appclient.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示框。可在任意线程调用：不在主线程时转到主线程显示。
 */
public class ToastUtil {

	public static void showShortToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		if (context == null) {
			return;
		}
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
