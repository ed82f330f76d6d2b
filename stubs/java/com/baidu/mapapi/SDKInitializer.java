/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context for the parts of the map SDK that need one (GeoCoder).
 */
public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize(), or null before it. */
	public static Context getContext() {
		return context;
	}
}
