/*
 * Parses a reply of the form {"success":..,"detail":{"url":..}}; fill holds the shared reading so
 * ActInfo.parse can reuse it and get its own type back. isOk needs success and a detail object,
 * even when the url inside it is missing.
 */
package com.lorsavan.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品视频接口(video)的应答：{"success":true,"detail":{"url":"视频地址"}}，由外部播放器播放。
 */
public class VideoInfo {

	private boolean success;
	public Detail detail;

	public static class Detail {
		public String url;
	}

	/**
	 * 成功且带有 detail。
	 */
	public boolean isOk() {
		// The url inside detail is not checked and may be null.
		return success && detail != null;
	}

	public static VideoInfo parse(String json) {
		return fill(new VideoInfo(), json);
	}

	/** 读入 {"success":..,"detail":{"url":..}}，ActInfo 同此格式。 */
	static <T extends VideoInfo> T fill(T read, String json) {
		// The private field success cannot be reached through the type variable T, so the fields
		// are written through a VideoInfo reference to the same object.
		VideoInfo info = read;
		try {
			JSONObject o = new JSONObject(json);
			JSONObject d = o.optJSONObject("detail");
			// An absent detail, or one that is not an object, leaves detail null, and isOk is then
			// false.
			if (d != null) {
				info.detail = new Detail();
				info.detail.url = d.optString("url", null);
			}
			// Reached only when the text parsed as JSON; a missing success key reads as false.
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			info.success = false;
		}
		return read;
	}
}
