/*
 * Fetches the pro page for a menu by GET and parses it into PageInfo, the type the intro and
 * success-info services also return.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.PageInfo;
import com.lorsavan.utils.HttpUtils;

public class ProService extends ServiceBase {

	public static PageInfo fetchPro(String token,String menuId) {
		String url = ApiConfig.baseUrl + "pro?token=" + token + "&menuId=" + menuId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		if (requestSucceeded && jsonText != null) {
			return PageInfo.parse(jsonText);
		} else {
			// Callers must check for null, since the shared flag alone does not show whether a
			// body arrived.
			return null;
		}
	}
}
