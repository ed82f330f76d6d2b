/*
 * Adapts a list of sale-flow record maps to list rows. When paging is on and the list has filled
 * every loaded page, it appends one extra next-page row. Each data row is freshly inflated and
 * filled from five map keys, each behind a label prefix. The row gets a background picked by its
 * place in the list, plus a one-shot highlight color if it matches the selected index. A height
 * value is set at construction, updated in getView and read by callers through getHeight.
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
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class SaleFlowListAdapter extends BaseAdapter {

	private Context mContext; 
	private List<Map<String, Object>> list;
	/**
	 * Index to highlight on its next bind; getView resets it to -1 once used, so the highlight
	 * shows on a single bind only.
	 */
	private int selectItem = -1;
	private int pageNum = 1;
	private int listNum = 0;
	/**
	 * When false, getCount reports exactly the list size and getView never builds the next-page
	 * row.
	 */
	private boolean ifPage = true;
	
	/**
	 * Holds 15 per entry, so 4 entries give 60 and an empty list gives 1; getView overwrites it as
	 * rows are bound.
	 */
	private int height = 0; 
	public int getHeight() {
		return height;
	}
	
	public SaleFlowListAdapter(Context context, List<Map<String, Object>> list, int pageNum) {
		this.mContext = context;
		this.list = list;
		this.pageNum = pageNum;
		if(list.size()>0){
			this.height = list.size()*15;
		}else{
			this.height = 1;
		}
	}
	
	public SaleFlowListAdapter(Context context, List<Map<String, Object>> list, int pageNum ,boolean ifPage) {
		this.mContext = context;
		this.list = list;
		this.pageNum = pageNum;
		this.ifPage = ifPage;
		if(list.size()>0){
			this.height = list.size()*15;
		}else{
			this.height = 1;
		}
	}
	
	@Override
	public int getCount() {
		int num = 0;
		if(ifPage){
			// Example: if JsonAConUtil.pageNums times pageNum is 20, a list of 20 or more entries
			// reports size+1 rows, the last one being the next-page row, while 13 entries report
			// 13.
			listNum = JsonAConUtil.pageNums*pageNum;
			if(list.size()<listNum){
				num = list.size();
			}else{
				num = list.size()+1;
			}
		}else{
			num = list.size();
		}
		return num;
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
		
		listNum = JsonAConUtil.pageNums*pageNum;
		// The row after the last data row is the next-page row, but only while paging is on.
		if ((position==list.size())&ifPage) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
			// Binding the next-page row switches height to 15 per slot of all loaded pages, e.g.
			// 20 slots give 300.
			this.height = listNum*15;
		}
		else if(position != list.size()){
			// A new row is inflated on every call and convertView is never reused, so any field
			// left unset keeps the layout's default text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_saleflow_listview_item, null);
			if(list.size()>0){
				this.height = list.size()*15;
			}
			LinearLayout ll_list_item = (LinearLayout) convertView.findViewById(R.id.ll_list_item);
			TextView tv_relaName = (TextView) convertView.findViewById(R.id.tv_relaname);
			TextView tv_relaNbr = (TextView) convertView.findViewById(R.id.tv_relanbr);
			TextView tv_dispatchManager = (TextView) convertView.findViewById(R.id.tv_dispatchManager);
			TextView tv_dispatchDate = (TextView) convertView.findViewById(R.id.tv_dispatchDate);
			TextView tv_saleState = (TextView) convertView.findViewById(R.id.tv_saleState);
			
			if(list.size()>0){
				Map<String, Object> map = list.get(position);
				// Each field is written only when its key holds a non-null value; a value
				// StringUtil reports as null or empty becomes an empty string before the prefix is
				// added.
				if(map.get("OBJECT_NAME")!=null){
					String OBJECT_NAME = map.get("OBJECT_NAME").toString();
					if(StringUtil.isNullOrEmpty(OBJECT_NAME))OBJECT_NAME ="";
					tv_relaName.setText("联系人："+StringUtil.trim(OBJECT_NAME));
				}
				if(map.get("RELA_ACC_NBR")!=null){
					String RELA_ACC_NBR = map.get("RELA_ACC_NBR").toString();
					if(StringUtil.isNullOrEmpty(RELA_ACC_NBR))RELA_ACC_NBR ="";
					tv_relaNbr.setText("联系号码："+StringUtil.trim(RELA_ACC_NBR));
				}
				if(map.get("DISPATCH_MANAGER_ID")!=null){
					String DISPATCH_MANAGER_ID = map.get("DISPATCH_MANAGER_ID").toString();
					if(StringUtil.isNullOrEmpty(DISPATCH_MANAGER_ID))DISPATCH_MANAGER_ID ="";
					tv_dispatchManager.setText("派单经理："+StringUtil.trim(DISPATCH_MANAGER_ID));
				}
				if(map.get("STATE_DATE")!=null){
					String STATE_DATE = map.get("STATE_DATE").toString();
					if(StringUtil.isNullOrEmpty(STATE_DATE))STATE_DATE ="";
					tv_dispatchDate.setText("派单时间："+StringUtil.trim(STATE_DATE));
				}
				if(map.get("SALES_STATE")!=null){
					String SALES_STATE = map.get("SALES_STATE").toString();
					if(StringUtil.isNullOrEmpty(SALES_STATE))SALES_STATE ="";
					tv_saleState.setText("营销状态："+StringUtil.trim(SALES_STATE));
				}
				
				// 设置 点线形背景
				if(list.size()==1){
					ll_list_item.setBackgroundResource(R.drawable.lv);
				}else if(position==0){
					ll_list_item.setBackgroundResource(R.drawable.lvs);
				}else if(position==(list.size()-1) ){
					ll_list_item.setBackgroundResource(R.drawable.lvx);
				}else{
					ll_list_item.setBackgroundResource(R.drawable.lvz);
				}
				// Runs after the background resource so the solid color replaces it; clearing
				// selectItem means a later rebind of this row shows the normal background again.
				if(position == selectItem) {
					ll_list_item.setBackgroundColor(Color.parseColor("#2894FF"));
					selectItem = -1;
				}
			}
		}
		return convertView;
	}
	
}
