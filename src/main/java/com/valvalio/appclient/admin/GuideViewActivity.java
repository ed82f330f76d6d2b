/*
 * Builds the guide pages once from three parallel arrays, where one index gives one page's
 * background, title and text. The pages are held in pageViews and paged through with a ViewPager
 * whose adapter adds and removes those same views. A counter shows the current page as n/total.
 * The button on the last page records that the guide has been seen, starts GestureCode with the
 * incoming home_type and closes this screen.
 */
package com.valvalio.appclient.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用的引导页：左右滑动的几页介绍，最后一页的“立即体验”进入手势密码界面。
 * Login_welcome 在首次登录时打开本页，并带上 home_type（mod_first_login 或 mod_login），原样转给 GestureCode。
 */
public class GuideViewActivity extends JSONWadeActivity {

	/** 每页的背景、标题、说明 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };
	/**
	 * The three arrays must keep the same length, because the loop below indexes the titles and
	 * texts by the image index.
	 */
	private static final String[] GUIDE_TITLES = { "欢迎使用掌上营销", "客户、网格随身查", "手势密码快捷登录" };
	private static final String[] GUIDE_TEXTS = { "随时随地查看业绩、客户与待办信息",
			"客户走访、扫楼采集、商机跟进一手掌握", "设置手势密码后，下次绘制手势即可登录" };

	private ViewPager viewPager;
	private TextView tv_pageNum;
	private List<View> pageViews;
	private String home_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Android requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_view);

		home_type = getIntent().getStringExtra("home_type");
		if (home_type == null) {
			// Without the extra, the guide behaves as the first login.
			home_type = "mod_first_login";
		}

		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		tv_pageNum = (TextView) findViewById(R.id.guide_page_num);

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View page = inflater.inflate(R.layout.guide_view_item, null);
			page.setBackgroundResource(GUIDE_IMAGES[i]);
			((TextView) page.findViewById(R.id.guide_title)).setText(GUIDE_TITLES[i]);
			((TextView) page.findViewById(R.id.guide_text)).setText(GUIDE_TEXTS[i]);
			// Only the last page's button is made visible and wired to continue.
			if (i == GUIDE_IMAGES.length - 1) {
				// 最后一页：进入手势密码
				Button start = (Button) page.findViewById(R.id.guide_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startGestureCode();
					}
				});
			}
			pageViews.add(page);
		}

		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNum(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(0);
		// The counter is set directly for the first page, so with three pages it reads "1/3"
		// before any swipe.
		showPageNum(0);
	}

	private void showPageNum(int position) {
		tv_pageNum.setText((position + 1) + "/" + pageViews.size());
	}

	/** 引导已看过：下次启动不再显示，进入手势密码（首次为设置手势） */
	private void startGestureCode() {
		setSharedBoolean("isGuide", false);
		Intent mIntent = new Intent(GuideViewActivity.this, GestureCode.class);
		mIntent.putExtra("home_type", home_type);
		startActivity(mIntent);
		// Finishing takes the guide off the back stack, so pressing back in GestureCode does not
		// return here.
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is its own key, because instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
	}
}
