/*
 * Holds one process-wide registry mapping callback keys to running MobileThreads, created lazily
 * on the first getInstance(). Adding, removing and destroy() synchronize on that instance.
 */
package com.sylaza.wademobile.basic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 线程管理类
 * 
 * 
 */
public class MobileThreadManage {

	private static MobileThreadManage manage;

	private MobileThreadManage() {
	}

	public static MobileThreadManage getInstance() {
		if (manage == null) {
			manage = new MobileThreadManage();
		}
		return manage;
	}

	private HashMap<String, MobileThread> cache = new HashMap<String, MobileThread>();

	public synchronized void addThread(String callbackKey, MobileThread thread) {
		// A second thread under the same key replaces the first entry.
		cache.put(callbackKey, thread);
	}

	public synchronized void remove(String callbackKey) {
		cache.remove(callbackKey);
	}

	/**
	 * 销毁多余的线程
	 */
	public synchronized void destroy() {
		for (Iterator<Map.Entry<String, MobileThread>> i = cache.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, MobileThread> entry = i.next();
			// Only live threads are interrupted and dropped; entries for finished threads stay.
			if (entry.getValue().isAlive()) {
				entry.getValue().interrupt();
				i.remove();
			}
		}
	}
}
