/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
