/* Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: hands on to Android's LocationManager. */
package com.baidu.location;

/**
 * The settings a LocationClient runs with. Only the scan span changes what the stand-in does: a
 * span of 1000 ms or more repeats the fix at that interval, a shorter one gives one fix per start().
 */
public class LocationClientOption {

	int scanSpan = 0;

	/**
	 * The stand-in only reads fixes that Android already holds, so it never switches GPS on itself.
	 */
	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Coordinates are handed on as Android gives them (WGS-84); the stand-in shifts none.
	 */
	public void setCoorType(String coorType) {
	}

	/** Interval between fixes in milliseconds; below 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
