/*
 * Holds one static success flag that every service subclass shares and overwrites.
 */
package com.lorsavan.service;

public class ServiceBase {
	public static boolean requestSucceeded = false;
}
