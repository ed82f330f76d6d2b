/*
 * Adapts a list of JSON arrears records to list rows, adding one next-page row once the list
 * reaches the loaded page capacity. Every data row is inflated fresh, and initCom looks up its 24
 * text views and six layouts into adapter fields. When resource is 1, doViewForSearchOwe hides 16
 * of those views and fills the other 8 as four label/value pairs. Because the view fields are
 * shared, each lookup is followed at once by the fill for the same row. Any other resource value
 * leaves the row with its layout defaults.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOweAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;
	/**
	 * Loaded page capacity, recomputed in getCount and getView as JsonAConUtil.pageNums times
	 * pageNum.
	 */
	private int listNum;
	private int pageNum = 1;
	private int resource = 0; // 1：搜索实时欠费
	
	
	/**
	 * These fields hold the views of whichever row was inflated last and are overwritten for every
	 * data row.
	 */
	private TextView tv_owe_1 = null;
	private TextView tv_owe_2 = null;
	private TextView tv_owe_3 = null;
	private TextView tv_owe_4 = null;
	private TextView tv_owe_5 = null;
	private TextView tv_owe_6 = null;
	private TextView tv_owe_7 = null;
	private TextView tv_owe_8 = null;
	private TextView tv_owe_9 = null;
	private TextView tv_owe_10 = null;
	private TextView tv_owe_11 = null;
	private TextView tv_owe_12 = null;
	private TextView tv_owe_13 = null;
	private TextView tv_owe_14 = null;
	private TextView tv_owe_15 = null;
	private TextView tv_owe_16 = null;
	private TextView tv_owe_17 = null;
	private TextView tv_owe_18 = null;
	private TextView tv_owe_19 = null;
	private TextView tv_owe_20 = null;
	private TextView tv_owe_21 = null;
	private TextView tv_owe_22 = null;
	private TextView tv_owe_23 = null;
	private TextView tv_owe_24 = null;
	
	private LinearLayout layoutleft1;
	private LinearLayout layoutleft2;
	private LinearLayout layoutleft3;
	private LinearLayout layoutleft4;
	private LinearLayout layoutleft5;
	private LinearLayout layoutleft6;

	public SearchOweAdapter() {
		super();
	}

	public SearchOweAdapter(Context context, List<JSONObject> list, int pageNum, int resource) {
		super();
		this.context = context;
		this.list = list;
		this.pageNum = pageNum;
		this.resource = resource;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		int num = 0;
		// Example: with a capacity of 20, a list of 20 entries reports 21 rows, the last being the
		// next-page row, while 7 entries report 7.
		listNum = JsonAConUtil.pageNums * pageNum;
		if (list.size() < listNum) {
			num = list.size();
		} else {
			num = list.size() + 1;
		}
		return num;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View doConvertViewForCustomModel(View convertView, int position, int resource2) {
		convertView = LayoutInflater.from(context).inflate(R.layout.search_owe_listview, null);

		initCom(convertView);

		// Only resource 1 fills the row.
		if (resource2 == 1) {
			doViewForSearchOwe(convertView, position);
		}

		return convertView;
	}

	private void initCom(View convertView) {

		tv_owe_9 = (TextView) convertView.findViewById(R.id.tv_owe_9);
		tv_owe_10 = (TextView) convertView.findViewById(R.id.tv_owe_10);
		
		tv_owe_11 = (TextView) convertView.findViewById(R.id.tv_owe_11);
		tv_owe_12 = (TextView) convertView.findViewById(R.id.tv_owe_12);
		tv_owe_13 = (TextView) convertView.findViewById(R.id.tv_owe_13);
		tv_owe_14 = (TextView) convertView.findViewById(R.id.tv_owe_14);
		tv_owe_15 = (TextView) convertView.findViewById(R.id.tv_owe_15);
		tv_owe_16 = (TextView) convertView.findViewById(R.id.tv_owe_16);

		tv_owe_1 = (TextView) convertView.findViewById(R.id.tv_owe_1);
		tv_owe_2 = (TextView) convertView.findViewById(R.id.tv_owe_2);

		tv_owe_3 = (TextView) convertView.findViewById(R.id.tv_owe_3);
		tv_owe_4 = (TextView) convertView.findViewById(R.id.tv_owe_4);

		tv_owe_5 = (TextView) convertView.findViewById(R.id.tv_owe_5);
		tv_owe_6 = (TextView) convertView.findViewById(R.id.tv_owe_6);

		tv_owe_7 = (TextView) convertView.findViewById(R.id.tv_owe_7);
		tv_owe_8 = (TextView) convertView.findViewById(R.id.tv_owe_8);

		tv_owe_17 = (TextView) convertView.findViewById(R.id.tv_owe_17);
		tv_owe_18 = (TextView) convertView.findViewById(R.id.tv_owe_18);
		tv_owe_19 = (TextView) convertView.findViewById(R.id.tv_owe_19);
		tv_owe_20 = (TextView) convertView.findViewById(R.id.tv_owe_20);
		tv_owe_21 = (TextView) convertView.findViewById(R.id.tv_owe_21);
		tv_owe_22 = (TextView) convertView.findViewById(R.id.tv_owe_22);
		tv_owe_23 = (TextView) convertView.findViewById(R.id.tv_owe_23);

		tv_owe_24 = (TextView) convertView.findViewById(R.id.tv_owe_24);
		
		
		layoutleft1=(LinearLayout) convertView.findViewById(R.id.layoutleft1);
		layoutleft2=(LinearLayout) convertView.findViewById(R.id.layoutleft2);
		layoutleft3=(LinearLayout) convertView.findViewById(R.id.layoutleft3);
		layoutleft4=(LinearLayout) convertView.findViewById(R.id.layoutleft4);
		layoutleft5=(LinearLayout) convertView.findViewById(R.id.layoutleft5);
		layoutleft6=(LinearLayout) convertView.findViewById(R.id.layoutleft6);
	}

	private void setHideTextView(TextView[] tviews){
		for(int i=0;i<tviews.length;i++){
			
			tviews[i].setVisibility(View.GONE);
		}
	}
	
	
	private void doViewForSearchOwe(View convertView, int position) {

		LogUtil.e("搜索-实时欠费", " -- branch_owe_listview--" + "搜索-实时欠费" + "--" + resource);

		// Sixteen views are hidden; the remaining eight (1, 2, 5, 6, 9, 10, 13, 14) carry the
		// label and the value of each of the four fields.
		TextView[] tviews=new TextView[]{tv_owe_3,tv_owe_4,tv_owe_7,tv_owe_8,tv_owe_11,tv_owe_12,tv_owe_17,tv_owe_18,tv_owe_19,tv_owe_20,tv_owe_15,tv_owe_16,tv_owe_21,tv_owe_22,tv_owe_23,tv_owe_24};
		
		setHideTextView(tviews);
		
		JSONObject oj = list.get(position);

		// A missing billingCycle makes the log call throw before any field is set, and a later
		// missing key stops the remaining fields; the exception is printed, not rethrown.
		try {

			LogUtil.e("搜索-实时欠费-欠费明细", String.valueOf(position) + " -- " + oj.getString("billingCycle"));

			doFiledTextView("billingCycle", "日期", "1", tv_owe_1, oj);
			doFiledTextView("billingCycle", "日期", "2", tv_owe_2, oj);

			doFiledTextView("acctItemTypeName", "项目", "1", tv_owe_5, oj);
			doFiledTextView("acctItemTypeName", "项目", "2", tv_owe_6, oj);

			doFiledTextView("Charge", "欠费", "1", tv_owe_9, oj);
			doFiledTextView("Charge", "欠费", "2", tv_owe_10, oj);

			doFiledTextView("due", "滞纳金", "1", tv_owe_13, oj);
			doFiledTextView("due", "滞纳金", "2", tv_owe_14, oj);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Flag 1 writes a field's label and flag 2 its value; getString runs first for both, so an
	 * absent key throws a JSONException before either is written.
	 */
	private void doFiledTextView(String filedname,String filednamestr,String flag, TextView TextViewfiled, JSONObject oj)
			throws JSONException {
		String strvalue = oj.getString(filedname);
		JSONArray keyArr = oj.names();
		
		if ("1".equals(flag)) {
			
			// Each non-matching key writes -: until a case-insensitive match writes the label and
			// breaks. Since getString already found the exact key, the loop always ends on a
			// match. Example: with keys due then Charge and field Charge, the first pass writes -:
			// and the second writes the label.
			for (int i = 0; i < keyArr.length(); i++) {
				
				if(keyArr.get(i).toString().equalsIgnoreCase(filedname)){
					
					TextViewfiled.setText(filednamestr.trim() + ":");
					LogUtil.e("字段名", "---字段名---" + filednamestr.trim()
							+ "--------");
					break;
				}else{
					
					TextViewfiled.setText("-:");
				}
			}

		} else if ("2".equals(flag)) {
			if (StringUtil.isNotEmpty(strvalue)) {
			
				// Charge and due get a currency suffix, so 12.5 becomes 12.5 元 and an empty value
				// becomes 0 元; other fields show the trimmed value or 0.
				if("Charge".equals(filedname)||"due".equals(filedname)){
					
					TextViewfiled.setText(strvalue.trim()+" 元");
				}else{
					
					TextViewfiled.setText(strvalue.trim());
				}
				
			} else {
			
				if("Charge".equals(filedname)||"due".equals(filedname)){
					
					TextViewfiled.setText("0 元");
				}else{
					
					TextViewfiled.setText("0");
				}
				
			}

		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		listNum = JsonAConUtil.pageNums * pageNum;
		// The next-page row sits at the index equal to the capacity, right after a full set of
		// loaded rows.
		if (position == listNum) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nextpage_list_layout, null);
		} else {
			convertView = doConvertViewForCustomModel(convertView, position,
					resource);
		}

		return convertView;

	}
}
