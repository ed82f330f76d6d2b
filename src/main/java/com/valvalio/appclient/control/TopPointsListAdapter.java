/*
 * Feeds a list of maps to a list view, each row showing the map's "value1" to "value4" entries in
 * four text fields. getView inflates a new row on each call, picks a background drawable by the
 * row's place in the list (only row, first, last or middle), and measures that row to record an
 * estimated total list height, which getHeight returns. setSelectItem marks one position whose
 * background is replaced by a solid colour the next time it is built, after which the mark is
 * cleared. The page number is kept through its constructor and accessors.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

public class TopPointsListAdapter extends BaseAdapter
{

	private List<Map<String, Object>> list;

	private Context mContext;

	/**
	 * Position to tint on its next build, or -1 for none.
	 */
	private int selectItem = -1;

	/**
	 * Written only inside getView, so it stays 0 until at least one row has been built.
	 */
	private int height;// ListView的高度

	private int redRow = 0;

	// 页数
	private int pageNum = 1;
	
	private int listNum = 0;

	public TopPointsListAdapter(Context context, List<Map<String, Object>> list, int pageNum)
	{
		this.mContext = context;
		this.list = list;
		this.pageNum = pageNum;
	}

	public TopPointsListAdapter(Context context, List<Map<String, Object>> list, int pageNum, int redRow)
	{
		this.mContext = context;
		this.list = list;
		this.redRow = redRow;
		this.pageNum = pageNum;
	}

	/**
	 * Returns the estimate from the most recent getView call, not a live measurement of the list.
	 */
	public int getHeight()
	{
		return height;
	}

	@Override
	public int getCount()
	{
		listNum = pageNum * 20;
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}

	public int getPageNum()
	{
		return pageNum;
	}

	public void setPageNum(int pageNum)
	{
		this.pageNum = pageNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		listNum = pageNum * 20;
		// A row at list.size() is not inflated; convertView is returned as it was passed in. Every
		// other call inflates a fresh view and does not reuse convertView.
		if (position!=list.size()) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_toppoints_listview_layout, null);
			
			if (list.size() > 0)
			{
				// Measuring with UNSPECIFIED specs makes the row report its natural height before
				// it is attached to any parent.
				convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// Assumes every row is as tall as this one; for example a 48 px row and a 5-item
				// list give a height of 240.
				height = convertView.getMeasuredHeight() * (list.size());
			}
			else
			{
				// With an empty list the height is set to 1 instead of 0.
				height = (1);
			}

			LinearLayout tr_board = (LinearLayout) convertView.findViewById(R.id.tr_board);

			TextView tv_value1 = (TextView) convertView.findViewById(R.id.tv_value1);
			TextView tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
			TextView tv_value3 = (TextView) convertView.findViewById(R.id.tv_value3);
			TextView tv_value4 = (TextView) convertView.findViewById(R.id.tv_value4);


			if (list.size() > 0)
			{

				Map<String, Object> configMap = list.get(position);
				// A single row, the first row, the last row and the rows between get four
				// different drawables; with two rows only the first and last cases occur.
				if (list.size() == 1)
				{
					tr_board.setBackgroundResource(R.drawable.lv);
				}
				else
				{
					if (position == 0)
					{
						tr_board.setBackgroundResource(R.drawable.lvs);
					}
					else if (position == list.size() - 1)
					{
						tr_board.setBackgroundResource(R.drawable.lvx);
					}
					else
					{
						tr_board.setBackgroundResource(R.drawable.lvz);
					}

				}
				String paramValue = "";
				// Each of the four fields follows the same steps: a missing key leaves the text
				// view as inflated, and any other value is converted with toString and passed
				// through StringUtil.trim.
				if (configMap.get("value1") != null)
				{
					paramValue = configMap.get("value1").toString();

					if (StringUtil.isNullOrEmpty(paramValue))
					{
						paramValue = "";
					}

					tv_value1.setText(StringUtil.trim((paramValue)));
				}
				paramValue = "";
				if (configMap.get("value2") != null)
				{
					paramValue = configMap.get("value2").toString();

					if (StringUtil.isNullOrEmpty(paramValue))
					{
						paramValue = "";
					}

					tv_value2.setText(StringUtil.trim((paramValue)));
				}
				paramValue = "";
				if (configMap.get("value3") != null)
				{
					paramValue = configMap.get("value3").toString();

					if (StringUtil.isNullOrEmpty(paramValue))
					{
						paramValue = "";
					}

					tv_value3.setText(StringUtil.trim((paramValue)));
				}
				paramValue = "";
				if (configMap.get("value4") != null)
				{
					paramValue = configMap.get("value4").toString();

					if (StringUtil.isNullOrEmpty(paramValue))
					{
						paramValue = "";
					}

					tv_value4.setText(StringUtil.trim((paramValue)));
				}
				
				// The solid colour is set after the drawable, so it replaces the positional
				// background for this row; resetting selectItem means only this one build is
				// tinted.
				if (position == selectItem)
				{
					tr_board.setBackgroundColor(Color.parseColor("#FFD1BB"));
					selectItem = -1;
				}

			}
		}
		// For a position equal to list.size() this is the caller's convertView unchanged, which
		// may be null.
		return convertView;
	}
}
