/*
 * Builds rows for the software manager list from maps of name, detail and picture. The mode
 * decides which SoftManagerActivity callbacks the row and its button call. Rows are recycled
 * through a holder stored under a view-id tag. This leaves the plain tag free for the row
 * position, which the callbacks read to find their data.
 */
package com.valvalio.appclient.activity.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.appclient.R;

import java.util.List;
import java.util.Map;

/**
 * 软件管理的列表适配器。
 * "detail"：软件介绍页，行点击看详情（listviewOnItemOnClick），按钮下载（downLoadOnClick）；
 * "download"：下载管理页，按钮安装（installedOnClick）。
 * Each row's keys: name, detail, picture (a drawable id). The clicked view carries the row
 * position as its tag, which is how SoftManagerActivity finds the row in its own list.
 */
public class DownloadAdapter extends BaseAdapter {

	/**
	 * Any mode other than MODE_DOWNLOAD, including null, takes the detail branch in getView.
	 */
	public static final String MODE_DETAIL = "detail";
	public static final String MODE_DOWNLOAD = "download";

	private List<Map<String, Object>> data;
	private SoftManagerActivity context;
	private String mode;

	public DownloadAdapter(List<Map<String, Object>> data, SoftManagerActivity context, String mode) {
		this.data = data;
		this.context = context;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView still expect a non-null list for any
		// position they are asked for.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.download_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.download_item_picture);
			holder.name = (TextView) convertView.findViewById(R.id.download_item_name);
			holder.detail = (TextView) convertView.findViewById(R.id.download_item_detail);
			holder.button = (Button) convertView.findViewById(R.id.download_item_button);
			// Stored under a keyed tag so that the later setTag(position) on the same view does
			// not overwrite the holder.
			convertView.setTag(R.id.download_item_name, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.download_item_name);
		}
		Map<String, Object> item = data.get(position);

		Object picture = item.get("picture");
		// Only an Integer drawable id is shown; any other value, or none, hides the image.
		if (picture instanceof Integer) {
			holder.picture.setImageResource((Integer) picture);
			holder.picture.setVisibility(View.VISIBLE);
		} else {
			holder.picture.setVisibility(View.GONE);
		}
		holder.name.setText(toText(item.get("name")));
		holder.detail.setText(toText(item.get("detail")));

		// 行和按钮都以行号为tag，SoftManagerActivity据此取数据
		convertView.setTag(position);
		holder.button.setTag(position);

		if (MODE_DOWNLOAD.equals(mode)) {
			holder.button.setText(R.string.download_adapter_install);
			// Listeners are replaced on every bind, so a recycled row never keeps a handler from
			// its earlier use.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.installedOnClick(v);
				}
			});
			convertView.setOnClickListener(null);
			// setOnClickListener makes a view clickable even when the listener is null, so
			// clickable is turned off afterwards.
			convertView.setClickable(false);
		} else {
			holder.button.setText(R.string.download_adapter_download);
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.downLoadOnClick(v);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.listviewOnItemOnClick(v);
				}
			});
		}
		return convertView;
	}

	private static String toText(Object value) {
		// Missing values show as empty text instead of "null".
		return value == null ? "" : value.toString();
	}

	static class ViewHolder {
		ImageView picture;
		TextView name;
		TextView detail;
		Button button;
	}
}
