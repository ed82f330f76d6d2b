/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.map;

/**
 * A marker image, kept as its drawable resource id.
 */
public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
