package com.lorsavan.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动体验接口(act)的应答：{"success":true,"detail":{"url":"视频地址"}}，由应用内的播放器播放。
 */
public class ActInfo {

	private boolean success;
	public Detail detail;

	public static class Detail {
		public String url;
	}

	/**
	 * 成功且带有 detail。
	 */
	public boolean isOk() {
		return success && detail != null;
	}

	public static ActInfo parse(String json) {
		ActInfo info = new ActInfo();
		try {
			JSONObject o = new JSONObject(json);
			JSONObject d = o.optJSONObject("detail");
			if (d != null) {
				info.detail = new Detail();
				info.detail.url = d.optString("url", null);
			}
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			info.success = false;
		}
		return info;
	}
}
