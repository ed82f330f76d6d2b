package com.valvalio.appclient.code;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvalio.appclient.R;

import java.util.List;

/**
 * 手势密码的九个点：每格一个ImageView，ID取自传入的列表（GestureCode用100001~100009），
 * 初始为an_brown。GestureCode finds the dots by these ids and works out which dot a touch hits
 * from a fixed geometry: each cell is 100dp high with an 80dp dot 10dp from its top, and the
 * dot sits in the middle of its column.
 */
public class ImageViewAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> ids;

	public ImageViewAdapter(Context context, List<Integer> ids) {
		this.context = context;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return ids == null ? 0 : ids.size();
	}

	@Override
	public Object getItem(int position) {
		return ids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ids.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			// 复用时保留当前图片，手势进行中重新布局也不会清掉已点亮的点
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, MainApplication.dip2px(context, 100)));
			int pad = MainApplication.dip2px(context, 10);
			imageView.setPadding(0, pad, 0, pad);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(R.drawable.an_brown);
		}
		imageView.setId(ids.get(position));
		return imageView;
	}
}
