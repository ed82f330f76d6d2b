/*
 * Adapts a list of string-keyed maps to rows that show three values each, with one next-page row
 * after the data once the list reaches JsonAConUtil.pageNums times pageNum. getCount decides
 * whether that extra row exists, and getView renders it at the position equal to the list size. A
 * position set through setSelectItem is highlighted once and then cleared. getHeight returns the
 * height that getView last computed from a measured data row.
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

public class CommonListAdapterThree extends BaseAdapter{
	private Context mContext;
	private List<Map<String, Object>> list;
	private int selectItem = -1;
	private int redRow = 0;
	/**
	 * Loaded page count; together with JsonAConUtil.pageNums it sets the size at which the
	 * next-page row appears.
	 */
	private int pageNum = 1;
	private int listNum = 0;
	public CommonListAdapterThree(Context mContext,List<Map<String, Object>> list,int pageNum){
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
	}
	
	public CommonListAdapterThree(Context mContext,List<Map<String, Object>> list,int pageNum,int redRow){
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.pageNum = pageNum;
	}
	private int height;
	
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getCount() {
		listNum = JsonAConUtil.pageNums * pageNum;
		// For example, with a capacity of 20, 20 items yield 21 rows and 19 items yield 19 rows.
		return list.size()<listNum?list.size():list.size()+1;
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
		// getView resets this to -1 after drawing the marked row, so the highlight shows only on
		// the next render.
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
		// The extra next-page row uses its own layout; when selected it gets a separate drawable
		// and the mark is cleared.
		if(position == list.size()){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
			if(position==selectItem){
				RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
				relativeLayout.setBackgroundResource(R.drawable.cust_info_2_02);
				selectItem = -1;
			}
		}else if(position != list.size()){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_t, null);
			if(list.size()>0){
				// Stored for getHeight: the measured row's height times the row count, or 1 when
				// the list is empty.
				convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height = convertView.getMeasuredHeight() * list.size();
			}else{
				height = 1;
			}
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_3);
			TextView tv_commonparam1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
			TextView tv_commonparam2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
			TextView tv_commonparam3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);			
			if(list.size()>0){
				Map<String, Object> map = list.get(position);
				// Only a lone row gets the lv drawable; every position in a longer list uses
				// back_middle_white.
				if(list.size()==1){
					relativeLayout.setBackgroundResource(R.drawable.lv);
				}else if(position==0){
					relativeLayout.setBackgroundResource(R.drawable.back_middle_white);
				}else if(position==(list.size()-1)){
					relativeLayout.setBackgroundResource(R.drawable.back_middle_white);
				}else{
					relativeLayout.setBackgroundResource(R.drawable.back_middle_white);
				}
				// A value is shown only when its key holds a non-null object; it is trimmed and
				// prefixed with three spaces.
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
				// Applied before the selection check, so a selected row's colours replace the red.
				if(redRow==1){
					tv_commonparam1.setTextColor(Color.RED);
				}else if(redRow==2){
					tv_commonparam2.setTextColor(Color.RED);
				}else if(redRow==3){
					tv_commonparam3.setTextColor(Color.RED);
				}				
				// Blue background with a dark grey first text and white second and third texts;
				// the mark is then cleared so the next render draws the row normally.
				if(position==selectItem){
					relativeLayout.setBackgroundColor(Color.parseColor("#2894FF"));
					tv_commonparam1.setTextColor(Color.rgb(41, 41, 41));
					tv_commonparam2.setTextColor(Color.rgb(255, 255, 255));
					tv_commonparam3.setTextColor(Color.rgb(255, 255, 255));
					selectItem = -1;
				}
			}
		}
		
		return convertView;
	}
}
