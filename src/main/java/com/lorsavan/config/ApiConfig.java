package com.lorsavan.config;

import com.valvalio.appclient.tools.Config;

/**
 * 产品展示模块自己的后台接口地址（login、menu、background、intro、pro、succ-list、succ-info、
 * video、act、demo），取自应用的设置 assets/mobileconfig.xml（tools.Config）。
 */
public class ApiConfig {

	/**
	 * 接口根地址，以"/"结尾，后面直接接接口名，如 baseUrl + "login"。
	 */
	public static String baseUrl = Config.getBaseUrl();

	/**
	 * 登录时提交的 type：本客户端的类型。
	 */
	public static String loginType = "android";
}
