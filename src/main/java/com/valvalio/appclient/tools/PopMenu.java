/*
 * Shows a list of labelled choices in a PopupWindow anchored below a view. The constructor
 * inflates the list, attaches an inner adapter that reads the shared items list, and configures
 * the window to close on outside touches. addItems appends to that list and refreshes the adapter;
 * showAsDropDown sizes the window to the anchor before showing it.
 */
package com.valvalio.appclient.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.appclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下拉选择菜单：在控件下方弹出一列选项，每项显示其 "cjName"。
 * 点击选项回调 setOnItemClickListener 给的监听（position 对应 addItems 的顺序），菜单不自动关闭，
 * 由调用者 dismiss；点菜单外部也会关闭。
 */
public class PopMenu {

	private static final String LABEL_KEY = "cjName";

	private final Context context;
	/**
	 * Items are only ever appended, never cleared, so calling addItems twice with the same list
	 * shows every choice twice.
	 */
	private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private final PopupWindow popupWindow;
	private final ItemAdapter adapter = new ItemAdapter();
	private final ListView listView;

	public PopMenu(Context context) {
		this.context = context;
		// The view is inflated without a parent because the PopupWindow, not a view hierarchy,
		// hosts it.
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.popmenu_listview);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点外部才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				context.getResources().getColor(R.color.popmenu_background)));
		// Focusable lets the window take the back key and outside touches, so either one closes
		// it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	/** 追加选项，每项取 "cjName" 显示 */
	public void addItems(List<Map<String, String>> list) {
		if (list != null) {
			items.addAll(list);
		}
		// The refresh runs even when list is null; nothing changes, but the list redraws.
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** 在 anchor 下方弹出，宽度与 anchor 相同（至少 popmenu_min_width） */
	public void showAsDropDown(View anchor) {
		int minWidth = context.getResources().getDimensionPixelSize(R.dimen.popmenu_min_width);
		// Example: a 120 px anchor with a larger minimum width uses the minimum; a wider anchor
		// sets the width.
		popupWindow.setWidth(Math.max(anchor.getWidth(), minWidth));
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		// Guarded so calling dismiss from an item click after an outside touch has already closed
		// the window does nothing.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is cast straight to TextView, so the root of popmenu_item must be a
			// TextView.
			TextView tv = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.popmenu_item, parent, false));
			// A map without the label key shows an empty row instead of the text "null".
			String label = items.get(position).get(LABEL_KEY);
			tv.setText(label == null ? "" : label);
			return tv;
		}
	}
}
