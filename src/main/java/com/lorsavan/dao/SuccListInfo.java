/*
 * Parses the case-list reply into three optional groups, categories, detail and result, each made
 * of named lists of id/title/hot entries. Each list is read by the items helper. A group that is
 * missing stays null, and a list that is missing inside a present group also stays null. isOk
 * needs success and a categories group, even when its lists are all null.
 */
package com.lorsavan.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功案例列表接口(succ-list)的应答：
 * {"success":true,
 *  "categories":{"govList":[..],"financeList":[..],"enterpriseList":[..],"trafficList":[..],"educationList":[..],"shopList":[..]},
 *  "detail":{"aList":[..],"bList":[..],"cList":[..],"dList":[..],"eList":[..]},
 *  "result":{"demoList":[..]}}
 * categories 是各行业的案例（政府、金融、企业、交通、教育、店铺），决定显示哪些行业；
 * detail 的 a-e 与 result.demoList 是各行业列表显示的案例，每项 {"id":..,"title":..,"hot":"true"}。
 */
public class SuccListInfo {

	private boolean success;
	public Categories categories;
	public Detail detail;
	public Result result;

	public static class Item {
		public String id;
		public String title;
		public String hot;
	}

	public static class Categories {
		public List<Item> govList;
		public List<Item> financeList;
		public List<Item> enterpriseList;
		public List<Item> trafficList;
		public List<Item> educationList;
		public List<Item> shopList;
	}

	public static class Detail {
		public List<Item> aList;
		public List<Item> bList;
		public List<Item> cList;
		public List<Item> dList;
		public List<Item> eList;
	}

	public static class Result {
		public List<Item> demoList;
	}

	/**
	 * 成功且带有行业分类。
	 */
	public boolean isOk() {
		// Only categories is checked; detail and result may still be null, so callers must test
		// them before use.
		return success && categories != null;
	}

	public static SuccListInfo parse(String json) {
		SuccListInfo info = new SuccListInfo();
		try {
			JSONObject o = new JSONObject(json);
			// optJSONObject gives null when the key is absent or not an object, and the group is
			// then left unset.
			JSONObject c = o.optJSONObject("categories");
			if (c != null) {
				info.categories = new Categories();
				info.categories.govList = items(c, "govList");
				info.categories.financeList = items(c, "financeList");
				info.categories.enterpriseList = items(c, "enterpriseList");
				info.categories.trafficList = items(c, "trafficList");
				info.categories.educationList = items(c, "educationList");
				info.categories.shopList = items(c, "shopList");
			}
			JSONObject d = o.optJSONObject("detail");
			if (d != null) {
				info.detail = new Detail();
				info.detail.aList = items(d, "aList");
				info.detail.bList = items(d, "bList");
				info.detail.cList = items(d, "cList");
				info.detail.dList = items(d, "dList");
				info.detail.eList = items(d, "eList");
			}
			JSONObject r = o.optJSONObject("result");
			if (r != null) {
				info.result = new Result();
				info.result.demoList = items(r, "demoList");
			}
			// success is read after the groups, so a reply whose groups parse but whose success
			// key is missing keeps the groups and reads false.
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			info.success = false;
		}
		return info;
	}

	/** 没有这个键时为 null。 */
	private static List<Item> items(JSONObject o, String key) throws JSONException {
		// A missing key gives null, while an empty array gives an empty list, so callers can tell
		// "not sent" from "none".
		JSONArray arr = o.optJSONArray(key);
		if (arr == null) {
			return null;
		}
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < arr.length(); i++) {
			// getJSONObject throws for an element that is not an object, so the exception ends the
			// whole parse with success false.
			JSONObject e = arr.getJSONObject(i);
			Item item = new Item();
			item.id = e.optString("id", null);
			item.title = e.optString("title", null);
			// hot is kept as the raw text, such as "true", not as a boolean.
			item.hot = e.optString("hot", null);
			list.add(item);
		}
		return list;
	}
}
