/*
 * Fetches the menu for a token by GET and parses it into MenuInfo. Only the token goes in the
 * query.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.MenuInfo;
import com.lorsavan.utils.HttpUtils;

public class MenuService extends ServiceBase {

	public static MenuInfo fetchMenu(String token) {
		String url = ApiConfig.baseUrl+"menu?token="+token;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		// Null comes back when the call threw or when get gave null for a non-200 status or an I/O
		// error.
		if (requestSucceeded && jsonText != null) {
			return MenuInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
