/* Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: hands on to Android's LocationManager. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * start() delivers, on the main thread, the newest last known location of any enabled provider to
 * every registered listener; with a scan span of 1000 ms or more it delivers again at that interval
 * until stop(). When Android holds no location, no listener is called.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Location last = lastKnownLocation();
			if (last == null) {
				Log.d(TAG, "no last known location");
			} else {
				BDLocation location = new BDLocation(last);
				// A listener may call stop() while being told.
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		handler.removeCallbacks(deliver);
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + provider, e);
			}
		}
		return best;
	}
}
