/*
 * Feeds the activity's demo list into a list view, one row per entry showing its title. Hot
 * entries also get a visible marker and an underlined title. Row count and items come straight
 * from activity.data, and any null level is treated as an empty list.
 */
package com.velbelia.otherdemo;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class DemoListAdapter extends BaseAdapter {
	
	Other_SuccessDemoActivity activity;
	
	private LayoutInflater mInflater = null;
	
	DemoListAdapter(Other_SuccessDemoActivity activity, Context context){
		super();
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		if (activity.data == null || activity.data.result == null || activity.data.result.demoList == null) {
			return 0;
		}
		return activity.data.result.demoList.size();
	}

	public Object getItem(int i) {
		if (activity.data == null || activity.data.result == null || activity.data.result.demoList == null) {
			return null;
		}
		return activity.data.result.demoList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View arg1, ViewGroup arg2) {
		// A new row is inflated on every call, and arg1 is not reused. Layout and view ids are
		// looked up by name at run time.
		View view = mInflater.inflate(com.lorsavan.config.ResourceHelper.getId(activity.getApplication(), "layout", "other_demo_list_item"), null);
		//用来控制表头Hot显示
		ImageView iv = null;
		TextView tv = null;
		iv = (ImageView) view.findViewById(com.lorsavan.config.ResourceHelper.getId(activity.getApplication(), "id", "hotx"));
		tv = (TextView) view.findViewById(com.lorsavan.config.ResourceHelper.getId(activity.getApplication(), "id", "title"));
		if (activity.data != null && activity.data.result != null && activity.data.result.demoList != null) {
			if (activity.data.result.demoList.size() > 0) {
				// Comparing from the literal keeps a null hot value from throwing.
				if ("true".equals(activity.data.result.demoList.get(position).hot)) {
					// Shows the marker, then underlines the title; setFlags replaces all paint
					// flags, so anti-aliasing is set again afterwards.
					iv.setVisibility(View.VISIBLE);
//					设置下划线 
					tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
//					抗锯齿 
					tv.getPaint().setAntiAlias(true);
				}
				tv.setText(activity.data.result.demoList.get(position).title);
			}			
		}
        return view;
	}
}
