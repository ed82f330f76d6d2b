/*
 * Fetches background data by type alone. It calls the same background endpoint as
 * BackgroundService but leaves out menuId.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.BackgroundInfo;
import com.lorsavan.utils.HttpUtils;

public class TypeBackgroundService extends ServiceBase {

	public static BackgroundInfo fetchBackgroundByType(String token,String type) {
		String url = ApiConfig.baseUrl + "background?token=" + token + "&type=" + type;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		// Returns null when the call threw or the status was not 200.
		if (requestSucceeded && jsonText != null) {
			return BackgroundInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
