/*
 * Each broadcast first stores false under "isFinishing" in the "setIsFinish" preferences. The
 * start action then submits a SendMessage task to ApplicationGlobal.executorService and queues its
 * Future, and any other action drains the queue and cancels every queued task. The queue is
 * static, so a later receiver instance can cancel tasks that an earlier one queued.
 */
package com.valvalio.appclient.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.MessageSend;

/**
 * 处理更新消息
 * 收到开始广播时发送消息，否则停止发送
 */
public class UpdateMessageBroad extends BroadcastReceiver{
	
	private SharedPreferences settings;
	
	private SharedPreferences setIsFinish;
	
	private static final Queue<Future<?>> sendTasks = new ConcurrentLinkedQueue<Future<?>>();
	
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent message) {
		this.context = context;
		settings = context.getSharedPreferences("WADE_MOBILE_STORAGE", 0);
		setIsFinish = context.getSharedPreferences("setIsFinish", 0);
		SharedPreferences.Editor edit = setIsFinish.edit();
		edit.putBoolean("isFinishing", false);
		// commit writes the flag synchronously, so it is stored before a task is submitted or
		// cancelled.
		edit.commit();
		if(message.getAction().equals("com.valvalio.broadcast.start")){
			sendTasks.add(ApplicationGlobal.executorService.submit(new SendMessage()));
		}else{
			// Any action other than the start action cancels the sending tasks. cancel(true) also
			// interrupts running tasks.
			Future<?> task;
			while ((task = sendTasks.poll()) != null) {
				task.cancel(true);
			}
		}
	}
	/**
	 * 开启后台线程发送信息
	 */
	class SendMessage implements Runnable{
		@Override
		public void run() {
			// Reads the context field when the task runs, so it uses the context from the most
			// recent onReceive call on this receiver instance.
			MessageSend.getInstance().notifi(context,"");
		}
	}	
}
