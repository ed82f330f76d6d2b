/*
 * Feeds a ListView with rows of two text columns, read from maps under the keys paramValue1 and
 * paramValue2. When the list is long enough, one extra next-page row follows the data rows. Paging
 * is on unless the boolean constructor turns it off. The extra row appears only when the list
 * holds at least JsonAConUtil.pageNums times pageNum entries. getView keeps height at fifteen per
 * row, which getHeight exposes, and applies the red column from redRow and a one-shot highlight
 * set through setSelectItem.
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
 * @description:通用两个listview适配器
 */
public class CommonTwoListAdapter extends BaseAdapter {
	private Context mContext;
	private int selectItem = -1;// 当前选中的item项
	private int redRow = 0;// 需要红色字体的行，0不变;1是第一行;2是第二行
	private int pageNum = 1;
	private int listNum = 0;
	private List<Map<String, Object>> list;
	private boolean ifPage = true;
	/**
	 * Fifteen per row, or 1 for an empty list, so three rows give 45. getView recomputes it
	 * whenever it draws a row of a non-empty list.
	 */
	private int height = 0;

	public CommonTwoListAdapter(Context mContext,
			List<Map<String, Object>> list, int pageNum) {
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
		if (list.size() > 0) {
			height = list.size() * 15;
		} else {
			height = 1;
		}
	}

	public CommonTwoListAdapter(Context mContext,
			List<Map<String, Object>> list, int pageNum, int redRow) {
		this.mContext = mContext;
		this.list = list;
		this.redRow = redRow;
		this.pageNum = pageNum;
		if (list.size() > 0) {
			height = list.size() * 15;
		} else {
			height = 1;
		}
	}

	public CommonTwoListAdapter(Context mContext,
			List<Map<String, Object>> list, int pageNum, boolean ifPage) {
		this.mContext = mContext;
		this.list = list;
		this.pageNum = pageNum;
		this.ifPage = ifPage;
		if (list.size() > 0) {
			height = list.size() * 15;
		} else {
			height = 1;
		}
	}

	public int getHeight() {
		return height;
	}

	public int getCount() {
		if (ifPage) {
			listNum = JsonAConUtil.pageNums * pageNum;
			// Example: pageNums 10 and pageNum 2 make listNum 20. A list of 20 or more rows
			// reports one extra slot for the next-page row, while 15 rows report exactly 15.
			return (list.size() < listNum) ? list.size() : (list.size() + 1);
		} else {
			return list.size();
		}
	}

	public Object getItem(int position) {
		// Valid only for data positions; the next-page slot at list.size() has no item behind it.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the next getView call that draws this position uses it, and that call resets it to -1.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		listNum = JsonAConUtil.pageNums * pageNum;
		// The slot after the last data row is the next-page row. Both operands are plain booleans, so the
		// non-short-circuit & gives the same result as &&.
		if ((position == list.size()) & ifPage) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nextpage_list_layout, null);
			height = list.size() * 15;
		} else if (position == list.size()) {
			// do nothing
		} else {
			// Each data row inflates a new layout instead of reusing convertView, so colours and
			// text from an earlier row never carry over.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lv_common_listview_layout_two, null);
			if (list.size() > 0) {
				height = list.size() * 15;
			}
			RelativeLayout relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout_listview_layout_2_);
			TextView tv1 = (TextView) convertView
					.findViewById(R.id.tv_commonparam1);
			TextView tv2 = (TextView) convertView
					.findViewById(R.id.tv_commonparam2);
			if (list.size() > 0) {
				Map<String, Object> map = list.get(position);
				// A missing value leaves the text view as inflated; a present value is trimmed and
				// indented by three spaces.
				if (null != map.get("paramValue1")) {
					String v1 = map.get("paramValue1").toString();
					v1 = StringUtil.isNullOrEmpty(v1) ? "" : v1;
					tv1.setText("   " + StringUtil.trim(v1));
				}
				if (null != map.get("paramValue2")) {
					String v2 = map.get("paramValue2").toString();
					v2 = StringUtil.isNullOrEmpty(v2) ? "" : v2;
					tv2.setText("   " + StringUtil.trim(v2));
				}
				if (redRow == 1) {
					tv1.setTextColor(Color.RED);
				} else if (redRow == 2) {
					tv2.setTextColor(Color.RED);
				}
				// The order matters: a one-row list takes lv even though its only row is both
				// first and last.
				if (list.size() == 1){
					relativeLayout.setBackgroundResource(R.drawable.lv);
				} else if (position == 0) {
					relativeLayout.setBackgroundResource(R.drawable.lvs);
				} else if (position == list.size() - 1) {
					relativeLayout.setBackgroundResource(R.drawable.lvx);
				} else {
					relativeLayout.setBackgroundResource(R.drawable.lvz);
				}
				// The highlight comes after the red column and the position background, so it
				// overrides both. Resetting selectItem makes it last for this one draw only.
				if (position == selectItem) {
					relativeLayout.setBackgroundColor(Color
							.parseColor("#2894FF"));
					tv1.setTextColor(Color.rgb(41, 41, 41));
					tv2.setTextColor(Color.rgb(255, 255, 255));
					selectItem = -1;
				}
			}
		}
		return convertView;
	}
}
