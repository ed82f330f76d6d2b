/*
 * Background service that polls the servlet for push messages, shows the first one as a status-bar
 * notification, and then reports that push id as pushed. onCreate prepares the notification, its
 * Login_welcome intent and the polling thread, in that order. onDestroy stops the thread and then
 * starts the service again.
 */
package com.valvalio.appclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valvalio.appclient.R;
import com.valvalio.appclient.admin.Login_welcome;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends JSONWadeService {
	/**
	 * Static, so the counter is shared across service instances. Each poll raises it by one, so
	 * each poll uses a different notification id instead of replacing the earlier notification:
	 * 1000, then 1001.
	 */
	public static int messageNotificationID = 1000;// 消息通知

	/** 查询间隔(毫秒) */
	static long interval = 60000;

	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The sticky return value asks the system to restart the service after its process is
		// killed.
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		if (messageThread != null) {
			// The flag ends the loop, and the interrupt wakes the sleep early. The
			// InterruptedException is caught, the loop re-checks isRunning, and the thread exits.
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		Intent intent = new Intent();
		intent.setClass(this, MessageService.class);
		this.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		messageNotification = new Notification();
		//消息通知栏
		messageNotification.icon = R.drawable.icon;             //通知栏显示的图标
		messageNotification.tickerText = "爱营销";            			//通知时在状态栏显示的内容
		messageNotification.defaults = Notification.DEFAULT_SOUND;            //通知时发出默认的声音
		//消息通知管理
		messageNotificatioManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		messageIntent = new Intent(MessageService.this,Login_welcome.class);
		// The request code and flags are both 0.
		messagePendingIntent = PendingIntent.getActivity(this,0,messageIntent,0);
		
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
	}

	/**
	 * 始终返回固定标记，表示需要查询新消息
	 * @return
	 */
	public String getServerMessage(){
		// Because this is a non-empty constant, the check in the polling loop always passes.
		return "YES!";
	}
	
	class MessageThread extends Thread {
		public boolean isRunning = true;
		public void run() {
			while (isRunning) {
				try {
					// The sleep comes first, so the first query happens one interval after the
					// service starts.
					Thread.sleep(interval);//1分钟
					String messageId=getServerMessage();
					if(messageId!=null && !"".equals(messageId)){
						String titlle="";
						try {
							// latnId and managerId are re-read from the stores on each poll, so a
							// later login change is picked up.
							String newSms = getBody("JSONMessagePush?QType=queryMcspPushMessage&latnId=" + getLatnId() + "&managerId=" + getManagerId());//解析数据
							JSONArray array = new JSONArray(newSms);
							// Only the first element is shown; an empty array produces no
							// notification and no update call.
							if (array.length() > 0) {
								JSONObject json = array.getJSONObject(0);
								 String tip = json.optString("MESSAGE_DESC");
								 titlle += json.optString("MESSAGE_TITLE");
								 String pushid=json.optString("PUSH_ID");// 这里需要对每一条是否显示作出判断
								messageNotification.setLatestEventInfo(MessageService.this, titlle,tip,messagePendingIntent);//设置通知
								messageNotificatioManager.notify(messageNotificationID, messageNotification);//发送通知
								// The server is told only after notify returns; if an earlier step
								// throws, this push id is not reported.
								getBody("JSONMessagePush?QType=updateMcspPushMessageIsPush&pushId="+pushid);
							

							}
							} catch (Exception e) {
								// Any failure to fetch, parse or notify is printed and skipped,
								// and the loop keeps polling.
								e.printStackTrace();
							}
						messageNotificationID += 1;//通知自增ID
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
