/*
 * Binds a list of string-keyed maps to ListView rows with four text columns, read from keys
 * paramValue1 to paramValue4. Once the list holds at least JsonAConUtil.pageNums times pageNum
 * records, it adds a trailing next-page row. getCount decides whether that extra row exists, and
 * getView builds it when the position equals the record count; any other position gets a freshly
 * inflated record row. getView also stores the combined height of the record rows, which callers
 * read through getHeight once rows have been built. A caller marks one position with setSelectItem
 * to highlight it on its next draw, and redRow picks a column to show in red.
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

/**
 * 自定义listview适配器,listview表头为4个字段(默认为4个字段),适用于listview item最多有4个字段值的情况
 */
public class CommonListAdapter3 extends BaseAdapter{

	private Context mContext;
	/**
	 * Combined height of all record rows, rewritten by each getView call that builds a record row;
	 * it stays 0 until one has been built.
	 */
	private int height;
	/**
	 * The caller's own list, held by reference; every count and row reads it directly.
	 */
	private List<Map<String, Object>> list;
	
	/**
	 * Column number 1 to 3 whose text is drawn red; 0 or any other value colours no column.
	 */
	private int redRow = 0;// 标记该列的字段值颜色为红色
	private int pageNum = 1; //标记当前的页数
	/**
	 * Record count at which the next-page row appears, recomputed from pageNum on every getCount
	 * and getView call.
	 */
	private int listNum = 0; //listview 显示条数
	
	/**
	 * @param mContext
	 * @param list
	 * @param pageNum
	 */
	public CommonListAdapter3(Context mContext,List<Map<String, Object>> list,int pageNum) {
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
	}
	/**
	 * @param mContext
	 * @param list
	 * @param redRow 标记该列的paramValue字段值颜色为红色
	 * @param pageNum
	 */
	public CommonListAdapter3(Context mContext,List<Map<String, Object>> list,int pageNum,int redRow) {
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.pageNum = pageNum;
	}
	
	public int getHeight(){
		return height;
	}
	
	@Override
	public int getCount() {
		// Example: if JsonAConUtil.pageNums were 10 and pageNum 2, listNum is 20, so 15 records
		// give 15 rows while 20 records give 21, the last one being the next-page row.
		this.listNum = JsonAConUtil.pageNums * pageNum;
		return list.size() < listNum ? list.size() : list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Position to highlight on its next draw, where -1 means none; getView sets it back to -1
	 * after drawing that row, so the highlight shows only once.
	 */
	private int selectItem = -1;
	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	public int getPageNum() {
		return pageNum;
	}
	/**
	 * Takes effect on the next getCount call, which recomputes listNum from it.
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.listNum = JsonAConUtil.pageNums * pageNum;
		// The next-page row is the one after the last record, which getCount adds once a page is full.
		if(position == list.size()){  //如果返回的记录条数大于查询的一页的条数显示下一页
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
			// A selected next-page row gets the cust_info_2_02 background in place of the layout's
			// own.
			if (position == selectItem){
                RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
                relativeLayout.setBackgroundResource(R.drawable.cust_info_2_02);
                selectItem = -1;
			}
			
		}else{
			
			// convertView is never reused: every call inflates a new row, so text or colours set
			// on an earlier row never carry over.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_3,null);
			if(list.size() > 0){
				// UNSPECIFIED specs let the row report its natural height regardless of the
				// parent; for example, 3 records at 40px each give a height of 120.
				convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height = convertView.getMeasuredHeight() * list.size();
			}
			else{
				height = 1;
			}
			
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_3);
			TextView tv_commonparam1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
			TextView tv_commonparam2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
			TextView tv_commonparam3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);
			TextView tv_commonparam4 = (TextView) convertView.findViewById(R.id.tv_commonparam4);
			
			if(list.size() > 0){
				Map<String, Object> map = list.get(position);
					
				// A missing or null value leaves the layout's default text; otherwise the value is
				// trimmed and shown after three spaces, and a null-or-empty result from StringUtil
				// shows just the spaces.
				if(map.get("paramValue1") != null){
					String paramValue1 = map.get("paramValue1").toString();
					if(StringUtil.isNullOrEmpty(paramValue1)){
						paramValue1 = "";
					}
					tv_commonparam1.setText("   "+ StringUtil.trim(paramValue1));
				}
				if(map.get("paramValue2") != null){
					String paramValue2 = map.get("paramValue2").toString();
					if(StringUtil.isNullOrEmpty(paramValue2)){
						paramValue2 = "";
					}
					tv_commonparam2.setText("   "+ StringUtil.trim(paramValue2));
				}
				if(map.get("paramValue3") != null){
					String paramValue3 = map.get("paramValue3").toString();
					if(StringUtil.isNullOrEmpty(paramValue3)){
						paramValue3 = "";
					}
					tv_commonparam3.setText("   "+ StringUtil.trim(paramValue3));
				}
				if(map.get("paramValue4") != null){
					String paramValue4 = map.get("paramValue4").toString();
					if(StringUtil.isNullOrEmpty(paramValue4)){
						paramValue4 = "";
					}
					// Unlike the first three columns, the fourth gets no leading spaces.
					tv_commonparam4.setText(StringUtil.trim(paramValue4));
				}
				
				if(redRow == 1){
					tv_commonparam1.setTextColor(Color.RED);
				}else if(redRow == 2){
					tv_commonparam2.setTextColor(Color.RED);
				}else if(redRow == 3){
					tv_commonparam3.setTextColor(Color.RED);
				}
				// Runs after the red colouring, so on the selected row it overrides it: the
				// background becomes a solid colour, column 1 text turns dark grey and columns 2
				// and 3 white, while column 4 keeps its colour.
				if (position == selectItem){
					int color = Color.parseColor("#2894FF");
					relativeLayout.setBackgroundColor(color);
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
