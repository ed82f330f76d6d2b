/* Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: hands on to Android's LocationManager. */
package com.baidu.location;

/**
 * Receives the fixes a LocationClient delivers, on the main thread.
 */
public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);
}
