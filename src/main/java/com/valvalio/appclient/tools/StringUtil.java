package com.valvalio.appclient.tools;

import com.lorsavan.utils.StringUtils;

import org.json.JSONObject;

/**
 * 字符串工具。isEmpty 只认 null 和 ""；isNullOrEmpty 还把空白串和接口返回的文字 "null"
 * （org.json 对 JSON null 的 getString 结果）当作空。
 */
public class StringUtil {

	/** null 或 "" */
	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** null、空白串或 "null" */
	public static boolean isNullOrEmpty(String s) {
		if (s == null) {
			return true;
		}
		String t = s.trim();
		return t.length() == 0 || "null".equalsIgnoreCase(t);
	}

	public static boolean isNotNullOrEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	/** 去掉首尾空白，null 得 "" */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** null 得 ""，其余原样 */
	public static String toNotNullString(String s) {
		return s == null ? "" : s;
	}

	/** 空值（见 isNullOrEmpty）得 "0"，其余去掉首尾空白，例如用于 Double.valueOf */
	public static String toZeroString(String s) {
		return isNullOrEmpty(s) ? "0" : s.trim();
	}

	/** toZeroString 后接单位，例如 ("12.5","万元") 得 "12.5万元"，(null,"元") 得 "0元" */
	public static String toZeroString(String s, String unit) {
		return toZeroString(s) + (unit == null ? "" : unit);
	}

	/** 取 obj 的 key 字段；没有该字段或其值为空（见 isNullOrEmpty）时得 def */
	public static String getJsonString(JSONObject obj, String key, String def) {
		if (obj == null || key == null || obj.isNull(key)) {
			return def;
		}
		String value = obj.optString(key, def);
		return isNullOrEmpty(value) ? def : value;
	}
}
