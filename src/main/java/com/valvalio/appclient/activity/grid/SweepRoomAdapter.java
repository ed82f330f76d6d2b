/*
 * Turns a list of room rows into grid cells. Each cell shows the room's tenementId and type, and
 * the tenementId text is backed grey when ifexist is "1" and blue otherwise. The adapter only
 * reads the list it was given, so whoever owns that list must call notifyDataSetChanged after
 * changing it.
 */
package com.valvalio.appclient.activity.grid;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.appclient.R;

import java.util.List;
import java.util.Map;

/**
 * 扫楼选房间：一格一个房间，显示房间编号和类型。
 * 灰色是已被认领过的房间（ifexist为"1"），蓝色是未被认领的房间——the colours SweepRoomActivity's
 * "remind" text explains. Rows come from SweepFloorActivity's QGridR query (tenementId, cellNo,
 * state, CoverType, type, ifexist); the cell is the same room cell FloorRoom uses.
 */
public class SweepRoomAdapter extends BaseAdapter {

	/** 已认领 */
	private static final int COLOR_CLAIMED = Color.parseColor("#C0C0C0");
	/** 未认领 */
	private static final int COLOR_FREE = Color.parseColor("#87CEEB");

	private Context context;
	private List<Map<String, Object>> list;

	public SweepRoomAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid instead of failing.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			// A recycled cell is reused as it is, and both texts and the colour are set again
			// below, so nothing from the previous room stays visible.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_gridview_roomlayout, null);
		}
		TextView roomText = (TextView) convertView.findViewById(R.id.gridview_tv);
		TextView typeText = (TextView) convertView.findViewById(R.id.gridview_tt);
		Map<String, Object> room = list.get(position);

		roomText.setText(text(room.get("tenementId")));
		typeText.setText(text(room.get("type")));
		roomText.setBackgroundColor(isClaimed(room) ? COLOR_CLAIMED : COLOR_FREE);
		return convertView;
	}

	/**
	 * ifexist为"1"表示房间已被认领。
	 */
	private static boolean isClaimed(Map<String, Object> room) {
		// A missing ifexist, or any value that is not "1" after text(), counts as free; a number 1
		// also passes because toString gives "1".
		return "1".equals(text(room.get("ifexist")));
	}

	private static String text(Object value) {
		// Null becomes an empty string and other values are trimmed, so " 1 " and "1" compare the
		// same.
		return value == null ? "" : value.toString().trim();
	}
}
