/*
 * Keeps the latest MenuInfo in memory and writes ten integers derived from it to preferences, one
 * for each of ten fixed menu names, so they can be read back later by key. saveMenus must run
 * before the read methods can return stored values; until a key has been written, its read gives
 * -1. The in-memory copy is lost when the process ends, while the preference values persist.
 */
package com.lorsavan.utils;

import android.content.Context;

import com.lorsavan.dao.MenuInfo;

public class MenuStore {
	private static String menuOneKey = "_dx_future_menu_one";
	private static String menuTwoKey = "_dx_future_menu_two";
	private static String menuThreeKey = "_dx_future_menu_three";
	private static String menuFourKey = "_dx_future_menu_four";
	private static String menuFiveKey = "_dx_future_menu_five";
	private static String menuSixKey = "_dx_future_menu_six";
	private static String menuSevenKey = "_dx_future_menu_seven";
	private static String menuEightKey = "_dx_future_menu_eight";
	private static String menuNineKey = "_dx_future_menu_nine";
	private static String menuTenKey = "_dx_future_menu_ten";

	/**
	 * Set only by saveMenus, so it is null before the first save in this process.
	 */
	private static MenuInfo currentMenu;

	/**
	 * Returns -1 through getInt2 when nothing is stored under the key.
	 */
	public static int readMenuOne(Context ctx) {
		return Prefs.getInt2(ctx, menuOneKey);
	}

	public static MenuInfo getCurrentMenu() {
		return currentMenu;
	}

	/**
	 * Each key receives the result of MenuInfo.withName for its own name. Each write is a separate
	 * commit, so one call makes ten commits, and their results are not checked.
	 */
	public static void saveMenus(Context ctx, MenuInfo menu) {
		currentMenu = menu;
		Prefs.putInt(ctx, menuOneKey, MenuInfo.withName(menu, "外勤助手"));
		Prefs.putInt(ctx, menuTwoKey, MenuInfo.withName(menu, "天翼看店"));
		Prefs.putInt(ctx, menuThreeKey, MenuInfo.withName(menu, "总机云"));
		Prefs.putInt(ctx, menuFourKey, MenuInfo.withName(menu, "翼机通"));
		Prefs.putInt(ctx, menuFiveKey, MenuInfo.withName(menu, "教育云"));
		Prefs.putInt(ctx, menuSixKey, MenuInfo.withName(menu, "综合办公"));
		Prefs.putInt(ctx, menuSevenKey, MenuInfo.withName(menu, "天翼对讲"));
		Prefs.putInt(ctx, menuEightKey, MenuInfo.withName(menu, "车管专家"));
		Prefs.putInt(ctx, menuNineKey, MenuInfo.withName(menu, "农技宝"));
		Prefs.putInt(ctx, menuTenKey, MenuInfo.withName(menu, "加密通信"));
	}

	public static int readMenuTwo(Context ctx) {
		return Prefs.getInt2(ctx, menuTwoKey);
	}

	public static int readMenuThree(Context ctx) {
		return Prefs.getInt2(ctx, menuThreeKey);
	}

	public static int readMenuFour(Context ctx) {
		return Prefs.getInt2(ctx, menuFourKey);
	}

	public static int readMenuFive(Context ctx) {
		return Prefs.getInt2(ctx, menuFiveKey);
	}

	public static int readMenuSix(Context ctx) {
		return Prefs.getInt2(ctx, menuSixKey);
	}

	public static int readMenuSeven(Context ctx) {
		return Prefs.getInt2(ctx, menuSevenKey);
	}

	public static int readMenuEight(Context ctx) {
		return Prefs.getInt2(ctx, menuEightKey);
	}

	public static int readMenuNine(Context ctx) {
		return Prefs.getInt2(ctx, menuNineKey);
	}

	public static int readMenuTen(Context ctx) {
		return Prefs.getInt2(ctx, menuTenKey);
	}
}
