/*
 * Puts an asynchronously loaded drawable behind the image view of one pager page, found by
 * resource name, and re-adds that page to the container.
 */
package com.velbelia.otherdemo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsavan.config.ResourceUtils;

class PhotoImageCallback implements ImageCallback {

	final PhotoPagerAdapter adapter;
	final int position;
	final ViewGroup container;

	PhotoImageCallback(PhotoPagerAdapter adapter, int position,
			ViewGroup container) {
		this.adapter = adapter;
		this.position = position;
		this.container = container;
	}

	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		View v = (View) adapter.views.get(position);
		// Overwrites the activity's shared firstImage field with this page's view.
		adapter.activity.firstImage = (ImageView) v.findViewById(ResourceUtils.getIdentifier(adapter.activity.getApplication(),
				"id", "image"));
		adapter.activity.firstImage.setBackground(imageDrawable);
		// Removing first keeps addView from failing on a view that still has a parent.
		container.removeView((View) adapter.views.get(position));
		container.addView((View) adapter.views.get(position));
	}

}
