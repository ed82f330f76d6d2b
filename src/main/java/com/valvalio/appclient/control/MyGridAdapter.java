/*
 * Binds a paged list of MyGrid entries, showing grid name, grid type name and address in each row.
 * getCount recomputes listNum from pageNum and adds a next-page footer row once the list fills
 * every page up to pageNum; getView draws that footer at the index equal to the list size.
 * setMyGrids swaps the backing list, and the new size is used on the next getCount.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.domain.MyGrid;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.List;

/**
 * 装维端：我的电子网格
 * 
 */
public class MyGridAdapter extends BaseAdapter {
	private Context context;
	private List<MyGrid> myGrids;
	private Holder holder;
	private int pageNum = 1;// 页码
	private int listNum;// 判断显示第几页条目

	public MyGridAdapter(Context context, List<MyGrid> myGrids, int pageNum) {
		super();
		this.context = context;
		this.myGrids = myGrids;
		this.pageNum = pageNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public List<MyGrid> getMyGrids() {
		return myGrids;
	}

	public void setMyGrids(List<MyGrid> myGrids) {
		this.myGrids = myGrids;
	}

	@Override
	public int getCount() {
		// Say pageNums is 10 and pageNum is 2: 20 entries give 21 rows with the footer, while 15
		// entries give 15 rows.
		listNum = JsonAConUtil.pageNums * pageNum;
		return myGrids.size() < listNum ? myGrids.size()
				: myGrids.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return myGrids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		listNum = JsonAConUtil.pageNums * pageNum;
		// The footer view is inflated without a tag, so when it is offered again as convertView
		// the tag check below inflates a proper row instead.
		if (position == myGrids.size()) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nextpage_list_layout, null);
		} else {
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_common_listview_layout_3, null);
				Log.d("单击", String.valueOf(position));
				holder = new Holder();
				holder.relativeLayout_3 = (RelativeLayout) convertView
						.findViewById(R.id.RelativeLayout_listview_layout_3);
				holder.tvGridName = (TextView) convertView
						.findViewById(R.id.tv_commonparam1);
				holder.tvGridTypeName = (TextView) convertView
						.findViewById(R.id.tv_commonparam2);
				holder.tvGridAddr = (TextView) convertView
						.findViewById(R.id.tv_commonparam3);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Reached only for positions below the list size, so the get cannot run past the end.
			MyGrid myGrid = myGrids.get(position);
			holder.tvGridName.setText(myGrid.gridName);
			holder.tvGridTypeName.setText(myGrid.gridTypeName);
			holder.tvGridAddr.setText(myGrid.gridAddr);
		}
		return convertView;
	}

	private class Holder {
		RelativeLayout relativeLayout_3;
		TextView tvGridName;
		TextView tvGridTypeName;
		TextView tvGridAddr;
	}
}
