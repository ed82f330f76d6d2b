/*
 * Fetches background data for a menu and a type by GET, and parses the JSON body into
 * BackgroundInfo or returns null.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.BackgroundInfo;
import com.lorsavan.utils.HttpUtils;

public class BackgroundService extends ServiceBase {

	public static BackgroundInfo fetchBackground(String token,String menuId,String type) {
		// All three values are appended without URL encoding, so each must already be URL-safe.
		String url = ApiConfig.baseUrl + "background?token=" + token + "&menuId=" + menuId+ "&type=" + type;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		if (requestSucceeded && jsonText != null) {
			return BackgroundInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
