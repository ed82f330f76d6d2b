/*
 * Adapts a list of string-keyed maps to list rows that each show six main values and five
 * secondary values, with one extra next-page row after the data once the list has reached the
 * current page capacity. getCount compares the list size with JsonAConUtil.pageNums times pageNum,
 * and getView treats the position equal to the list size as that extra row. setSelectItem marks
 * one position for highlighting, and getView clears the mark once it has drawn that row, so the
 * highlight lasts for a single render. getHeight reports a total height that getView computes as a
 * side effect, so it stays 0 until a data row has been rendered.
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

public class CommonListAdapterSix extends BaseAdapter{
	private Context mContext;
	private List<Map<String, Object>> list;
	/**
	 * Position to highlight on its next render; -1 means none is marked.
	 */
	private int selectItem = -1;
	/**
	 * Picks which of the first three main text views is drawn red: 1, 2 or 3; 0 or any other value
	 * colours none.
	 */
	private int redRow = 0;
	/**
	 * Number of loaded pages; multiplied by JsonAConUtil.pageNums to get the row capacity that
	 * decides whether the next-page row is shown.
	 */
	private int pageNum = 1;
	private int listNum = 0;
	public CommonListAdapterSix(Context mContext,List<Map<String, Object>> list,int pageNum){
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
	}
	
	public CommonListAdapterSix(Context mContext,List<Map<String, Object>> list,int pageNum,int redRow){
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.pageNum = pageNum;
	}
	/**
	 * Stays 0 until getView renders a data row, then holds the measured row height times the list
	 * size.
	 */
	private int height;
	
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getCount() {
		listNum = JsonAConUtil.pageNums * pageNum;
		// The next-page row is added only when the list has filled the capacity; for example, if
		// pageNums were 10 and pageNum 2, 20 items give 21 rows with the extra row at position 20,
		// while 15 items give just 15.
		return list.size()<listNum?list.size():list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Only data positions have a backing map; the next-page position equals the list size and
		// has no entry.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The mark is read by getView for either kind of row and reset to -1 after that row is drawn,
	 * so it has to be set again before each render that should show it.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Changes the capacity only for counts computed after this call.
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		listNum = JsonAConUtil.pageNums * pageNum;
		// The next-page row sits after the last data row. Every row is inflated anew, so convertView is
		// never reused.
		if(position == list.size()){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
			// A selected next-page row gets a distinct drawable in place of its default
			// background.
			if(position==selectItem){
				RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
				relativeLayout.setBackgroundResource(R.drawable.cust_info_2_02);
				selectItem = -1;
			}
		}else if(position != list.size()){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_s, null);
			if(list.size()>0){
				// A MeasureSpec of 0 is UNSPECIFIED mode with size 0, so the row reports its
				// natural height; a 40-pixel row and 5 items give a height of 200.
				convertView.measure(0, 0);
				height = convertView.getMeasuredHeight() * list.size();
			}else{
				height = 1;
			}
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_6);
			TextView tv_commonparam1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
			TextView tv_commonparam2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
			TextView tv_commonparam3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);
			TextView tv_commonparam4 = (TextView) convertView.findViewById(R.id.tv_commonparam4);
			TextView tv_commonparam5 = (TextView) convertView.findViewById(R.id.tv_commonparam5);
			TextView tv_commonparam6 = (TextView) convertView.findViewById(R.id.tv_commonparam6);
			
			TextView tv_commonparam2_ = (TextView) convertView.findViewById(R.id.tv_commonparam2_);
			TextView tv_commonparam3_ = (TextView) convertView.findViewById(R.id.tv_commonparam3_);
			TextView tv_commonparam4_ = (TextView) convertView.findViewById(R.id.tv_commonparam4_);
			TextView tv_commonparam5_ = (TextView) convertView.findViewById(R.id.tv_commonparam5_);
			TextView tv_commonparam6_ = (TextView) convertView.findViewById(R.id.tv_commonparam6_);
			
			if(list.size()>0){
				Map<String, Object> map = list.get(position);
				// The background depends on where the row sits: lv for a lone row, lvs for the
				// first, lvx for the last and lvz for any row in between.
				if(list.size()==1){
					relativeLayout.setBackgroundResource(R.drawable.lv);
				}else if(position==0){
					relativeLayout.setBackgroundResource(R.drawable.lvs);
				}else if(position==list.size()-1){
					relativeLayout.setBackgroundResource(R.drawable.lvx);
				}else{
					relativeLayout.setBackgroundResource(R.drawable.lvz);
				}
				// Each value is written only when its key maps to a non-null object; otherwise the
				// view keeps the text from the layout. Main values are trimmed and prefixed with
				// one space.
				if(map.get("paramValue1") != null){
					String param1 = map.get("paramValue1").toString();
					if(StringUtil.isNullOrEmpty(param1)){
						param1 = "";
					}
					tv_commonparam1.setText(" "+StringUtil.trim(param1));
				}
				if(map.get("paramValue2") != null){
					String param2 = map.get("paramValue2").toString();
					if(StringUtil.isNullOrEmpty(param2)){
						param2 = "";
					}
					tv_commonparam2.setText(" "+StringUtil.trim(param2));
				}
				if(map.get("paramValue3") != null){
					String param3 = map.get("paramValue3").toString();
					if(StringUtil.isNullOrEmpty(param3)){
						param3 = "";
					}
					tv_commonparam3.setText(" "+StringUtil.trim(param3));
				}
				if(map.get("paramValue4") != null){
					String param4 = map.get("paramValue4").toString();
					if(StringUtil.isNullOrEmpty(param4)){
						param4 = "";
					}
					tv_commonparam4.setText(" "+StringUtil.trim(param4));
				}			
				if(map.get("paramValue5") != null){
					String param5 = map.get("paramValue5").toString();
					if(StringUtil.isNullOrEmpty(param5)){
						param5 = "";
					}
					tv_commonparam5.setText(" "+StringUtil.trim(param5));
				}
				if(map.get("paramValue6") != null){
					String param6 = map.get("paramValue6").toString();
					if(StringUtil.isNullOrEmpty(param6)){
						param6 = "";
					}
					tv_commonparam6.setText(" "+StringUtil.trim(param6));
				}
				
				
				// Secondary values use keys ending in an underscore, start from index 2, and are
				// trimmed with no leading space.
				if(map.get("paramValue2_") != null){
					String param2_ = map.get("paramValue2_").toString();
					if(StringUtil.isNullOrEmpty(param2_)){
						param2_ = "";
					}
					tv_commonparam2_.setText(StringUtil.trim(param2_));
				}
				
				if(map.get("paramValue3_") != null){
					String param3_ = map.get("paramValue3_").toString();
					if(StringUtil.isNullOrEmpty(param3_)){
						param3_ = "";
					}
					tv_commonparam3_.setText(StringUtil.trim(param3_));
				}

				if(map.get("paramValue4_") != null){
					String param4_ = map.get("paramValue4_").toString();
					if(StringUtil.isNullOrEmpty(param4_)){
						param4_ = "";
					}
					tv_commonparam4_.setText(StringUtil.trim(param4_));
				}	
				
				if(map.get("paramValue5_") != null){
					String param5_ = map.get("paramValue5_").toString();
					if(StringUtil.isNullOrEmpty(param5_)){
						param5_ = "";
					}
					tv_commonparam5_.setText(StringUtil.trim(param5_));
				}
				
				if(map.get("paramValue6_") != null){
					String param6_ = map.get("paramValue6_").toString();
					if(StringUtil.isNullOrEmpty(param6_)){
						param6_ = "";
					}
					tv_commonparam6_.setText(StringUtil.trim(param6_));
				}
				
				// Runs before the selection check, so a highlighted row overrides this red.
				if(redRow==1){
					tv_commonparam1.setTextColor(Color.RED);
				}else if(redRow==2){
					tv_commonparam2.setTextColor(Color.RED);
				}else if(redRow==3){
					tv_commonparam3.setTextColor(Color.RED);
				}				
				// The solid blue colour replaces the positional drawable; the first text turns
				// dark grey and the other main texts turn white, while the secondary texts keep
				// their colours.
				if(position==selectItem){
					relativeLayout.setBackgroundColor(Color.parseColor("#2894FF"));
					tv_commonparam1.setTextColor(Color.rgb(41, 41, 41));
					tv_commonparam2.setTextColor(Color.rgb(255, 255, 255));
					tv_commonparam3.setTextColor(Color.rgb(255, 255, 255));
					tv_commonparam4.setTextColor(Color.rgb(255, 255, 255));
					tv_commonparam5.setTextColor(Color.rgb(255, 255, 255));
					tv_commonparam6.setTextColor(Color.rgb(255, 255, 255));
					selectItem = -1;
				}
			}
		}
		
		return convertView;
	}
}
