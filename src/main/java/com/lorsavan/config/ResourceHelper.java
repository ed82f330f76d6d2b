/*
 * Static entry point that looks up a resource id by type and name, handing the lookup to
 * ResourceUtil.getResourceId.
 */
package com.lorsavan.config;

import android.content.Context;

/**
 * 按类型和名称查资源id，没有时为0。
 */
public class ResourceHelper {

	public static int getId(Context context, String type, String name) {
		return ResourceUtil.getResourceId(context, type, name);
	}
}
