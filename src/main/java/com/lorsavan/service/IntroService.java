/*
 * Fetches the intro page for a menu by GET and parses it into PageInfo, returning null on an
 * exception or an empty response.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.PageInfo;
import com.lorsavan.utils.HttpUtils;

public class IntroService extends ServiceBase {

	public static PageInfo fetchIntro(String token,String menuId) {
		String url = ApiConfig.baseUrl + "intro?token=" + token + "&menuId=" + menuId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			// Writes the static flag shared by every service, so it reflects whichever call
			// finished last.
			requestSucceeded = true;
		} catch (Exception e) {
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
