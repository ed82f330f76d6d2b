/*
 * Serves a fixed set of prebuilt views, taken from the shared MobileCache entry SCREEN_GALLERY, to
 * an adapter-backed widget such as a Gallery.
 */
package com.valvalio.appclient.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylaza.wademobile.tools.MobileCache;

import java.util.List;

class ViewAdapter extends BaseAdapter {
	private Activity context;
	private View[] views;

	@SuppressWarnings("unchecked")
	public ViewAdapter(Activity context) {
		this.context = context;

		// Expects the SCREEN_GALLERY entry to be present. The views are copied into an array once,
		// so later changes to the cached list don't reach this adapter.
		List<ImageView> screenViews = (List<ImageView>) MobileCache
				.getInstance().get("SCREEN_GALLERY");
		views = new View[screenViews.size()];
		int len = screenViews.size();

		for (int count = 0; count < len; count++) {
			views[count] = screenViews.get(count);
		}
	}

	public int getCount() {
		return views.length;
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the view.
		return position;
	}

	public long getItemId(int position) {

		// Uses the view's own id, or -1 for a null slot.
		return views[position] != null ? views[position].getId() : -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each position always returns the same cached view instance.
		return views[position];
	}
}
