/*
 * Adapts a list of string-keyed maps to rows with three values each, where the ifPage flag decides
 * whether a trailing next-page row may appear once the list reaches JsonAConUtil.pageNums times
 * pageNum. The height is not measured; it is estimated as 15 per item, first in the constructors
 * and again in getView. setSelectItem marks one data row for a single highlighted render, after
 * which getView clears it.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class CommonListTwoAnotherAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, Object>> list;
	private int selectItem = -1;
	private int redRow = 0;
	private int pageNum = 1;
	private int listNum = 0;
	/**
	 * When false, getCount reports exactly the list size and getView never builds the next-page
	 * row.
	 */
	private boolean ifPage = true;
	public CommonListTwoAnotherAdapter(Context mContext,List<Map<String, Object>> list,int pageNum){
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
		if(list.size()>0){
			// An estimate of 15 per item; for example, 4 items give 60, and an empty list gives 1.
			height = list.size()*15;
		}else{
			height = 1;
		}
	}
	
	public CommonListTwoAnotherAdapter(Context mContext,List<Map<String, Object>> list,int pageNum,int redRow){
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.pageNum = pageNum;
		if(list.size()>0){
			height = list.size()*15;
		}else{
			height = 1;
		}
	}
	
	public CommonListTwoAnotherAdapter(Context mContext,List<Map<String, Object>> list,int pageNum,boolean ifPage){
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
		this.ifPage = ifPage;
		if(list.size()>0){
			height = list.size()*15;
		}else{
			height = 1;
		}
	}
	/**
	 * Java runs field initializers before each constructor body, so this 0 is assigned first and
	 * the constructors' values are kept.
	 */
	private int height = 0;
	
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// With paging on, the count is the list size plus one when the size reaches the capacity;
		// with paging off it is always the list size.
		if(ifPage){
			listNum = JsonAConUtil.pageNums * pageNum;
			count = list.size()<listNum?list.size():list.size()+1;
		}else{
			count = list.size();
		}
		return count;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		listNum = JsonAConUtil.pageNums * pageNum;
		// With & both operands are evaluated, but the result matches a short-circuit and: the
		// next-page row appears only when ifPage is true.
		if(position == list.size() &ifPage){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
			height = list.size()*15; 
		}else if(position != list.size()){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_two_another, null);
			// For an empty list the height set by the constructor is kept.
			if(list.size()>0){
				height = list.size()*15; 
			}
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2_t);
			TextView tv_commonparam1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
			TextView tv_commonparam2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
			TextView tv_commonparam3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);
			if(list.size()>0){
				Map<String, Object> map = list.get(position);
				if(map.get("paramValue1") != null){
					String param1 = map.get("paramValue1").toString();
					if(StringUtil.isNullOrEmpty(param1)){
						param1 = "";
					}
					tv_commonparam1.setText("   "+StringUtil.trim(param1));
				}
				if(map.get("paramValue2") != null){
					String param2 = map.get("paramValue2").toString();
					if(StringUtil.isNullOrEmpty(param2)){
						param2 = "";
					}
					tv_commonparam2.setText("   "+StringUtil.trim(param2));
				}
				if(map.get("paramValue3") != null){
					String param3 = map.get("paramValue3").toString();
					if(StringUtil.isNullOrEmpty(param3)){
						param3 = "";
					}
					tv_commonparam3.setText("   "+StringUtil.trim(param3));
				}
				
				// Only the first two texts can be made red here; a selected row's colours replace
				// this red.
				if(redRow==1){
					tv_commonparam1.setTextColor(Color.RED);
				}else if(redRow==2){
					tv_commonparam2.setTextColor(Color.RED);
				}
				if(list.size()==1){
					relativeLayout.setBackgroundResource(R.drawable.lv);
				}else if(position==0){
					relativeLayout.setBackgroundResource(R.drawable.lvs);
				}else if(position==list.size()-1){
					relativeLayout.setBackgroundResource(R.drawable.lvx);
				}else{
					relativeLayout.setBackgroundResource(R.drawable.lvz);
				}
			
				// Blue background, dark grey first text and white second text; the third text
				// keeps its colour, and the mark is cleared after this render.
				if(position==selectItem){
					relativeLayout.setBackgroundColor(Color.parseColor("#2894FF"));
					tv_commonparam1.setTextColor(Color.rgb(41, 41, 41));
					tv_commonparam2.setTextColor(Color.rgb(255, 255, 255));
					selectItem = -1;
				}
			}
		}
		
		return convertView;
	}
}
