/*
 * Keeps at most one spinner dialog open across the app in a static field. show closes whatever the
 * field holds, then builds, stores and shows a new dialog; dismiss clears the field before closing
 * the dialog it held.
 */
package com.valvalio.appclient.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框：show 打开（先关掉前一个），dismiss 关闭。在主线程调用 show；
 * dismiss 可在任意线程调用。
 */
public class ProgressDialogUtil {

	private static ProgressDialog progressDialog;

	public static void show(Context context, String msg, boolean cancelable) {
		dismiss();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		progressDialog = dialog;
		dialog.show();
	}

	public static void dismiss() {
		ProgressDialog dialog = progressDialog;
		// The field is cleared first, so a repeated call finds null and does nothing.
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 页面已关闭，窗口不在了
			}
		}
	}
}
