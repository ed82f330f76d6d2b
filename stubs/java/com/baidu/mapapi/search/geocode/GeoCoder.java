/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: the search hands on to Android's Geocoder. */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

/**
 * Point-to-address search through android.location.Geocoder, run on its own thread; the answer
 * reaches the listener on the main thread. Geocoder needs a Context: the one given to
 * SDKInitializer, else the listener itself when it is one (an Activity).
 */
public class GeoCoder {

	private static final String TAG = "GeoCoder";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the search; false when it cannot start (no point, no listener or no context).
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener target = listener;
		final Context context = SDKInitializer.getContext() != null ? SDKInitializer.getContext()
				: (target instanceof Context ? (Context) target : null);
		if (option == null || option.location == null || target == null || context == null) {
			return false;
		}
		final double latitude = option.location.latitude;
		final double longitude = option.location.longitude;
		new Thread() {
			@Override
			public void run() {
				String address = null;
				try {
					if (Geocoder.isPresent()) {
						List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
						if (found != null && !found.isEmpty()) {
							address = addressText(found.get(0));
						}
					}
				} catch (Exception e) {
					Log.w(TAG, "reverse geocode failed", e);
				}
				final ReverseGeoCodeResult result = address == null
						? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
						: new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address);
				handler.post(new Runnable() {
					@Override
					public void run() {
						target.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}.start();
		return true;
	}

	private static String addressText(Address address) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				sb.append(address.getAddressLine(i));
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
