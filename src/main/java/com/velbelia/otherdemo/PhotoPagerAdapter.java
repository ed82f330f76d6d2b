/*
 * Pages a prepared list of views, giving each page's image view the drawable for the matching
 * imageUrls entry through its own ImageLoader, so views and imageUrls must share indexes.
 */
package com.velbelia.otherdemo;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsavan.config.ResourceUtils;

import java.util.List;

class PhotoPagerAdapter extends PagerAdapter {
	final Photos activity;

	List views = null;
	private ImageLoader imageLoader;

	public PhotoPagerAdapter(Photos activity, List views) {
		this.activity = activity;
		this.views = views;
		this.imageLoader = new ImageLoader();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returns a cached drawable at once, or null while a fetch runs, after which
		// PhotoImageCallback sets the image.
		Drawable cachedImage = this.imageLoader.loadImage(activity.imageUrls[position],
				new PhotoImageCallback(this, position, container));
		View layout = (View) views.get(position);
		activity.firstImage = (ImageView) layout.findViewById(ResourceUtils.getIdentifier(activity.getApplication(),
				"id", "image"));
		// A null drawable clears the background until the callback arrives.
		activity.firstImage.setBackground(cachedImage);
		container.removeView((View) views.get(position));
		container.addView((View) views.get(position));
		// The page view itself is the key object, matching the identity test in isViewFromObject.
		return views.get(position);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
