/*
 * Shows the activity's data.detail.eList in a list view. Each row is inflated fresh from the
 * other_demo_list_item layout and shows the entry's title. An entry whose hot field equals "true"
 * also gets a visible hotx image and an underlined, anti-aliased title. Nothing is copied: every
 * call reads the list through the activity, so replacing data and calling notifyDataSetChanged
 * refreshes the rows.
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

import com.lorsavan.config.ResourceUtil;

class EListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	final Other_SuccessDemoActivity activity;
	
	EListAdapter(Other_SuccessDemoActivity activity, Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null data, detail or eList counts as an empty list, so the view asks for no rows
		// before data has loaded.
		return (this.activity.data != null && this.activity.data.detail != null && this.activity.data.detail.eList != null) ? this.activity.data.detail.eList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (this.activity.data != null && this.activity.data.detail != null && this.activity.data.detail.eList != null) ? this.activity.data.detail.eList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// 新建布局
		view = this.inflater.inflate(ResourceUtil.getId(activity.getApplication(), "layout", "other_demo_list_item"), null);
		// Layout and view ids are looked up by name through ResourceUtil, using the activity's
		// application, on every call.
		ImageView hotx = (ImageView) view.findViewById(ResourceUtil.getId(activity.getApplication(), "id", "hotx"));
		TextView title = (TextView) view.findViewById(ResourceUtil.getId(activity.getApplication(), "id", "title"));

		if (this.activity.data != null && this.activity.data.detail != null && this.activity.data.detail.eList != null && this.activity.data.detail.eList.size() > 0) {
			// 热点
			if ("true".equals(this.activity.data.detail.eList.get(position).hot)) {
				hotx.setVisibility(view.VISIBLE);
				title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
                title.getPaint().setAntiAlias(true);
			}
			title.setText(this.activity.data.detail.eList.get(position).title);
		}
		return view;
	}
}
