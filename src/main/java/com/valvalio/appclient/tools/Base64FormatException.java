/*
 * Checked exception that carries a message about malformed Base64 input.
 */
package com.valvalio.appclient.tools;

/**
 * Base64 格式错误异常
 */
public class Base64FormatException extends Exception {

	public Base64FormatException(String msg) {
		super(msg);
	}
}
