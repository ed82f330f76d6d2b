package com.valvalio.appclient.aid;

import android.app.Activity;
import android.app.ActivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 退出程序：记录打开过的Activity，退出时一并关闭。
 * Each screen registers itself in onCreate with addActivity(this); exit(am) finishes every
 * registered screen that is still open. Callers that want the process gone kill it themselves
 * after exit (most "确定退出" dialogs do).
 */
public class ExitApplication {

	private static ExitApplication instance;

	/**
	 * Weak references, so a screen that was closed some other way can still be collected.
	 */
	private final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	private ExitApplication() {
	}

	/**
	 * 单例
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity到容器中。Registering the same screen twice keeps one entry; screens that are
	 * already finished or gone are dropped on the way.
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == null || a.isFinishing()) {
				it.remove();
			} else if (a == activity) {
				return;
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 遍历所有Activity并finish。The newest screen is finished first. The ActivityManager comes from
	 * the calling screen; the screens are closed here, and ending the process is left to the caller.
	 */
	public void exit(ActivityManager am) {
		List<Activity> open = new ArrayList<Activity>();
		synchronized (this) {
			for (int i = activityList.size() - 1; i >= 0; i--) {
				Activity a = activityList.get(i).get();
				if (a != null && !a.isFinishing()) {
					open.add(a);
				}
			}
			activityList.clear();
		}
		for (Activity a : open) {
			a.finish();
		}
	}
}
