/*
 * Fetches demo data for a menu by GET and parses the body into DemoInfo, returning null when no
 * body arrives.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.DemoInfo;
import com.lorsavan.utils.HttpUtils;

public class DemoService extends ServiceBase {

	public static DemoInfo fetchDemo(String token,String menuId) {
		String url = ApiConfig.baseUrl + "demo?token=" + token + "&menuId=" + menuId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			// Set to true even when get returned null, because get catches protocol and I/O errors
			// itself.
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		if (requestSucceeded && jsonText != null) {
			return DemoInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
