/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay draws; markers are the only kind the app adds.
 */
public abstract class OverlayOptions {

	abstract Marker newOverlay();
}
