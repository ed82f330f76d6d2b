/*
 * Shows a swipeable set of images with one indicator dot per page. readExtras reads menuName,
 * menuId and succId, and loadData uses them to choose one of three loaders. setupPages(n) inflates
 * n page views, installs a PhotoPagerAdapter and a page-change listener on viewPager, and has
 * addIndicators add n dots with the first one marked focused. The package-private imageUrls,
 * firstImage and indicators fields are left for other classes in the package to fill and read.
 */
package com.velbelia.otherdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.lorsavan.config.ResourceUtil;
import com.lorsavan.utils.StringUtils;

@SuppressLint("NewApi")
public class Photos extends Activity {
	
	String[] imageUrls;
	private String menuId;
	private String menuName;
	private String succId;
	private ViewPager viewPager;
	private LayoutInflater inflater;
	ImageView firstImage;
	private View itemView;
	private PhotoPagerAdapter adapter;
	ImageView[] indicators;
	
    private void readExtras(){
        if(getIntent().getExtras() != null){
            menuId = getIntent().getStringExtra("menuId");
            menuName = getIntent().getStringExtra("menuName");
            succId = getIntent().getStringExtra("succId");
            // Loading starts when either menuId or succId is non-empty; loadData decides which
            // task runs.
            if(!StringUtils.isEmpty(menuId) || !StringUtils.isEmpty(succId)){
                loadData();
            }
        }
    }
    
	final void setupPages(int urlLength){
		List<View> views = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		// Each page gets its own inflated view with no parent. itemView keeps only the last one.
		for (int i = 0; i < urlLength; i++) {	
			itemView = inflater.inflate(ResourceUtil.getResourceId(getApplication(), "layout", "image_item_lay"), null);
			views.add(itemView);
		}
		adapter = new PhotoPagerAdapter(this, views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
        // indicators must already hold at least urlLength slots, because addIndicators writes them
        // by index.
        addIndicators(urlLength);
	}
	
	private void loadData(){
		// With succId null, menuName picks between two loaders keyed by menuId. With any non-null
		// succId, including an empty one, only the case-detail title starts a loader keyed by
		// succId. Any other menuName loads nothing.
		if(succId == null){
			if("产品介绍".equals(menuName)){
				PhotoInfoLoadTask task = new PhotoInfoLoadTask(this, menuId);
				task.execute();
			}else if("产品文档".equals(menuName)){
				PhotoListLoadTask task = new PhotoListLoadTask(this, menuId);
				task.execute();
			}
		}else{
			if("案例详情".equals(menuName)){
				PhotoDetailLoadTask task = new PhotoDetailLoadTask(this, succId);
				task.execute();
			}
		}
	}

	private void addIndicators(int len){
        // The container is cast to ViewGroup when each dot is added, so the view named indicator
        // must be a ViewGroup.
        View group = findViewById(ResourceUtil.getResourceId(getApplication(), "id", "indicator"));
        for(int i = 0; i < len; i++){
        	ImageView imageView = new ImageView(this);
        	// These values are raw pixels: each dot is 10 by 10 px, with 7 px side margins and 10
        	// px top and bottom margins, whatever the screen density.
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
        	lp.setMargins(7, 10, 7, 10);
            imageView.setLayoutParams(lp);
            indicators[i] = imageView;
            if(i == 0){
                indicators[i].setBackgroundResource(ResourceUtil.getResourceId(getApplication(), "drawable", "indicator_focused"));
            }else{
                indicators[i].setBackgroundResource(ResourceUtil.getResourceId(getApplication(), "drawable", "indicator"));
            }
            ((ViewGroup)group).addView(indicators[i]);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(getApplication(), "layout", "photos_layout"));
		// viewPager must be set before setupPages runs, because setupPages installs the adapter on
		// it.
		viewPager = (ViewPager)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "view_pager"));
		readExtras();
	}
}
