/*
 * Handles the web page's UI requests by action name: a spinner progress dialog that can be started
 * and stopped, alert, confirm and tip messages, and the web view's width and height. execute reads
 * params as a JSON array and dispatches on the Function value. It returns OK with no data unless
 * width or height supplies a number, and any exception, including an unknown action name, becomes
 * an ERROR result. The dialog is built on the UI thread. progressStart, progressStop and the
 * posted runnable coordinate through pendingProgress and progressDialog under this object's lock,
 * so a stop that arrives before the dialog is built cancels it.
 */
package com.sylaza.wademobile.func;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.frame.PluginResult.Status;

import org.json.JSONArray;

/**
 * 本地功能列表插件
 */
public class MobileUi extends Plugin {
	/** 本地接口中提供的方法. */
	public static enum Function {
		progressStart, progressStop, alert, confirm, tip, width, height
	}

	/**
	 * The dialog on screen, or null. Only the UI-thread runnable sets it; progressStart,
	 * progressStop and a user cancel clear it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * The newest progressStart request that has not yet been built. Its runnable creates a dialog
	 * only while it is still this value.
	 */
	private Runnable pendingProgress = null;

	public MobileUi(WadeMobileActivity context) {
		super(context);
	}

	@Override
	public PluginResult execute(String action, String params, String callback,
			long waitoutTime) {
		Status status = Status.OK;
		PluginResult pr = null;

		try {
			JSONArray args = new JSONArray(params);
			final Function mobileUi = Enum.valueOf(Function.class, action);
			switch (mobileUi) {
			case progressStart:
				progressStart(args.getString(0), args.getString(1));
				break;
			case progressStop:
				progressStop();
				break;
			case alert:
				context.alert(args.getString(0), args.getString(1));
				break;
			case confirm:
				// Lists come as comma-separated text, and a missing list arrives as the text
				// "null" and becomes null. For example, events "a(),b()" and buttons "Yes,No" make
				// Yes run a() and No run b().
				String[] events = args.getString(2) == null
						|| args.getString(2).equals("null") ? null : args
						.getString(2).split(",");//获取按钮回调事件
				String[] buttons = args.getString(3) == null
						|| args.getString(3).equals("null") ? null : args
						.getString(3).split(",");//获取按钮名称
				confirm(args.getString(0), args.getString(1), events, buttons);
				break;
			case tip:
				// The display time defaults to 1 when absent; non-numeric text throws, which ends
				// in an ERROR result.
				int time = Integer.parseInt( args.getString(1) == null ? "1" : args.getString(1) );
				context.tip(args.getString(0),time);
				break;
			case width:
				pr = new PluginResult(status, String.valueOf(getViewWidth()));
				break;
			case height:
				pr = new PluginResult(status, String.valueOf(getViewHeight()));
				break;
			default:
				break;
			}
			// Every action except width and height leaves pr unset, so the page gets OK with no
			// data.
			if (pr == null) {
				pr = new PluginResult(status);
			}
		} catch (Exception e) {
			pr = new PluginResult(Status.ERROR, "MobileUi异常:" + e.getMessage());
		}

		return pr;
	}

	@Override
	public boolean isSynchronized(String action) {
		// Alert, confirm and tip report false; every other known action defers to Plugin. An
		// unknown name throws IllegalArgumentException here, since this call is outside any try.
		Function fun = Enum.valueOf(Function.class,action);
		if (fun.equals(Function.alert) || fun.equals(Function.confirm)
				|| fun.equals(Function.tip)) {
			return false;
		} else {
			return super.isSynchronized(action);
		}
	}

	/** 开始异步显示进度条式的弹出框. */
	public synchronized void progressStart(final String message,
			final String title) {
		// Any earlier dialog is dismissed first, so at most one progress dialog is shown at a
		// time.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		final String msg = (message != null && !"".equals(message)) ? message
				: "Loading...";
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				synchronized (MobileUi.this) {
					// A later progressStart replaces pendingProgress and progressStop clears it,
					// so a stale runnable returns without showing anything.
					if (pendingProgress != this) {
						return;
					}
					pendingProgress = null;
					progressDialog = new ProgressDialog(context);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					if (title != null && !title.equals("null")) {
						progressDialog.setTitle(title);
					}
					progressDialog.getWindow().setGravity(Gravity.CENTER);
					progressDialog.setMessage(msg);
					progressDialog.setCancelable(true);
					progressDialog.setMax(100);
					progressDialog.setProgress(50);
					progressDialog
							.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									// After the user cancels, clearing the field keeps
									// progressStop and progressValue from acting on a dismissed
									// dialog.
									progressDialog = null;
								}
							});
					progressDialog.show();
				}
			}

		};
		// The runnable synchronizes on this object, so it cannot check pendingProgress until this
		// synchronized method has set it and returned.
		this.pendingProgress = runnable;
		this.context.runOnUiThread(runnable);
	}

	/** 设置弹出框与进度条的值. */
	public synchronized void progressValue(int value) {
		if (this.progressDialog != null) {
			this.progressDialog.setProgress(value);
		}
	}

	/** 关闭弹出框与进度条. */
	public synchronized void progressStop() {
		this.pendingProgress = null;
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	/** 异步显示对话框. */
	protected void confirm(String message, String title,
			final String[] events, final String[] buttons) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		dialog.setMessage(message);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setCancelable(false);
		// The dialog cannot be dismissed without a button. The positive button uses buttons[0] or
		// the platform's OK text and runs events[0]; the negative button uses buttons[1] or Cancel
		// and runs events[1].
		if (buttons != null && buttons[0] != null) { // 第一个选项
			dialog.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (events != null && events[0] != null) {
						executeJs(getWebView(), events[0]);
					}
				}
			});
		} else {
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (events != null && events[0] != null) {
						executeJs(getWebView(), events[0]);
					}
				}
			});
		}
		if (buttons != null && buttons.length > 1 && buttons[1] != null) { // 第二个选项
			dialog.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (events != null && events.length > 1 && events[1] != null) {
						executeJs(getWebView(), events[1]);
					}
				}
			});
		} else {
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (events != null && events.length > 1 && events[1] != null) {
						executeJs(getWebView(), events[1]);
					}
				}
			});
		}
		dialog.create();
		dialog.show();
	}

	/**
	 * 获得网页的宽度.
	 * 
	 * @return the view width
	 */
	public int getViewWidth(){
		return this.getWebView().getWidth();
	}
	
	/** 获得网页的高度. */
	public int getViewHeight(){
		return this.getWebView().getHeight();
	}
	
}
