/*
 * Parses the demo reply into a success flag and the page address held in content.
 */
package com.lorsavan.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线体验接口(demo)的应答：{"success":true,"content":"体验网页的地址"}
 */
public class DemoInfo {

	private boolean success;
	public String content;

	public boolean isSuccess() {
		return success;
	}

	public static DemoInfo parse(String json) {
		DemoInfo info = new DemoInfo();
		try {
			JSONObject o = new JSONObject(json);
			info.content = o.optString("content", null);
			// A missing success key reads as false; content stays null when the key is absent.
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			info.success = false;
		}
		return info;
	}
}
