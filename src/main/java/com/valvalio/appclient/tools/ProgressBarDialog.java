/*
 * Builds in code a download dialog with a horizontal bar, a percent or KB label, and a cancel
 * button exposed through a static field. setDMax must be called first, because setDProgress reads
 * the max it stored to choose between a percent and a byte count. Both setters can be called from
 * any thread; runOnMain runs the widget updates on the UI thread.
 */
package com.valvalio.appclient.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度框：进度条、已下载百分比和一个"取消"按钮。
 * 按钮放在静态字段 button 中，调用者在 show 后给它设置点击事件（通常 cancel 本框，下载线程见
 * isShowing 为 false 即停止）。setDMax、setDProgress 可在下载线程中调用。
 */
public class ProgressBarDialog extends Dialog {

	/** 最近创建的进度框的"取消"按钮 */
	public static Button button;

	/**
	 * Together with the label these views are the only state touched by updates; they are created
	 * in the constructor and never replaced.
	 */
	private final ProgressBar progressBar;
	private final TextView percentView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int max;

	public ProgressBarDialog(Context context) {
		super(context);
		setTitle("正在下载");
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp of padding, for example 32 px at density 2.
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		// The horizontal style has to be passed at construction; the default ProgressBar style is
		// a spinner.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		percentView = new TextView(context);
		percentView.setGravity(Gravity.RIGHT);
		percentView.setText("0%");
		layout.addView(percentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button cancel = new Button(context);
		cancel.setText("取消");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(cancel, lp);
		// Each new dialog overwrites the static button, so a listener set after creating a second
		// dialog goes to the second one.
		button = cancel;

		setContentView(layout);
	}

	/** 文件总大小（字节）；未知（<=0）时进度条转圈 */
	public void setDMax(final int max) {
		// max is stored before the post, so setDProgress calls made right after this one already
		// see the new total.
		this.max = max;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				progressBar.setIndeterminate(max <= 0);
				if (max > 0) {
					progressBar.setMax(max);
				}
			}
		});
	}

	/** 已下载的字节数 */
	public void setDProgress(final int progress) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (max > 0) {
					progressBar.setProgress(progress);
					// Multiplying as long avoids overflow: 30,000,000 bytes times 100 exceeds the
					// int range; 1,500,000 of 6,000,000 shows 25%.
					percentView.setText((int) (progress * 100L / max) + "%");
				} else {
					// With an unknown size, integer division shows completed kilobytes: 5000 bytes
					// shows 4KB.
					percentView.setText(progress / 1024 + "KB");
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		// On the main thread the update runs immediately; otherwise it is posted, so it happens
		// after the calling thread moves on.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
