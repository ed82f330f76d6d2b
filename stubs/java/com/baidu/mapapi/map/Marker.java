/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on the map, with the extra info the app hangs on it.
 */
public class Marker {

	private final LatLng position;
	private final int zIndex;
	private final BitmapDescriptor icon;
	private Bundle extraInfo;

	Marker(LatLng position, int zIndex, BitmapDescriptor icon) {
		this.position = position;
		this.zIndex = zIndex;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getZIndex() {
		return zIndex;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
