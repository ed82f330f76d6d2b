/*
 * Parses the menu reply into a flat list of id, parentId and name entries, then finds ids by name:
 * withName among top-level entries, findMenuId and saveMenu among the children of one parent. Each
 * lookup returns -1 when the menu is null or nothing matches.
 */
package com.lorsavan.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单接口(menu)的应答：{"success":true,"menus":[{"id":1,"parentId":0,"name":"外勤助手"},
 * {"id":11,"parentId":1,"name":"产品介绍"},...]}。parentId 为0（或没有）的是一级菜单（产品）。
 */
public class MenuInfo {

	private boolean success;
	/**
	 * Kept private; callers reach ids only through withName, findMenuId and saveMenu.
	 */
	private List<Item> menus = new ArrayList<Item>();

	private static class Item {
		int id;
		int parentId;
		String name;
	}

	public boolean isSuccess() {
		return success;
	}

	public static MenuInfo parse(String json) {
		MenuInfo info = new MenuInfo();
		try {
			JSONObject o = new JSONObject(json);
			JSONArray arr = o.optJSONArray("menus");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				// An element that is not an object throws, and the whole reply then counts as
				// failed, with the entries read so far kept in menus.
				JSONObject m = arr.getJSONObject(i);
				Item item = new Item();
				item.id = m.optInt("id");
				// A missing parentId reads as 0, so the entry counts as top-level in withName.
				item.parentId = m.optInt("parentId");
				item.name = m.optString("name", null);
				info.menus.add(item);
			}
			info.success = o.optBoolean("success");
		} catch (JSONException e) {
			info.success = false;
		}
		return info;
	}

	/**
	 * 按名称取一级菜单的id；没有菜单或没找到时返回 -1。
	 */
	public static int withName(MenuInfo menu, String topName) {
		if (menu == null) {
			return -1;
		}
		for (Item item : menu.menus) {
			// The first match wins, so with duplicate top-level names the earliest entry in the
			// reply is used. topName must not be null, because equals is called on it.
			if (item.parentId <= 0 && topName.equals(item.name)) {
				return item.id;
			}
		}
		return -1;
	}

	/**
	 * 取 parentId 下名为 childName 的二级菜单的id；没有菜单或没找到时返回 -1。
	 */
	public static int findMenuId(MenuInfo menu, int parentId, String childName) {
		if (menu == null) {
			return -1;
		}
		for (Item item : menu.menus) {
			// An exact parentId match is required; childName must not be null. For example, parent
			// 1 and "产品介绍" give 11 in the documented sample.
			if (item.parentId == parentId && childName.equals(item.name)) {
				return item.id;
			}
		}
		return -1;
	}

	/**
	 * 同 findMenuId：二级菜单的id，供打开下一页时传递。
	 */
	public static int saveMenu(MenuInfo menu, int parentId, String childName) {
		return findMenuId(menu, parentId, childName);
	}
}
