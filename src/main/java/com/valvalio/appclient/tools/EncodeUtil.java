package com.valvalio.appclient.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL编码工具。
 */
public class EncodeUtil {

	/**
	 * 按UTF-8解码URL中的 %XX 与 "+"，例如 "staffCode%3Dab%26pwd%3D1" 得 "staffCode=ab&pwd=1"；
	 * null 得 ""；格式不对时原样返回。
	 */
	public static String decodeURL(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
