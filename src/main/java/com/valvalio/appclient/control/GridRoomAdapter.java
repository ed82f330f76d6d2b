/*
 * Feeds a grid with one cell per map. Each cell fills two text views from itemText1 and itemText2
 * and colours the first one's background by the itemState string. Views are recycled through
 * convertView, which works because every call rewrites both texts and the background.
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

import java.util.ArrayList;
import java.util.Map;

/**
 * 房间实例化信息显示所需
 */
public class GridRoomAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String, Object>> arrayList;

    public GridRoomAdapter(Context mContext,
                           ArrayList<Map<String, Object>> arrayList) {
        super();
        this.mContext = mContext;
        this.arrayList = arrayList;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_gridview_roomlayout, null);
        }
        TextView gridview_tv = (TextView) convertView
                .findViewById(R.id.gridview_tv);
        TextView gridview_tt = (TextView) convertView
                .findViewById(R.id.gridview_tt);
        // Each map must contain itemText1, itemText2 and itemState; a missing key makes toString
        // throw a NullPointerException.
        gridview_tv.setText(arrayList.get(position).get("itemText1")
                .toString());
        gridview_tt.setText(arrayList.get(position).get("itemText2")
                .toString());

        String s = arrayList.get(position).get("itemState").toString();

        // States -2 and -6 share white, and -1, 0 and 101 share #C0C0C0. Any unlisted state, such
        // as 7, falls through to the final #ab81ff.
        if ("-2".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if ("-3".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#FF8C00"));
        } else if ("-1".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#C0C0C0"));
        } else if ("-6".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if ("-5".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#ADD8E6"));
        } else if ("-8".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#55AA66"));
        } else if ("-9".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#DDFF66"));
        } else if ("-4".equals(s)) {
            gridview_tv.setBackgroundColor(Color.parseColor("#000000"));
        } else if ("0".equals(s) || "101".equals(s) || s == null) {
            gridview_tv.setBackgroundColor(Color.parseColor("#C0C0C0"));
        } else {
            gridview_tv.setBackgroundColor(Color.parseColor("#ab81ff"));
        }

        return convertView;
    }

}
