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

/**
 * Adapts a list of maps to two-column rows filled from each map's paramValue1 and paramValue2
 * entries. Paging is optional. When ifPage is true and the list holds at least
 * JsonAConUtil.pageNums * pageNum items, getCount reports one extra row, and getView renders it
 * with the next-page layout. getView also keeps height, about 15 per row, up to date for
 * getHeight. It gives a one-time highlight to the row chosen with setSelectItem.
 */
public class CommonListAdapter2 extends BaseAdapter {
	
	private Context mContext;
	
	private List<Map<String, Object>> list;
	
	/**
	 * -1 means no row is selected. The value is reset to -1 after the highlight is drawn once.
	 */
	private int selectItem = -1;

	/**
	 * 1 colours the first column red, 2 colours the second, and any other value colours neither.
	 */
	private int redRow = 0;
	
	private int pageNum=1;
	
	private int listNum = 0;

	private boolean ifPage=true;

	/**
	 * Set from the list size at construction. For example, 4 items give 60, and an empty list
	 * gives 1.
	 */
	private int height = 0;
	
	public CommonListAdapter2(Context mContext, List<Map<String, Object>> list,int pageNum) {
		this.mContext = mContext;
		this.list = list;
		this.pageNum=pageNum;
		if(list.size() > 0){
			height = list.size()*15;
		}else{
			height = 1;
		}
	}
	
	public CommonListAdapter2(Context mContext, List<Map<String, Object>> list,int pageNum,int redRow) {
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.pageNum=pageNum;
		if(list.size() > 0){
			height = list.size()*15;
		}else{
			height = 1;
		}
	}
	
	public CommonListAdapter2(Context mContext, List<Map<String, Object>> list,int pageNum,boolean ifPage) {
		this.mContext = mContext;
		this.list = list;
		this.pageNum=pageNum;
		this.ifPage=ifPage;
		if(list.size() > 0){
			height = list.size()*15;
		}else{
			height = 1;
		}
	}

	public int getHeight(){
		return height;
	}

	public int getCount() {
		if(ifPage){
			listNum=JsonAConUtil.pageNums*pageNum;//动态页数基数
			
			// If pageNums were 10 and pageNum 2, listNum would be 20. Then 20 items give 21 rows,
			// the last being the next-page row, while 19 items give 19 rows.
			return (list.size()<listNum)?list.size():list.size()+1;
		}else{
			return list.size();
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getPageNum(){
		return pageNum;
	}
	
	public void setPageNum(int pageNum){
		this.pageNum=pageNum;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		listNum=JsonAConUtil.pageNums*pageNum;//动态页数基数
		
		// The row after the last data row is the next-page row. The non-short-circuit & evaluates both
		// sides.
		if(position==list.size()&ifPage){
			// Sets height to cover a full page, listNum * 15, rather than the current item count.
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.nextpage_list_layout, null);
			//主动计算高度
			height = (listNum)*15;
		}else if(position!=list.size()){
			LayoutInflater inflater = LayoutInflater.from(mContext);
            // Each call inflates a fresh row, so a recycled next-page view is never reused as a
            // data row.
            convertView = inflater.inflate(R.layout.lv_common_listview_layout_2, null);
            if(list.size() > 0){
            	height = list.size()*15;
    		}
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
            
            TextView tv1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
            if (list.size() > 0) {
            	Map<String, Object> param = list.get(position);
            	// A null entry leaves the text view unchanged. Otherwise an empty value becomes
            	// "", and the trimmed text is shown after three leading spaces.
            	if (param.get("paramValue1") != null) {
            		String param1 = param.get("paramValue1").toString();
            		if(StringUtil.isNullOrEmpty(param1)){
            			param1="";
            		}
            		tv1.setText("   "+StringUtil.trim(param1));
            	}
            	if (param.get("paramValue2") != null) {
            		String param2 = param.get("paramValue2").toString();
            		if(StringUtil.isNullOrEmpty(param2)){
            			param2="";
            		}
            		tv2.setText("   "+StringUtil.trim(param2));
            	}
            	// Colours are applied only on this path. A highlighted row below gets new colours
            	// for both columns, replacing the red.
            	if(redRow==1){
            		tv1.setTextColor(Color.RED);
				}else if(redRow==2){
					tv2.setTextColor(Color.RED);
				}
				// With three items, position 0 gets lvs, 1 gets lvz and 2 gets lvx. A single item
				// gets lv.
				if (list.size() == 1)
					relativeLayout.setBackgroundResource(R.drawable.lv);
				else if (position == 0)
					relativeLayout.setBackgroundResource(R.drawable.lvs);
				else if (position == list.size() - 1)
					relativeLayout.setBackgroundResource(R.drawable.lvx);
				else
					relativeLayout.setBackgroundResource(R.drawable.lvz);
				// The solid colour replaces the background chosen just above. Resetting selectItem
				// means a later getView for this position draws the row normally again.
				if (position == selectItem) {
					//蓝色背景，RGB 41,41,41黑，RGB 255,255,255白
					relativeLayout.setBackgroundColor(Color.parseColor("#2894FF"));
            		tv1.setTextColor(Color.rgb(41, 41, 41));
            		tv2.setTextColor(Color.rgb(255, 255, 255));
					selectItem = -1;
				}
            }
		}
		return convertView;
	}
}
