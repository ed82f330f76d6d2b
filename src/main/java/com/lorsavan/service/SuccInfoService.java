/*
 * Fetches one success entry by its succId rather than by menu, and parses the GET body into
 * PageInfo or returns null.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.PageInfo;
import com.lorsavan.utils.HttpUtils;

public class SuccInfoService extends ServiceBase {

	public static PageInfo fetchSuccInfo(String token,String succId) {
		String url = ApiConfig.baseUrl + "succ-info?token=" + token + "&succId=" + succId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			// Reached only by runtime exceptions, because get catches protocol and I/O errors
			// itself.
			requestSucceeded = false;
			e.printStackTrace();
		}
		if (requestSucceeded && jsonText != null) {
			return PageInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
