/*
 * Supplies rows to an Android list-style widget from a list of maps, each holding a "selectId" and
 * a "selectName" string. The constructors either take such a list directly or build it from string
 * arrays, and getView reads only the name for display. setSelectItem marks one position whose text
 * is drawn in a dark grey the next time that row is built; getView then clears the mark, so the
 * colour is applied once per call to setSelectItem.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerAdapter extends BaseAdapter
{

/**
 * Rows backing the adapter; the first constructor stores the caller's list reference itself, so
 * the adapter and the caller share one list.
 */
private List<Map<String, String>> list;

private Context mContext;

/**
 * Position to draw in the highlight colour on its next build, or -1 for none.
 */
private int selectItem = -1;

public SpinnerAdapter(Context context, List<Map<String, String>> list)
{
	this.mContext = context;
	this.list = list;
}

// selectIds holds alternating id/name pairs
public SpinnerAdapter(Context context, String[] selectIds)
{
	this.mContext = context;

	list = new ArrayList<Map<String, String>>();
	// A null array or an odd length leaves the list empty rather than dropping only the last id;
	// for example {"1","A","2"} gives zero rows.
	if (selectIds != null && selectIds.length % 2 == 0)
	{
		for (int i = 0; i < selectIds.length; i += 2)
		{
			Map<String, String> map = new HashMap<String, String>();

			map.put("selectId", selectIds[i]);
			map.put("selectName", selectIds[i + 1]);
			list.add(map);
		}
	}
}

public SpinnerAdapter(Context context, String[] selectIds, String[] selectNames)
{
	this.mContext = context;

	list = new ArrayList<Map<String, String>>();
	// Either array null or lengths unequal gives an empty list; otherwise row i pairs selectIds[i]
	// with selectNames[i].
	if (selectIds != null && selectNames != null && selectIds.length == selectNames.length)
	{
		list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < selectIds.length; i++)
		{
			Map<String, String> map = new HashMap<String, String>();

			map.put("selectId", selectIds[i]);
			map.put("selectName", selectNames[i]);
			list.add(map);
		}
	}
}

@Override
public int getCount()
{
	return list.size();
}

public List<Map<String, String>> getList()
{
	return list;
}

@Override
public Object getItem(int position)
{
	return list.get(position);
}

@Override
public long getItemId(int position)
{
	// The row position serves as its id.
	return position;
}

public void setSelectItem(int selectItem)
{
	this.selectItem = selectItem;
}


@Override
public View getView(int position, View convertView, ViewGroup parent)
{
	// A recycled view is reused as passed; only a null convertView inflates a fresh row layout.
	if (convertView == null)
	{
		convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_layout, null);
	}

	TextView tv_selectName = (TextView) convertView.findViewById(R.id.spinner_tv);
	Map<String, String> selectMap = list.get(position);

	String selectName = "";
	if (selectMap.get("selectName") != null)
	{
		selectName = selectMap.get("selectName").toString();

		if (StringUtil.isNullOrEmpty(selectName))
		{
			selectName = "";
		}

		// The text is whatever StringUtil.trim returns, with one space put in front of it.
		tv_selectName.setText(" " + StringUtil.trim(selectName));
	}

	if (position == selectItem)
	{
		tv_selectName.setTextColor(Color.rgb(41, 41, 41));
		// Clearing the mark after one match means a later rebuild of the same row is not
		// highlighted again unless setSelectItem is called again.
		selectItem = -1;
	}

	return convertView;
}
}
