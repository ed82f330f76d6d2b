/*
 * Lists customers from maps keyed custName, custAddr and custType, one row per map. setSelectItem
 * marks a position that the next getView draws with the cust_info_2_02 background and dark-gray
 * and white text, after which the mark is cleared. Other rows return to their layout text colors,
 * which defaultTextColors captures on each TextView at first bind, and get a background picked by
 * their place in the list.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.MyInfo;

import java.util.List;
import java.util.Map;

/**
 * 客户资料默认适配器
 * 
 */
public class MyListAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list;
	private int count = 0;
	private int selectItem = -1;
	private MyInfo myInfo;
	private String layout;

	public MyListAdapter2(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	// 设置View选中状态
	public void setSelectItem(int selectItem) {

		this.selectItem = selectItem;
	}

	/**
	 * 
	 * 修改选中变灰色颜色。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // 首次执行创建View
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cust_listview_layout, null);
		}
		RelativeLayout relativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.RelativeLayout_cust_listview_layout);
		TextView tv1 = (TextView) convertView.findViewById(R.id.tv_custName);
		TextView tv2 = (TextView) convertView.findViewById(R.id.tv_custAddr);
		TextView tv3 = (TextView) convertView.findViewById(R.id.tv_custType);
		// Must run before any setTextColor below, or a recycled view would store the highlight
		// colors as its defaults.
		ColorStateList defColors1 = defaultTextColors(tv1);
		ColorStateList defColors2 = defaultTextColors(tv2);
		ColorStateList defColors3 = defaultTextColors(tv3);

		Map<String, Object> map = list.get(position);

		// Each map needs all three keys with non-null values, as toString is called on each.
		tv1.setText(map.get("custName").toString());
		tv2.setText(map.get("custAddr").toString());
		tv3.setText(map.get("custType").toString());

		// listView选中时事件处理，更换背景图片及字体颜色
		if (position == selectItem) {
			relativeLayout.setBackgroundResource(R.drawable.cust_info_2_02);
			tv1.setTextColor(Color.rgb(41, 41, 41));
			tv2.setTextColor(Color.rgb(255, 255, 255));
			tv3.setTextColor(Color.rgb(255, 255, 255));

			selectItem = -1;
		} else {
			tv1.setTextColor(defColors1);
			tv2.setTextColor(defColors2);
			tv3.setTextColor(defColors3);
			// 列表背景图片设置
			if (list.size() == 1) {
				// A lone row gets lv; otherwise the first row gets lvs, the last row lvx and the
				// rest lvz.
				relativeLayout.setBackgroundResource(R.drawable.lv);
			} else if (position == 0) {
				relativeLayout.setBackgroundResource(R.drawable.lvs);
			} else if (position == (list.size() - 1)) {
				relativeLayout.setBackgroundResource(R.drawable.lvx);
			} else {
				relativeLayout.setBackgroundResource(R.drawable.lvz);
			}
		}
		return convertView;
	}

	// Layout text colors, kept on the view at its first bind.
	private ColorStateList defaultTextColors(TextView tv) {
		// R.id.tv_custName serves only as the tag key here, so the stored colors stay apart from
		// any plain setTag value on the view.
		ColorStateList colors = (ColorStateList) tv.getTag(R.id.tv_custName);
		if (colors == null) {
			colors = tv.getTextColors();
			tv.setTag(R.id.tv_custName, colors);
		}
		return colors;
	}
}
