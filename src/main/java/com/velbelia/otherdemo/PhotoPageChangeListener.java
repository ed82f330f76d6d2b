/*
 * Highlights the page indicator for the selected pager position by resetting every indicator to
 * the plain drawable and then giving the selected one the focused drawable.
 */
package com.velbelia.otherdemo;

import android.support.v4.view.ViewPager;

import com.lorsavan.config.ResourceUtils;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

	final Photos activity;

	PhotoPageChangeListener(Photos activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Each indicators entry must be filled and position must lie inside the array.
		for (int i = 0; i < activity.indicators.length; i++) {
			activity.indicators[i].setBackgroundResource(ResourceUtils
					.getIdentifier(activity.getApplication(), "drawable",
							"indicator"));
		}
		activity.indicators[position]
				.setBackgroundResource(ResourceUtils.getIdentifier(activity.getApplication(),
						"drawable", "indicator_focused"));
	}

}
