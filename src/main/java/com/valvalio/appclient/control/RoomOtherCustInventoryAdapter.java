/*
 * Shows a paged list of RoomOtherCustInventory records with customer name, contact number and
 * installation address in each row. getCount sets listNum from pageNum and adds one next-page
 * footer row once the list fills every page up to pageNum, and getView draws that footer at the
 * index equal to the list size. Data rows reuse tagged views through a Holder, and each row's
 * background depends on its place among the records.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.domain.RoomOtherCustInventory;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.List;

/**
 * 
 * 物理虚拟化室外资源（查到的）
 */
public class RoomOtherCustInventoryAdapter extends BaseAdapter {
	private Context context;
	private List<RoomOtherCustInventory> roomOtherCustInventories;
	/**
	 * Points at the holder of the row being bound; valid only inside one getView call.
	 */
	private Holder holder;

	// 页码
	private int pageNum;
	// 判断显示第几页条目
	private int listNum;

	public RoomOtherCustInventoryAdapter(Context context,
			List<RoomOtherCustInventory> roomOtherCustInventories, int pageNum) {
		super();
		this.context = context;
		this.roomOtherCustInventories = roomOtherCustInventories;
		this.pageNum = pageNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		listNum = JsonAConUtil.pageNums * pageNum;
		// Say pageNums is 10 and pageNum is 3: 30 records give 31 rows, while 25 records give 25.
		return roomOtherCustInventories.size() < listNum ? roomOtherCustInventories
				.size() : roomOtherCustInventories.size()
				+ 1;
	}

	@Override
	public Object getItem(int position) {
		// Only data positions work here; the footer position equals size() and has no record.
		return roomOtherCustInventories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		listNum = JsonAConUtil.pageNums * pageNum;
		if (position == roomOtherCustInventories.size()) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nextpage_list_layout, null);
		} else {
			// The footer view carries no tag, so it is never reused as a data row; a fresh row is
			// inflated instead.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_common_listview_layout_3, null);
				holder = new Holder();
				holder.relativeLayout_3 = (RelativeLayout) convertView
						.findViewById(R.id.RelativeLayout_listview_layout_3);
				holder.tvCustName = (TextView) convertView
						.findViewById(R.id.tv_commonparam1);
				holder.tvNbrOther = (TextView) convertView
						.findViewById(R.id.tv_commonparam2);
				holder.tvStandardAddress = (TextView) convertView
						.findViewById(R.id.tv_commonparam3);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Positions here are below the list size, so they index the data list.
			RoomOtherCustInventory roomOtherCustInventory = roomOtherCustInventories
					.get(position);

			holder.tvCustName.setText(roomOtherCustInventory.custName);
			holder.tvNbrOther.setText(roomOtherCustInventory.nbrOther);
			holder.tvStandardAddress
					.setText(roomOtherCustInventory.standardAddress);

			// 列表背景图片设置
			if (roomOtherCustInventories.size() == 1) {
				// A lone record gets lv; otherwise the first gets lvs, the last record lvx and the
				// rest lvz, with the footer not counted.
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lv);
			} else if (position == 0) {
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lvs);
			} else if (position == (roomOtherCustInventories.size() - 1)) {
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lvx);
			} else {
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lvz);
			}

		}
		return convertView;
	}

	private class Holder {
		RelativeLayout relativeLayout_3; // 背景图片
		TextView tvCustName;// 客户名称
		TextView tvNbrOther;// 接触号码
		TextView tvStandardAddress;// 装机地址
	}

}
