/*
 * Adapts a list of work orders, built up page by page, to a ListView and adds one extra "next
 * page" row when the list fills every page loaded so far. Both the row count and the position of
 * that row come from JsonAConUtil.pageNums times pageNum. A call to setPageNum therefore changes
 * them on the next getCount or getView. Ordinary rows reuse a ViewHolder and show the service
 * type, title, dates, creator and a state label.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitTaskListAdapt extends BaseAdapter {
	private Context mContext;
	// 类别参数
	private List<Map<String, Object>> list;

	/**
	 * The number of pages loaded so far; together with pageNums per page, it decides where the
	 * next-page row goes.
	 */
	private int pageNum = 1;// 跳转页

	private int listNum = 0;// 单页上限

	public WaitTaskListAdapt(Context mContext,List<Map<String, Object>> list, int pageNum) {
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;

		// These puts work because the stateMap field initializer runs before the constructor body,
		// even though the field is declared further down.
		stateMap.put("0", "草稿");
		stateMap.put("1", "未完成");
		stateMap.put("2", "已完成");
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Maps the state codes "0", "1" and "2" to labels; any other code, or a value that is not a
	 * String, finds no label.
	 */
	private Map<String, String> stateMap = new HashMap<String, String>();

	/**
	 * A full last page adds the next-page row, e.g. pageNums 10 on page 2: 20 rows give 21.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The next-page row has no entry in the list.
		final Map<String, Object> mMap = position < list.size() ? list.get(position) : null;
		if (getCount() != 0) {
			// Recomputed on every call; for example, pageNums 10 and pageNum 1 put the next-page
			// row at position 10.
			listNum = JsonAConUtil.pageNums * pageNum;
			if (position == listNum) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// Inflated anew on every call, even when a recycled view is passed in.
				convertView = inflater.inflate(R.layout.nextpage_list_layout,null);
			} else {
				final ViewHolder holder;
				// a recycled "next page" row carries no holder
				if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.wait_task_list_item, parent, false);
					holder = new ViewHolder();
					holder.serveType = (TextView) convertView.findViewById(R.id.tv_c_serve_type);
					holder.workTitle = (TextView) convertView.findViewById(R.id.tv_c_work_title);
					holder.creatTime = (TextView) convertView.findViewById(R.id.tv_c_creat_time);
					holder.replyTime = (TextView) convertView.findViewById(R.id.tv_c_reply_time);
					holder.creatPerson = (TextView) convertView.findViewById(R.id.tv_c_creat_p);
					holder.state = (TextView) convertView.findViewById(R.id.tv_c_state);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// String.valueOf turns a missing key into the text "null".
				holder.serveType.setText(String.valueOf(mMap.get("servType")));// 服务类型
				holder.workTitle.setText(String.valueOf(mMap.get("title")));// 工作单标题
				holder.creatTime.setText(String.valueOf(mMap.get("createDate")));// 创建时间
				holder.replyTime.setText(String.valueOf(mMap.get("finishDate")));// 要求回复时间
				holder.creatPerson.setText(String.valueOf(mMap.get("createManager")));// 创建人
				holder.state.setText(stateMap.get(mMap.get("state")));// 工作单状态
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView serveType;
		private TextView creatTime;
		private TextView creatPerson;
		private TextView replyTime;
		private TextView workTitle;
		private TextView state;
	}
}
