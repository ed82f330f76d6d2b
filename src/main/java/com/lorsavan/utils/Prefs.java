/*
 * Wraps one private SharedPreferences file for int and string values. Every method reopens the
 * file by prefsName, so changing that public field redirects all later reads and writes.
 */
package com.lorsavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Prefs {
	public static String prefsName = "dx_future_model";

	/**
	 * Null means the key was never written.
	 */
	public static String getString2(Context ctx, String key) {
		return Prefs.getStringOrDefault(ctx, key, null);
	}

	/**
	 * commit writes synchronously and returns whether the value reached storage.
	 */
	public static boolean putInt(Context ctx, String key, int v) {
		SharedPreferences sp = ctx.getSharedPreferences(Prefs.prefsName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, v);
		return editor.commit();
	}

	public static boolean putString(Context ctx, String key, String v) {
		SharedPreferences sp = ctx.getSharedPreferences(Prefs.prefsName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, v);
		return editor.commit();
	}

	/**
	 * -1 stands for an absent key, so a stored -1 cannot be told apart from a missing one.
	 */
	public static int getInt2(Context ctx, String key) {
		return Prefs.getIntOrDefault(ctx, key, -1);
	}

	public static int getIntOrDefault(Context ctx, String key, int defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(Prefs.prefsName, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	public static String getStringOrDefault(Context ctx, String key, String defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(Prefs.prefsName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

}
