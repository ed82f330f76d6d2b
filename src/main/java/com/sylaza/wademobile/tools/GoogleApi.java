/*
 * Holds one public static endpoint string for a location service.
 */
package com.sylaza.wademobile.tools;

public class GoogleApi {

	public static String GOOGLE_LOCATION_URL = "http://www.google.com/loc/json";
}
