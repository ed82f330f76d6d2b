/*
 * Fetches act data for one menu by GET and parses the JSON body into ActInfo, or returns null.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.ActInfo;
import com.lorsavan.utils.HttpUtils;

public class ActService extends ServiceBase {

	public static ActInfo fetchAct(String token,String menuId) {
		String url = ApiConfig.baseUrl + "act?token=" + token + "&menuId=" + menuId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		// HttpUtils.get returns null for a non-200 status, so the body is checked even when the
		// flag is true.
		if (requestSucceeded && jsonText != null) {
			return ActInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
