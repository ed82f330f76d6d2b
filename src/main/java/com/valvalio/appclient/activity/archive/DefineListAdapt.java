/*
 * Adapter that shows archive definition rows from a list it is given, plus a "next page" footer
 * row after a full page. It keeps the caller's list, so the caller refills that list, calls
 * setPageNum and then notifyDataSetChanged to show more rows. Item rows bind seven text fields
 * from each row map through a ViewHolder stored as the view's tag.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.List;
import java.util.Map;

/**
 * 电子归档
 * DefineListActivity界面的适配器
 */
public class DefineListAdapt extends BaseAdapter {
	private Context mContext;
	/**
	 * Page count the footer position comes from; set by the constructor and by setPageNum.
	 */
	private int pageNum = 1;
	/**
	 * The caller's list itself; changes the caller makes appear after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Footer position computed in the last getView call.
	 */
	private int listNum = 0;

	public DefineListAdapt(Context mContext, List<Map<String, Object>> list, int pageNum) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * A full last page adds the footer row, e.g. pageNums 10 on page 2: 20 rows give 21.
	 */
	@Override
	public int getCount() {
		return list.size() < JsonAConUtil.pageNums * pageNum ? list.size() : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The footer row has no entry in the list.
		final Map<String, Object> mMap = position < list.size() ? list.get(position) : null;
		ViewHolder holder;
		// With an empty list there is nothing to draw, and a null view is returned.
		if (getCount() == 0) {
			convertView = null;
			// 判断列表是否有内容
		} else {
			listNum = JsonAConUtil.pageNums * pageNum;
			// For example, pageNums 10 on page 1: 10 rows give a count of 11 and position 10 is
			// the footer.
			if (position == listNum) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
			} else {
				// Item rows reuse convertView and the ViewHolder tag to avoid repeated
				// findViewById calls.
				// a recycled footer row carries no holder
				if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.define_list_item,
							parent, false);
					holder = new ViewHolder();
					holder.sendId = (TextView) convertView.findViewById(R.id.tv_send_id);
					holder.actThemeCont = (TextView) convertView.findViewById(R.id.act_theme_cont);
					holder.sendTimeCont = (TextView) convertView.findViewById(R.id.send_time_cont);
					holder.validityDateCont = (TextView) convertView.findViewById(R.id.validity_date_cont);
					holder.sendNumCont = (TextView) convertView.findViewById(R.id.send_num_cont);
					holder.replyNumCont = (TextView) convertView.findViewById(R.id.reply_num_cont);
					holder.failNumCont = (TextView) convertView.findViewById(R.id.fail_num_cont);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}	
				// String.valueOf shows a missing field as the text "null".
				holder.sendId.setText(String.valueOf(mMap.get("defCode")));
				holder.actThemeCont.setText(String.valueOf(mMap.get("defName")));
				holder.sendTimeCont.setText(String.valueOf(mMap.get("createDate")));
				holder.validityDateCont.setText(String.valueOf(mMap.get("endDate")));
				holder.sendNumCont.setText(String.valueOf(mMap.get("sendSingular")));
				holder.replyNumCont.setText(String.valueOf(mMap.get("completeNum")));
				holder.failNumCont.setText(String.valueOf(mMap.get("failureNum")));
			}
		}
		return convertView;
	}

	/**
	 * Holds the seven text views found once when a row is inflated, reused whenever that row view
	 * is recycled.
	 */
	private static class ViewHolder{
		private TextView sendId;
		private TextView actThemeCont;
		private TextView sendTimeCont;
		private TextView validityDateCont;
		private TextView sendNumCont;
		private TextView replyNumCont;
		private TextView failNumCont;
	}
}
