/*
 * Parses the login reply into a token and a UserInfo, and counts the login as successful only when
 * the server said so and both parts are present.
 */
package com.lorsavan.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口(login)的应答：{"success":true,"token":"..","user":{"userId":..,"empId":..,"account":..,"mobile":..}}
 */
public class LoginInfo2 {

	private boolean success;
	public String token;
	public UserInfo user;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * 应答不是JSON时返回一个不成功的结果。
	 */
	public static LoginInfo2 parse(String json) {
		LoginInfo2 info = new LoginInfo2();
		try {
			JSONObject o = new JSONObject(json);
			info.token = o.optString("token", null);
			// A missing user, or one that is not an object, leaves user null, which makes success
			// false below.
			JSONObject u = o.optJSONObject("user");
			if (u != null) {
				// Each user field is read as a string, so numeric ids in the reply come back as
				// their text.
				info.user = new UserInfo();
				info.user.userId = u.optString("userId", null);
				info.user.empId = u.optString("empId", null);
				info.user.account = u.optString("account", null);
				info.user.mobile = u.optString("mobile", null);
			}
			// 没有令牌或用户信息的登录不算成功（UserPrefs.saveLogin 要用到两者）
			info.success = o.optBoolean("success") && info.token != null && info.user != null;
		} catch (JSONException e) {
			info.success = false;
		}
		return info;
	}
}
