/*
 * Thin wrappers that pass the tag unchanged to android.util.Log at debug or error level.
 */
package com.valvalio.appclient.tools;

import android.util.Log;

/**
 * 日志。消息为 null 时记为 "null"。
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
