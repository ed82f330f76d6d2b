/*
 * Downloads an installer in the background when started with a "URL" extra, reporting progress
 * through one notification ID on the main thread. onStartCommand starts one worker thread at a
 * time; the thread streams the file to app storage and posts back either installApk or a failure
 * notice, then stops the service. While a download is running, another start only updates
 * lastStartId. Every notification uses the same ID, so each one replaces the previous one.
 */
package com.valvalio.appclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.valvalio.appclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包：Login_welcome 的更新对话框点“确定”后启动，extra "URL" 为安装包地址
 * （qSoftVersion 返回的 softUrl）。下载时在通知栏显示进度，下载完成后打开系统安装界面，
 * 通知也改为“点击安装”；失败时通知“下载失败”。
 */
public class UpdateapkService extends Service {
	private static final String TAG = "UpdateapkService";
	/** 通知ID，与 MessageService 的推送通知（1000起）错开 */
	public static final int updateNotificationID = 999;

	/**
	 * These fields are created in onCreate and used only after it, from both the worker thread and
	 * the main thread.
	 */
	private NotificationManager notificationManager;
	private Handler handler;
	private Thread downThread;
	/** 最近一次 onStartCommand 的 startId，下载结束时用它停止服务 */
	private int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The handler is bound to the main looper so that progress, result notifications and
		// stopSelf run on the UI thread even when the worker posts them.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("URL");
		// A missing or blank address stops only this start request and leaves any download already
		// running untouched.
		if (url == null || url.trim().length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// This is recorded before the busy check, so a repeated start during a download moves the
		// eventual stopSelf to the newest request.
		lastStartId = startId;
		// 已在下载则不重复下载
		if (downThread != null && downThread.isAlive()) {
			return START_NOT_STICKY;
		}
		// Shows 0% right away so the user sees feedback before the connection opens.
		showProgress(0);
		downThread = new Thread() {
			@Override
			public void run() {
				final File file = downLoadFile(url.trim());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (file != null) {
							installApk(file);
						} else {
							notifyText("下载失败", "新版本下载失败，请稍后重试", null);
						}
						// stopSelf with the latest startId ends the service only if no newer start
						// has arrived since.
						stopSelf(lastStartId);
					}
				});
			}
		};
		downThread.start();
		// Not sticky: if the process is killed, the download is not retried automatically.
		return START_NOT_STICKY;
	}

	/** 下载到外部存储的应用目录，返回下载好的文件；失败返回null */
	private File downLoadFile(String path) {
		HttpURLConnection conn = null;
		File file = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200, including a redirect, counts as failure and creates no
			// file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// This is -1 when the server sends no length; progress updates are then skipped and
			// only the final result is shown.
			int total = conn.getContentLength();
			file = new File(getApkDir(), apkName(path));
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				long done = 0;
				int lastPercent = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// Example: 1,048,576 of 4,194,304 bytes gives 25; long arithmetic keeps
						// done*100 from overflowing on large files.
						final int percent = (int) (done * 100 / total);
						// 每5%刷新一次通知
						if (percent - lastPercent >= 5) {
							lastPercent = percent;
							handler.post(new Runnable() {
								@Override
								public void run() {
									showProgress(percent);
								}
							});
						}
					}
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "下载安装包失败: " + path, e);
			// A partly written file is deleted so a broken installer is never left behind.
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private File getApkDir() {
		// External app storage can be unavailable (null); internal files storage is used in that
		// case.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	/** 取地址最后一段作文件名，不是.apk结尾时用 update.apk */
	private static String apkName(String path) {
		String name = path;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// Example: ".../dl/app.apk?v=2" becomes "app.apk", while ".../get?id=1" becomes "get" and
		// falls back to "update.apk".
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.toLowerCase().endsWith(".apk") ? name : "update.apk";
	}

	private Intent installIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a Service context, which has no task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	/** 下载完成：通知栏可点击安装，并直接打开安装界面 */
	private void installApk(File file) {
		Intent intent = installIntent(file);
		// The notification is posted before launching the installer, so the user can still install
		// from the notification if the launch fails or is dismissed.
		notifyText("下载完成", "新版本已下载，点击安装", intent);
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "无法打开安装界面", e);
		}
	}

	@SuppressWarnings("deprecation")
	private void showProgress(int percent) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("正在下载新版本")
				.setContentText(percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.build();
		// Ongoing, so the user cannot swipe the progress notification away; the result
		// notifications use the same ID and replace it.
		notificationManager.notify(updateNotificationID, notification);
	}

	@SuppressWarnings("deprecation")
	private void notifyText(String title, String text, Intent intent) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
		if (intent != null) {
			// FLAG_UPDATE_CURRENT with request code 0 makes a later install intent overwrite the
			// extras of an earlier one.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(updateNotificationID, builder.build());
	}
}
