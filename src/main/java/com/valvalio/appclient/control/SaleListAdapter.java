/*
 * Adapts a list of plan maps to one list row per entry, with no paging row. Each row is filled
 * with a name, an unprocessed count and a description taken from its map. Rows are inflated fresh
 * on every getView call, which also measures the row and stores the measured height times the
 * entry count for getHeight. The background depends on the row's place in the list, and a selected
 * index is highlighted once, then cleared.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class SaleListAdapter extends BaseAdapter {

	private Context mContext; 
	private List<Map<String, Object>> list;
	private int selectItem = -1;
	/**
	 * Only stored and exposed through the getter and setter; no row output depends on it.
	 */
	private int pageNum = 1;
	private int listNum = 0;

	/**
	 * Stays 0 until getView first runs with a non-empty list.
	 */
	private int height;
	
	public int getHeight() {
		return height;
	}
	
	public SaleListAdapter(Context context, List<Map<String, Object>> list, int pageNum) {
		this.mContext = context;
		this.list = list;
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(position != list.size()){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_salelist_listview_layout, null);
			if(list.size()>0){
				// Measuring with UNSPECIFIED specs yields the row's natural height; e.g. 48 px
				// over 5 entries stores 240.
				convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				this.height = convertView.getMeasuredHeight()*list.size();
			}else{
				this.height = 1;
			}
			LinearLayout listitem = (LinearLayout) convertView.findViewById(R.id.rl_list_item);
			TextView tv_planName = (TextView) convertView.findViewById(R.id.tv_planname);
			TextView tv_planId = (TextView) convertView.findViewById(R.id.tv_planid);
			TextView tv_planNum = (TextView) convertView.findViewById(R.id.tv_plannum);
			if(list.size()>0){
				// The background is chosen by position: lv for a lone row, lvs for the first, lvx
				// for the last and lvz for the rest.
				Map<String, Object> map = list.get(position);
				// 设置 点线形背景
				if(list.size()==1){
					listitem.setBackgroundResource(R.drawable.lv);
				}else if(position==0){
					listitem.setBackgroundResource(R.drawable.lvs);
				}else if(position==(list.size()-1) ){
					listitem.setBackgroundResource(R.drawable.lvx);
				}else{
					listitem.setBackgroundResource(R.drawable.lvz);
				}
				// A key with a null value leaves the freshly inflated TextView at its layout
				// default.
				if(map.get("planName")!=null){
					String planName = map.get("planName").toString();
					if(StringUtil.isNullOrEmpty(planName))planName ="";
					tv_planName.setText(StringUtil.trim(planName));
				}
				if(map.get("planNum")!=null){
					String planNum = map.get("planNum").toString();
					if(StringUtil.isNullOrEmpty(planNum))planNum ="";
					tv_planId.setText("未处理数量："+StringUtil.trim(planNum));
				}
				if(map.get("planDesc")!=null){
					String planDesc = map.get("planDesc").toString();
					if(StringUtil.isNullOrEmpty(planDesc))planDesc ="";
					tv_planNum.setText("活动描述："+StringUtil.trim(planDesc));
				}
				// Placed after the background resource so the color wins; resetting to -1 limits
				// the highlight to one bind.
				if(position == selectItem) {
					listitem.setBackgroundColor(Color.parseColor("#FFD1BB"));
					selectItem = -1;
				}
			}
		}
		return convertView;
		
	}
	
}
