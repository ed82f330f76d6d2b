/*
 * Formats the device's current time with the caller's pattern, using "yyyy-MM-dd" when no pattern
 * is given; a new formatter is made on every call.
 */
package com.valvalio.appclient.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。
 */
public class DateUtils {

	/**
	 * 按格式返回今天（本机时间），例如 "yyyyMMdd" 得 "20240131"；格式为空时用 "yyyy-MM-dd"。
	 */
	public static String getUserDate(String pattern) {
		if (StringUtil.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
