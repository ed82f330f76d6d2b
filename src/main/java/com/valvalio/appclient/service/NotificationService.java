/*
 * Service that, when started, loads the TIMESETTING store, starts MessageSend with the stored
 * interval, and publishes the AlarmManager in ApplicationGlobal. Binding returns a SubBinder whose
 * getInterval and setInterval read and write that stored interval. onStart must run before a bind
 * succeeds, because it sets isBonding and timeSetting.
 */
package com.valvalio.appclient.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.MessageSend;
import com.valvalio.appclient.tools.ToastUtil;

public class NotificationService extends Service {
	private MessageSend messageSend;
	private SharedPreferences timeSetting;
	public class SubBinder extends Binder {
		public SubBinder getInstance() {
			return this;
		}

		public int getInterval() throws Exception {
			synchronized (this) {
				// This lock is on the binder object, while setServiceInterval locks the service,
				// so the two use different monitors.
				return getServiceInterval();
			}
		}

		public void setInterval(int millseconds) throws Exception {
			synchronized (this) {
				setServiceInterval(millseconds);
			}
		}
	}

	private boolean isBonding = false;

	@Override
	public IBinder onBind(Intent arg0) {
		IBinder iBinder = null;
		// Before onStart has run, a bind shows a toast and returns null.
		if (!isBonding) {
			Toast.makeText(NotificationService.this, R.string.ayx_bad,Toast.LENGTH_SHORT).show();
		} else {
			ToastUtil.showShortToast(NotificationService.this, "服务绑定成功");
			iBinder = new SubBinder().getInstance();
		}
		return iBinder;
	}
	
	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent,startId);
		timeSetting = getSharedPreferences(ApplicationGlobal.TIMESETTING_NAME, 0);
		isBonding = true;
		messageSend = new MessageSend(NotificationService.this);
		ApplicationGlobal.manager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
		// An interval that was never stored reads as 0.
		messageSend.beganRunning(getServiceInterval());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public int getServiceInterval() {
		return timeSetting.getInt(ApplicationGlobal.TIMESETTING_FIELD, 0);
	}

	public void setServiceInterval(int millseconds) {
		synchronized (this) {
			timeSetting.edit().putInt(ApplicationGlobal.TIMESETTING_FIELD, millseconds).commit();
		}
	}

}
