/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change to the map status: a new status, or a new zoom that keeps the centre.
 */
public class MapStatusUpdate {

	private final MapStatus status;
	private final Float zoom;

	MapStatusUpdate(MapStatus status, Float zoom) {
		this.status = status;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		LatLng target = current != null ? current.target : null;
		return new MapStatus(target, zoom);
	}
}
