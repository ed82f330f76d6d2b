/*
 * Builds the four fixed home-screen rows, each with a hard-coded title, an icon from resId and a
 * subtitle taken from the array given to the constructor at the same position. getView highlights
 * the row whose position matches selectItem once, then clears the selection, and every other row
 * gets back the background its layout was inflated with. Subtitles longer than five characters are
 * styled with spans.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.MyInfo;

/**
 * 营业员端：首页
 * 
 */
public class MyListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] listInfo = { "我的客户", "我的业绩", "附近信息", "我的待办" };
	private int[] resId = { R.drawable.home_cust, R.drawable.home_performance,
			R.drawable.home_info, R.drawable.home_work }; // 各条目图标
	private int count = 0;
	private int selectItem = -1;
	private MyInfo myInfo;
	private String[] listInfoNext;
	private String layout;

	/**
	 * listInfo supplies the subtitles and needs at least as many entries as the four titles, since
	 * getView indexes it by the same position.
	 */
	public MyListAdapter(Context context, String[] listInfo) {
		this.mContext = context;
		this.listInfoNext = listInfo;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return listInfo.length;
	}

	@Override
	public Object getItem(int position) {

		return listInfo[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	// 设置View选中状态
	public void setSelectItem(int selectItem) {
		// Takes effect on the next getView of that position and is cleared there, so the highlight
		// is shown only once.
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_layout, null);
			// Keeps the layout's own background in the tag so rows can be reset to it after a
			// highlight.
			convertView.setTag(convertView.findViewById(R.id.lv_relativeLayout)
					.getBackground());
		}

		RelativeLayout relativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.lv_relativeLayout);
		TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);

		ImageView iv = (ImageView) convertView
				.findViewById(R.id.listview_imageview);

		// 副标题较长时，中间部分着重显示
		if (listInfoNext[position].length() > 5) {

			// For a nine-character subtitle, characters 0 to 4 and character 8 are black, and
			// characters 5 to 7 are drawn 1.3 times larger.
			SpannableString ss = new SpannableString(listInfoNext[position]);

			// 设置起始位置字体颜色
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置终结位置字体颜色
			ss.setSpan(
					new ForegroundColorSpan(Color.BLACK),
					listInfoNext[position].length() - 1,
					listInfoNext[position].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 设置字体大小（相对1.3）
			ss.setSpan(new RelativeSizeSpan(1.3f), 5,
					listInfoNext[position].length() - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv1.setText(listInfo[position]);
			tv2.setText(ss);
		} else {
			tv1.setText(listInfo[position]);
			tv2.setText(listInfoNext[position]);
		}

		iv.setImageResource(resId[position]); // 设置图标

		// 选中的item图片设置
		if (position == selectItem) {

			// 设置被点击对象图片背景
			relativeLayout.setBackgroundResource(R.drawable.i_index_notice);

			// 使这次设置背景后，选中之前iTem的图片背景消失
			selectItem = -1;
		} else {
			// Restores the inflated background, since a recycled view may still carry the
			// highlight.
			relativeLayout.setBackgroundDrawable((Drawable) convertView.getTag());
		}
		return convertView;
	}

}
