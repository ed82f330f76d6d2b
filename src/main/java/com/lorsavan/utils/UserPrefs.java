/*
 * Saves the login token and the user's fields to preferences and reads the token back.
 */
package com.lorsavan.utils;

import android.content.Context;

import com.lorsavan.dao.LoginInfo2;
import com.lorsavan.dao.UserInfo;

public class UserPrefs {
	private static String nameKey = "_dx_future_model_name";
	private static String mobileKey = "_dx_future_model_mobile";
	private static String userIdKey = "_dx_future_model_user_id";
	private static String accountKey = "_dx_future_model_account";
	private static String empIdKey = "_dx_future_model_emp_id";

	private static String tokenKey = "_dx_future_model_token";

	public static String getToken(Context ctx) {

		// Null until saveLogin has stored a token.
		return Prefs.getString2(ctx, tokenKey);
	}

	/**
	 * Both login and login.user must be non-null. Each field is written with its own commit, so
	 * one call makes six commits.
	 */
	public static void saveLogin(Context ctx, LoginInfo2 login) {
		Prefs.putString(ctx, tokenKey, login.token);
		UserInfo user = login.user;
		Prefs.putString(ctx, userIdKey, user.userId);
		Prefs.putString(ctx, empIdKey, user.empId);
		Prefs.putString(ctx, nameKey, user.account);
		Prefs.putString(ctx, accountKey, user.account);
		Prefs.putString(ctx, mobileKey, user.mobile);
	}
}
