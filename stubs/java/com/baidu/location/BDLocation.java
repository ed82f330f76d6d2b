/* Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: hands on to Android's LocationManager. */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One fix, made from an Android Location. A fix from the GPS provider is of type TypeGpsLocation,
 * any other of type TypeNetWorkLocation.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeCacheLocation = 65;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float speed;
	private final int satelliteNumber;
	private final int locType;
	private final String time;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		speed = location.getSpeed();
		Bundle extras = location.getExtras();
		satelliteNumber = extras == null ? 0 : extras.getInt("satellites", 0);
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Speed as Android reports it (metres per second). */
	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public int getLocType() {
		return locType;
	}

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	/** No address lookup is made for a fix, so this is null. */
	public String getAddrStr() {
		return null;
	}
}
