/*
 * Fetches video data for a menu by GET and parses the body into VideoInfo, returning null on
 * failure.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.VideoInfo;
import com.lorsavan.utils.HttpUtils;

public class VideoService extends ServiceBase {

	public static VideoInfo fetchVideo(String token,String menuId) {
		String url = ApiConfig.baseUrl + "video?token=" + token + "&menuId=" + menuId;
		String jsonText = null;
		try {
			jsonText = HttpUtils.get(url);
			// True whenever get returns, even with a null body, which is why the body is checked
			// below.
			requestSucceeded = true;
		} catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		if (requestSucceeded && jsonText != null) {
			return VideoInfo.parse(jsonText);
		} else {
			return null;
		}
	}
}
