/*
 * Reports whether a service is running by scanning ActivityManager's list of running services, and
 * declares the ServiceState callback interface.
 */
package com.valvalio.appclient.tools;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import java.util.List;

public class BaseServiceState {
	
	
	public static BaseServiceState getInstance() {
		// Returns a new instance on each call rather than a shared one.
		return new BaseServiceState();
	}
	
	/**
	 * 检查service状态
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean checkServiceIsAlive(Context context,String className) {

		boolean isServiceRunning = false;
		final ActivityManager activityManager = (ActivityManager) context
		.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list of running services.
		final List<ActivityManager.RunningServiceInfo> services = activityManager
		.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			// The match is an exact comparison with the full class name, so a simple name never
			// matches, and a null className throws.
			if (className.equals(runningServiceInfo.service.getClassName())) {
				isServiceRunning = true;
				break;
			}
		}
		
		return isServiceRunning;
	}
	
	
	interface ServiceState{
		void beganRunning(long time);
		void notifi(Context context,String msg);
		void remoteView(AppWidgetManager appWidgetManager,Context context,String[] contents,int serialNo);
		void connectContract(Context pContext,Runnable pAction);
	}
}
