/*
 * Adapts a list of string-keyed maps to rows built from the grid_gridview_layout, each showing an
 * itemText value and, only when page is 7, an itemText1 value as well. getCount adds one slot
 * after the data when the list size reaches JsonAConUtil.pageNums times pageNum, and getView
 * returns a blank View for that slot. Row backgrounds depend on position, and getHeight returns
 * the measured row height times the list size once a data row has been rendered.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class CommonListThreeAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list;
	private int selectItem = -1;
	private int redRow = 0;
	private int pageNum = 1;
	private int listNum = 0;
	/**
	 * Compared with 7 in getView to decide whether the itemText1 view is visible.
	 */
	private int page;

	/**
	 * The int argument goes to page; pageNum keeps its default of 1, so the capacity is pageNums
	 * until setPageNum is called.
	 */
	public CommonListThreeAdapter(Context mContext,
			List<Map<String, Object>> list, int page) {
		this.mContext = mContext;
		this.list = list;
		this.page = page;
		this.pageNum = pageNum;
	}

	/**
	 * Here page keeps its default of 0, so getView hides the itemText1 view for every row.
	 */
	public CommonListThreeAdapter(Context mContext,
			List<Map<String, Object>> list, int pageNum, int redRow) {
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.page = page;
		this.pageNum = pageNum;
	}

	private int height;

	public int getHeight() {
		return height;
	}

	@Override
	public int getCount() {
		listNum = JsonAConUtil.pageNums * pageNum;
		// With a capacity of 10, 10 items report 11 slots, and the last slot is the blank view.
		return list.size() < listNum ? list.size() : list.size() + 1;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		listNum = JsonAConUtil.pageNums * pageNum;
		// For the slot after the last item, an empty view is returned, with nothing inflated.
		if (position == list.size()) {
			convertView = new View(mContext);
		} else {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_gridview_layout, null);
			if (list.size() > 0) {
				convertView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// The row is measured with unspecified specs to get its natural height; for
				// example, 30 pixels times 4 items gives 120.
				height = convertView.getMeasuredHeight() * list.size();
			} else {
				height = 1;
			}
			RelativeLayout relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout2);
			ImageView gridview_imageview = (ImageView) convertView
					.findViewById(R.id.gridview_imageview);

			TextView gridview_tt = (TextView) convertView
					.findViewById(R.id.gridview_tt);
			TextView gridview_tv = (TextView) convertView
					.findViewById(R.id.gridview_tv);
			if (list.size() > 0) {
				Map<String, Object> map = list.get(position);

				// Either text is set only when its key holds a non-null object; values are trimmed
				// and prefixed with three spaces.
				if (map.get("itemText1") != null) {
					String gridview_text1 = map.get("itemText1").toString();
					if (StringUtil.isNullOrEmpty(gridview_text1)) {
						gridview_text1 = "";
					}
					gridview_tt.setText("   "
							+ StringUtil.trim(gridview_text1));
				}
				if (map.get("itemText") != null) {
					String gridview_text = map.get("itemText").toString();
					if (StringUtil.isNullOrEmpty(gridview_text)) {
						gridview_text = "";
					}
					gridview_tv
							.setText("   " + StringUtil.trim(gridview_text));
				}
				// Positional drawable: lv for a single row, lvs for the first, lvx for the last
				// and lvz for the rest.
				if (list.size() == 1) {
					relativeLayout.setBackgroundResource(R.drawable.lv);
				} else if (position == 0) {
					relativeLayout.setBackgroundResource(R.drawable.lvs);
				} else if (position == list.size() - 1) {
					relativeLayout.setBackgroundResource(R.drawable.lvx);
				} else {
					relativeLayout.setBackgroundResource(R.drawable.lvz);
				}

				if (page==7) {
					gridview_tt.setVisibility(View.VISIBLE);
				}else {
					gridview_tt.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
}
