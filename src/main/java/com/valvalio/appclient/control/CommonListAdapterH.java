/*
 * Adapts a list of string-keyed maps into ListView rows of five text fields (paramValue1 to
 * paramValue5). A "next page" footer row is appended once the list holds at least
 * JsonAConUtil.pageNums times pageNum entries. getCount decides whether the footer slot exists,
 * and getView draws it at index list.size(). Each data-row render measures one inflated row and
 * stores that height times the row count for getHeight. A selection set with setSelectItem is
 * applied on the next render of that index and then cleared.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 公共的fragment中listview适配器
 * 
 */
public class CommonListAdapterH extends BaseAdapter {
    private Context mContext;

    private List<Map<String, Object>> list;

    /**
     * Row height times row count from the last data-row render; 0 before any.
     */
    private int height;

    /**
     * One-shot highlight index; -1 means none.
     */
    private int selectItem = -1;

    /**
     * 1, 2 or 3 draws that field red; other values color none.
     */
    private int redRow = 0;

    private int pageNum = 1; // 点击更多后，加载的页数

    private int listNum = 0;

    /**
     * Leaves redRow at 0, so no field is red.
     */
    public CommonListAdapterH(Context context, List<Map<String, Object>> list, int page) {
        this.mContext = context;
        this.list = list;
        this.pageNum = page;
    }

    /**
     * @param context
     * @param list
     *            数据列表
     * @param page
     *            点击更多后，加载的页数
     * @param row
     *            数据第几行红色显示
     */
    public CommonListAdapterH(Context context, List<Map<String, Object>> list, int page, int row) {
        this.mContext = context;
        this.list = list;
        this.redRow = row;
        this.pageNum = page;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getCount() {
        // For example, with pageNums 10 and pageNum 3, listNum is 30: 30 rows give 31 slots, 29
        // give 29.
        listNum = JsonAConUtil.pageNums * pageNum;
        return list.size() < listNum ? list.size() : list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only data indexes below list.size() have entries.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not the data in them.
        return position;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listNum = JsonAConUtil.pageNums * pageNum;
        // The footer appears only at index list.size(), just after the last data row.
        if (position == list.size()) {           
            // Inflating a new view every call, rather than reusing convertView, keeps earlier
            // rows' state out.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
            if (position == selectItem) {
                RelativeLayout r = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
                r.setBackgroundResource(R.drawable.cust_info_2_02);
                // Clearing the mark means the footer highlight shows once.
                selectItem = -1;
            }
        }
        else if (position != list.size()) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_h, null);
            if (list.size() > 0) {
                // An UNSPECIFIED measure in both directions yields the row's natural height; for
                // example, 50 times 6 rows stores 300.
                convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = convertView.getMeasuredHeight() * list.size();
            }
            else {
                // An empty list records 1 rather than 0.
                height = 1;
            }
            RelativeLayout r = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_h);
            TextView param1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
            TextView param2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
            TextView param3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);
            TextView param4 = (TextView) convertView.findViewById(R.id.tv_commonparam4);
            TextView param5 = (TextView) convertView.findViewById(R.id.tv_commonparam5);
            
            if (list.size() > 0) {
                Map<String, Object> map = list.get(position);

                // Background by position: lv for a lone row, otherwise lvs first, lvx last and lvz
                // between.
                if (list.size() == 1) {
                    r.setBackgroundResource(R.drawable.lv);
                }
                else {
                    if (position == 0) {
                        r.setBackgroundResource(R.drawable.lvs);
                    }
                    else if (position == list.size() - 1) {
                        r.setBackgroundResource(R.drawable.lvx);
                    }
                    else {
                        r.setBackgroundResource(R.drawable.lvz);
                    }
                }

                // A field is set only when its key is non-null. The value's toString becomes "" if
                // StringUtil.isNullOrEmpty reports it, then it is trimmed and shown after three
                // spaces.
                if (map.get("paramValue1") != null) {
                    String parm = map.get("paramValue1").toString();
                    if (StringUtil.isNullOrEmpty(parm)) {
                        parm = "";
                    }
                    param1.setText("   " +StringUtil.trim(parm));
                }
                if (map.get("paramValue2") != null) {
                    String parm = map.get("paramValue2").toString();
                    if (StringUtil.isNullOrEmpty(parm)) {
                        parm = "";
                    }
                    param2.setText("   " + StringUtil.trim(parm));
                }

                if (map.get("paramValue3") != null) {
                    String parm = map.get("paramValue3").toString();
                    if (StringUtil.isNullOrEmpty(parm)) {
                        parm = "";
                    }
                    param3.setText("   " + StringUtil.trim(parm));
                }

                if (map.get("paramValue4") != null) {
                    String parm = map.get("paramValue4").toString();
                    if (StringUtil.isNullOrEmpty(parm)) {
                        parm = "";
                    }
                    param4.setText("   " + StringUtil.trim(parm));
                }
                
                if (map.get("paramValue5") != null) {
                    String parm = map.get("paramValue5").toString();
                    if (StringUtil.isNullOrEmpty(parm)) {
                        parm = "";
                    }
                    param5.setText("   " + StringUtil.trim(parm));
                }
                
                // Comes before selection, so a selected row's colors win.
                if (redRow == 1) {
                    param1.setTextColor(Color.RED);
                }
                else if (redRow == 2) {
                    param2.setTextColor(Color.RED);
                }
                else if (redRow == 3) {
                    param3.setTextColor(Color.RED);
                }

                // Selection replaces the drawable with a solid color, recolors all five fields and
                // clears selectItem for later renders.
                if (position == selectItem) {
                    r.setBackgroundColor(Color.parseColor("#2894FF"));
                    param1.setTextColor(Color.rgb(41, 41, 41));
                    param2.setTextColor(Color.rgb(255, 255, 255));
                    param3.setTextColor(Color.rgb(255, 255, 255));
                    param4.setTextColor(Color.rgb(255, 255, 255));
                    param5.setTextColor(Color.rgb(255, 255, 255));
                    selectItem = -1;
                }
            }
        }

        return convertView;
    }
}
