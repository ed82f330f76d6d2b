/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView. Nothing is drawn: it keeps its markers, status and location layer
 * so the screen runs and they can be read back.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus mapStatus;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** Without a renderer there is nothing to animate: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newOverlay();
		markers.add(marker);
		return marker;
	}

	/** Removes every overlay. */
	public void clear() {
		markers.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	/**
	 * A tap on a marker: tells the listener, as a touch on the drawn marker would. Returns what the
	 * listener returns, or false when there is none or the marker is not on the map.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (onMarkerClickListener == null || !markers.contains(marker)) {
			return false;
		}
		return onMarkerClickListener.onMarkerClick(marker);
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getMyLocationConfigeration() {
		return myLocationConfiguration;
	}
}
