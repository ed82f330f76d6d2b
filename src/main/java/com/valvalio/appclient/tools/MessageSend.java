/*
 * Shows a status-bar notification that opens the nearby-grid query screen, and re-posts itself on
 * a handler so the notification repeats at the interval stored under "time" in the TIMESETTING
 * preferences. The Context constructor must run before beganRunning or reStart, because it sets up
 * the preferences, handler and timer runnable those calls rely on. It also replaces the shared
 * executor and service-state object in ApplicationGlobal. remoteView fills a home-screen widget
 * from a string array, and connectContract builds a service connection that runs a given task
 * while the service is disconnected.
 */
package com.valvalio.appclient.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.home.QueryCommonActivity;

import java.util.concurrent.Executors;

public class MessageSend implements BaseServiceState.ServiceState {
	private TimeingThread timeingThread;
	private Context context;
	private MessageHandler handler;

	/**
	 * Holds the repeat delay under "time" and, from CheckResourceState, the service_state flag.
	 */
	private SharedPreferences timeSetting;
	SharedPreferences setIsFinish;
	// 用来获取SharedPreferences对像

	public MessageSend() {

	}

	public MessageSend(Context context) {
		this.context = context;
		timeSetting = context.getSharedPreferences("TIMESETTING",
				Activity.MODE_PRIVATE);
		HandlerThread thread = new HandlerThread("send",
				Process.THREAD_PRIORITY_BACKGROUND);
		handler = new MessageHandler(thread.getLooper());
		// 获得线程
		timeingThread = new TimeingThread();
		// Each construction replaces the shared pool, so a pool made by an earlier instance is no
		// longer reachable through ApplicationGlobal.
		ApplicationGlobal.executorService = Executors.newCachedThreadPool();
		// 创建线程池
		ApplicationGlobal.baseServiceState = BaseServiceState.getInstance();
	}

	/**
	 * Returns a fresh instance from the no-argument constructor, so its context, preferences and
	 * handler stay null; only methods that take their own Context, such as notifi and remoteView,
	 * work on it.
	 */
	public static MessageSend getInstance() {
		return new MessageSend();
	}

	@Override
	public void notifi(Context context, String str) {
		// Clears the isFinishing flag before notifying, so readers of setIsFinish see false once a
		// new notification is posted.
		setIsFinish = context.getSharedPreferences("setIsFinish",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = setIsFinish.edit();
		// SharedPreferences对象.edit()获取编辑对象
		editor.putBoolean("isFinishing", false);
		// 此方法用来真正把修改的提交
		editor.commit();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		/**
		 * 获取系统服务，传递进去的是一个常量，必须传一个唯一值的常量
		 */
		Intent i = new Intent(context, QueryCommonActivity.class);
		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//为intent添加扩展数据
		i.putExtra("urlName", "附近网格");
		i.putExtra("url", "QNearbyGrid");
		// Tells the opened activity that it was reached from a notification.
		i.putExtra("canNotification", true);
		
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		/**
		 * PendingIntent.getActivity(Context, requestCode, Intent, flags);
		 * requestCode请求码一般传一个0，不影响效果，第三个参数是一个Intent,根据需要传进去一个当前的Intent对象
		 */
		Notification n = new Notification();
		// 定义一个新的Notificaion对象
		n.icon = R.drawable.noticication;
		// 设置图标
		n.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置标志位，点击一次自动清除掉
		n.tickerText = "爱营销通知";
		// 在状态条上显示出来的一个提示字,必须写，不写的话，就不在状态条上显示

		n.setLatestEventInfo(context, "爱营销通知", "附近网格信息改变，点击查看", pi);
		// The fixed id 0 makes each call replace the previous notification instead of adding
		// another.
		nm.notify(0,
				n);
	}

	@Override
	public void beganRunning(long time) {
		// Runs the timer runnable once after time milliseconds; the runnable reschedules itself
		// through reStart.
		handler.postDelayed(timeingThread, time);
	}

	/**
	 * 初始化
	 */
	public void reStart() {
		// The delay is read again on every cycle, so a changed "time" value applies from the next
		// run; with no stored value the delay is 0 and the runnable is posted to run at once. For
		// example, "time" = 60000 repeats the notification every minute.
		beganRunning(timeSetting.getInt("time", 0));
	}

	class MessageHandler extends Handler {
		// 传入的looper未使用，绑定到当前线程的looper
		public MessageHandler(Looper looper) {
		}

		@Override
		public void handleMessage(Message msg) {

		}
	}

	/*** 定时线程 */
	class TimeingThread implements Runnable {
		@Override
		public void run() {

			// Notifies through a throwaway instance but with this object's context, then
			// reschedules on this object's handler.
			MessageSend.getInstance().notifi(context, "");
			reStart();

		}
	}

	/** 修改widget界面 **/
	@Override
	public void remoteView(AppWidgetManager nm, Context context, String[] str,
			int appWidgetId) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widgetnotification);
		// Index 0 of str is not read; the array needs at least four entries or this throws
		// ArrayIndexOutOfBoundsException.
		rv.setTextViewText(R.id.customerTextView, str[1]);
		rv.setTextViewText(R.id.userTextView, str[2]);
		rv.setTextViewText(R.id.gridTextView, str[3]);
		nm.updateAppWidget(appWidgetId, rv);
	}

	/** 检查通知服务是否运行并保存状态 **/
	class CheckResourceState implements Runnable {

		@Override
		public void run() {
			// Records whether the notification service is running under service_state in
			// TIMESETTING.
			SharedPreferences.Editor editor = timeSetting.edit();
			editor.putBoolean(
					"service_state",
					BaseServiceState
							.checkServiceIsAlive(context,
									"com.valvalio.appclient.service.NotificationService"))
					.commit();
		}

	}

	@Override
	public void connectContract(Context context,
			final Runnable run) {
		synchronized (this) {
			try {
				// With a null runnable no connection is built and ApplicationGlobal.connect keeps
				// its earlier value.
				if (run != null)
					ApplicationGlobal.connect = new ServiceConnection() {

						@Override
						public void onServiceDisconnected(ComponentName name) {
							// Locks the connection object itself, not the outer MessageSend.
							synchronized (this) {
								// A shut-down pool rejects tasks, so one stopped by
								// onServiceConnected is replaced before the task is queued.
								if (ApplicationGlobal.executorService.isShutdown())
									ApplicationGlobal.executorService = Executors.newCachedThreadPool();
								ApplicationGlobal.executorService.execute(run);
							}
						}
						@Override
						public void onServiceConnected(ComponentName name,
								IBinder service) {
							synchronized (this) {
								// Stops the pool from accepting new tasks once the service is
								// bound; tasks already queued still finish.
								ApplicationGlobal.executorService.shutdown();
							}
						}
					};
			} catch (Exception e) {
				Log.d("", "");
			}
		}
	}

}
