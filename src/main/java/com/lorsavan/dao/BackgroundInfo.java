/*
 * Parses the background reply into a success flag and two image addresses; isOk accepts a reply
 * only when it succeeded and carries a non-empty url.
 */
package com.lorsavan.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 背景图接口(background)的应答：{"success":true,"url":"..","imageUrl":".."}。
 * 主页和成功案例页用 url，二级菜单页用 imageUrl。
 */
public class BackgroundInfo {

	private boolean success;
	public String url;
	public String imageUrl;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * 成功且带有背景图地址 url。
	 */
	public boolean isOk() {
		// An empty url also fails, so {"success":true,"url":""} is not ok.
		return success && url != null && url.length() > 0;
	}

	public static BackgroundInfo parse(String json) {
		BackgroundInfo info = new BackgroundInfo();
		try {
			JSONObject o = new JSONObject(json);
			info.url = o.optString("url", null);
			info.imageUrl = o.optString("imageUrl", null);
			// A missing success key reads as false through optBoolean.
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			// Text that is not JSON throws in the constructor, leaving both addresses null.
			info.success = false;
		}
		return info;
	}
}
