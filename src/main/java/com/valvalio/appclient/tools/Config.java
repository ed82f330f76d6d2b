/*
 * Reads the web base URL, the servlet name and the full URL from the MobileConfig singleton on
 * each call, and defines three request result codes.
 */
package com.valvalio.appclient.tools;

import com.sylaza.wademobile.tools.MobileConfig;

public class Config {
	public static final int REQUEST_SUCCESS = 0x11;
	public static final int REQUEST_FAIL = 0x12;
	public static final int REQUEST_NULL = 0x13;
	
	public static String getBaseUrl() {
		MobileConfig config = MobileConfig.getInstance();
		return config.getAppWebBaseUrl();
	}
	
	public static String getServlet() {
		MobileConfig config = MobileConfig.getInstance();
		return config.getAppWebServlet();
	}
	
	public static String getUrl() {
		MobileConfig config = MobileConfig.getInstance();
		return config.getAppWebUrl();
	}
	
}
