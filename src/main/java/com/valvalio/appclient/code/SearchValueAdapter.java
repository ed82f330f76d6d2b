/*
 * Feeds a list view with one row per ServiceNameBean, showing its service name, address and area
 * in three text views. Inflated rows are reused through a view holder kept in the row's tag. The
 * owner can clear the list with removeList, append to it with addList, and check isAdapterEmpty.
 * Both changing methods call notifyDataSetChanged so the list view redraws.
 */
package com.valvalio.appclient.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.domain.ServiceNameBean;

import java.util.ArrayList;

public class SearchValueAdapter extends BaseAdapter {

	private ArrayList<ServiceNameBean> beanList;
	
	private Context context;
	
	public SearchValueAdapter(ArrayList<ServiceNameBean> beanList, Context context){
		// Keeps the caller's list reference, so removeList and addList change the caller's list
		// too.
		this.beanList = beanList;
		this.context = context;
	}
	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}
	
	public boolean isAdapterEmpty(){
		return beanList.isEmpty();
	}
	
	public void removeList(){
		// The list is cleared only when it holds items, but notifyDataSetChanged runs in both
		// cases.
		if (!beanList.isEmpty() && beanList.size() != 0){
			beanList.clear();
		}
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public long getItemId(int position) {
		// The row id is the position.
		return position;
	}

	public void addList(ArrayList<ServiceNameBean> beans){
		beanList.addAll(beans);
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates a row and caches its views in a new holder only when no recycled view is passed
		// in.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_common_listview_layout_3, null);
			viewHolder = new ViewHolder();
			viewHolder.relativeLayout_3 = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_listview_layout_3);
			viewHolder.t1 = (TextView)convertView.findViewById(R.id.tv_commonparam1);
			viewHolder.t2 = (TextView)convertView.findViewById(R.id.tv_commonparam2);
			viewHolder.t3 = (TextView)convertView.findViewById(R.id.tv_commonparam3);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.t1.setText(beanList.get(position).getServiceName());
		viewHolder.t2.setText(beanList.get(position).getServiceAddr());
		viewHolder.t3.setText(beanList.get(position).getArea());
		// With four beans, position 0 gets lvs, positions 1 and 2 get lvz and position 3 gets lvx.
		// A single bean gets lv.
		if (beanList.size() == 1){
			viewHolder.relativeLayout_3.setBackgroundResource(R.drawable.lv);
		}else if(position == 0){
			viewHolder.relativeLayout_3.setBackgroundResource(R.drawable.lvs);
		}else if(position == beanList.size() - 1){
			viewHolder.relativeLayout_3.setBackgroundResource(R.drawable.lvx);
		}else{
			viewHolder.relativeLayout_3.setBackgroundResource(R.drawable.lvz);
		}
		return convertView;
	}
	
	class ViewHolder{
		RelativeLayout relativeLayout_3;
		TextView t1;
		TextView t2;
		TextView t3;
	}
}
