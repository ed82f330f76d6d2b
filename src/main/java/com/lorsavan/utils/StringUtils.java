/*
 * Treats null and the empty string as empty. A string of only whitespace counts as content.
 */
package com.lorsavan.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}
}
