/*
 * Resolves resource ids at run time by name with Resources.getIdentifier, searching only the
 * context's own package; getId is an alias for getResourceId.
 */
package com.lorsavan.config;

import android.content.Context;

/**
 * 按类型和名称查资源id（如 "layout","future_main"），没有时为0。
 */
public class ResourceUtil {

	public static int getResourceId(Context context, String type, String name) {
		// The arguments are passed as name, type and package, so getResourceId(ctx, "layout",
		// "future_main") asks for layout/future_main in this app.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String type, String name) {
		return getResourceId(context, type, name);
	}
}
