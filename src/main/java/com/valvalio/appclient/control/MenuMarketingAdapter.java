/*
 * Feeds a paged list of MenuMarketing offers to an AdapterView, showing name, old total price,
 * total price and call duration in each row. getCount adds a next-page footer row whenever the
 * list has filled every page up to pageNum, and getView draws that footer at the index equal to
 * the list size. Data rows reuse tagged views through a Holder, while the untagged footer view is
 * never reused for data. Callers change the page through setPageNum, and the next getCount follows
 * it.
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
import com.valvalio.appclient.domain.MenuMarketing;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.List;

/**
 * 套餐营销
 * 
 */
public class MenuMarketingAdapter extends BaseAdapter {
	private Context context;
	private List<MenuMarketing> menuMarketings;
	/**
	 * Holder of the row currently being bound; it is only meaningful inside one getView call.
	 */
	private Holder holder;
	private int pageNum = 1;// 页码
	private int listNum;// 判断显示第几页条目

	public MenuMarketingAdapter(Context context,
			List<MenuMarketing> menuMarketings, int pageNum) {
		super();
		this.context = context;
		this.menuMarketings = menuMarketings;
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
		// A full page gets one more row, the next-page row that getView draws after the last row.
		return menuMarketings.size() < JsonAConUtil.pageNums * pageNum ? menuMarketings.size()
				: menuMarketings.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for data positions; the footer position equals size() and has no item.
		return menuMarketings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		listNum = JsonAConUtil.pageNums * pageNum;
		// The footer is inflated fresh each time and gets no tag, so the tag check below rejects
		// it when it comes back as a convertView.
		if (position == menuMarketings.size()) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nextpage_list_layout, null);
		} else {
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_common_listview_layout_4, null);
				holder = new Holder();
				holder.relativeLayout_3 = (RelativeLayout) convertView
						.findViewById(R.id.RelativeLayout_listview_layout_4);
				holder.tv_commonparam1 = (TextView) convertView
						.findViewById(R.id.tv_commonparam1);
				holder.tv_commonparam2 = (TextView) convertView
						.findViewById(R.id.tv_commonparam2);
				holder.tv_commonparam3 = (TextView) convertView
						.findViewById(R.id.tv_commonparam3);
				holder.tv_commonparam4 = (TextView) convertView
						.findViewById(R.id.tv_commonparam4);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			MenuMarketing menuMarketing = menuMarketings.get(position);

			holder.tv_commonparam1.setText(menuMarketing.offerSpecName);
			holder.tv_commonparam2.setText("原总价：" + menuMarketing.oldTotalFee);
			holder.tv_commonparam3.setText("总价：" + menuMarketing.totalFee);
			holder.tv_commonparam4
					.setText("手机通话:" + menuMarketing.mobileDuration);

			// 列表背景图片设置
			if (menuMarketings.size() == 1) {
				// A lone row gets lv; otherwise the first row gets lvs, the last data row lvx and
				// the rest lvz, with the footer not counted in size().
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lv);
			} else if (position == 0) {
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lvs);
			} else if (position == (menuMarketings.size() - 1)) {
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lvx);
			} else {
				holder.relativeLayout_3.setBackgroundResource(R.drawable.lvz);
			}

		}
		return convertView;
	}

	private class Holder {
		RelativeLayout relativeLayout_3;
		TextView tv_commonparam1, tv_commonparam2, tv_commonparam3,
				tv_commonparam4;

	}
}
