/*
 * Fetches the list of success entries for a menu by GET and parses it into SuccListInfo, or
 * returns null.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.SuccListInfo;
import com.lorsavan.utils.HttpUtils;

public class SuccListService extends ServiceBase {

	public static SuccListInfo fetchSuccList(String token,String menuId) {
		String url = ApiConfig.baseUrl + "succ-list?token=" + token + "&menuId=" + menuId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		// Parsing runs only on a non-null body, which get yields only for status 200.
		if (requestSucceeded && jsonText != null) {
			return SuccListInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
