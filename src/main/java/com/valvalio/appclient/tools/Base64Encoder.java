/*
 * Converts text to UTF-8 bytes and Base64-encodes them without line breaks, once, in the
 * constructor; null is treated as empty text.
 */
package com.valvalio.appclient.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编码：构造时把文字按UTF-8编码为Base64（不换行）。
 */
public class Base64Encoder {

	private final String encoded;

	public Base64Encoder(String text) {
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
