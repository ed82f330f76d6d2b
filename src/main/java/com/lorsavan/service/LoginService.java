/*
 * Logs in by posting a fixed account, a password and the configured login type as a UTF-8 form.
 * The JSON reply is parsed into LoginInfo2, and null is returned when the post throws or yields no
 * body.
 */
package com.lorsavan.service;

import com.lorsavan.config.ApiConfig;
import com.lorsavan.dao.LoginInfo2;
import com.lorsavan.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class LoginService extends ServiceBase {

	public static LoginInfo2 login() {
		String url = ApiConfig.baseUrl + "login";
		String jsonText = null;
		try {
			Map<String, String> form = new HashMap<String, String>();
			form.put("account", "001");
			form.put("password", "<password>");
			form.put("type", ApiConfig.loginType);
			// postForm throws protocol and I/O errors and returns null for any status other than
			// 200. Both cases end in a null result below.
			jsonText = HttpUtils.postForm(url, form);
			requestSucceeded = true;
		} catch (ClientProtocolException e) {
			requestSucceeded = false;
			e.printStackTrace();
		} catch (IOException e) {
			requestSucceeded = false;
			e.printStackTrace();
		}catch (Exception e) {
			requestSucceeded = false;
			e.printStackTrace();
		}
		if (requestSucceeded && jsonText != null) {
			return LoginInfo2.parse(jsonText);
		} else {
			return null;
		}
	}

}
