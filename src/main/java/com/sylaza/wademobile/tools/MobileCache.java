/*
 * A process-wide key/value store held by a lazily created singleton. MobileConfig keeps its parsed
 * configuration map here and AutoUpdate reads the app version from it, and the constants are the
 * shared key names.
 */
package com.sylaza.wademobile.tools;

import java.util.HashMap;

public final class MobileCache {

	public static final String APP_VERSION = "APP_VERSION";
	public static final String WADE_MOBILE_CONFIG = "WADE_MOBILE_CONFIG";
	public static final String WADE_MOBILE_STORAGE = "WADE_MOBILE_STORAGE";
	public static final String SIMNUMBER = "SIMNUMBER";
	public static final String TELNUMBER = "TELNUMBER";
	public static final String SDKVERSION = "SDKVERSION";
	public static final String OSVERSION = "OSVERSION";
	public static final String TIMEZONEID = "TIMEZONEID";
	public static final String IMEI = "IMEI";
	public static final String IMSI = "IMSI";
	public static final String PLATFORM = "PLATFORM";
	public static final String UUID = "UUID";
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance; the
	 * lock covers only creation, not later map access.
	 */
	private static volatile MobileCache cache;
	private HashMap cacheMap = new HashMap();
	
	private MobileCache() {}
	
	public static MobileCache getInstance() {
		if (cache == null) {
			synchronized(MobileCache.class) {
				if (cache == null) {
					cache = new MobileCache();
				}
			}
		}
		return cache;
	}
	
	public Object get(String key) {
		return cacheMap.get(key);
	}
	
	/**
	 * Null values are accepted, and get then returns null just as it does for a missing key.
	 */
	public void put(String key, Object obj) {
		if (cacheMap != null) {
			cacheMap.put(key, obj);
		}
	}

	public void clear() {
		if (cacheMap != null) {
			cacheMap.clear();
		}
	}
	
	/**
	 * Removes the key only when its value is non-null, so a key stored with a null value stays in
	 * the map.
	 */
	public void remove(String key) {
		Object obj = cacheMap.get(key);
		if (obj != null) {
			cacheMap.remove(key);
		}
	}
}
