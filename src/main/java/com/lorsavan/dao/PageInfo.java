/*
 * Parses an image-page reply into an ordered list of PageItem, one per element of items, plus the
 * success flag.
 */
package com.lorsavan.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片页接口(intro、pro、succ-info)的应答：{"success":true,"items":[{"imageUrl":".."},...]}
 */
public class PageInfo {

	private boolean success;
	public List<PageItem> items = new ArrayList<PageItem>();

	public boolean isSuccess() {
		return success;
	}

	public static PageInfo parse(String json) {
		PageInfo info = new PageInfo();
		try {
			JSONObject o = new JSONObject(json);
			JSONArray arr = o.optJSONArray("items");
			// A missing items array leaves the list empty rather than null.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				PageItem item = new PageItem();
				// An element without imageUrl is still added with a null address, so the list
				// keeps the reply's order and count. An element that is not an object throws and
				// fails the whole reply.
				item.imageUrl = arr.getJSONObject(i).optString("imageUrl", null);
				info.items.add(item);
			}
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			info.success = false;
		}
		return info;
	}
}
