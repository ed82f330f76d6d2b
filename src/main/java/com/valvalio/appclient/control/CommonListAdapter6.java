/*
 * Adapts a list of string-keyed maps into ListView rows that show up to six text fields
 * (paramValue1 to paramValue6). When the list is long enough, one "next page" footer row follows
 * the data. getCount shows the footer only once the list holds at least JsonAConUtil.pageNums
 * times pageNum entries, and getView inflates the footer layout at the index just past the data.
 * Callers set pageNum through the constructor or setPageNum, and mark a row with setSelectItem;
 * the next getView for that index consumes the mark. Each data-row render also stores one row's
 * measured height times the row count, which getHeight returns.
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
public class CommonListAdapter6 extends BaseAdapter {
    private Context mContext;

    private List<Map<String, Object>> list;

    /**
     * Measured row height times the row count, written by getView on each data row; it stays 0
     * until a data row has been built.
     */
    private int height;

    /**
     * Index to highlight on its next render; -1 means none, and getView resets it to -1 once the
     * highlight is applied.
     */
    private int selectItem = -1;

    /**
     * Which of the first three fields (1, 2 or 3) is drawn red; 0 or any other value colors none.
     */
    private int redRow = 0;

    private int pageNum = 1; // 点击更多后，加载的页数

    /**
     * Entry count at which the footer slot appears, recomputed from JsonAConUtil.pageNums and
     * pageNum on each call.
     */
    private int listNum = 0;

    /**
     * Leaves redRow at 0, so no field is drawn red.
     */
    public CommonListAdapter6(Context context, List<Map<String, Object>> list, int page) {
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
    public CommonListAdapter6(Context context, List<Map<String, Object>> list, int page, int row) {
        this.mContext = context;
        this.list = list;
        this.redRow = row;
        this.pageNum = page;
    }

    /**
     * Returns the value from the last data-row render, or 0 before any.
     */
    public int getHeight() {
        return height;
    }

    @Override
    public int getCount() {
        listNum = JsonAConUtil.pageNums * pageNum;
        return list.size() < listNum ? list.size() : list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes effect only on the next getView for that index.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * A larger pageNum raises the footer threshold in getCount; the ListView sees it only on its
     * next refresh.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listNum = JsonAConUtil.pageNums * pageNum;
        // The footer sits after the last data row, the slot getCount adds once a page is full.
        if (position == list.size()) {           
            // A new layout is inflated on every call instead of reusing convertView, so no text or
            // color from an earlier row carries over.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
            if (position == selectItem) {
                RelativeLayout r = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
                r.setBackgroundResource(R.drawable.cust_info_2_02);
                // Clearing the mark makes the highlight one-shot: the next render of this footer
                // draws it normally.
                selectItem = -1;
            }
        }
        else if (position != list.size()) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_6, null);
            if (list.size() > 0) {
                // Measuring with UNSPECIFIED in both directions gives the row's natural size
                // without a parent. That size times the row count becomes height; for example, 40
                // times 12 rows is 480.
                convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = convertView.getMeasuredHeight() * list.size();
            }
            else {
                // An empty list records 1 instead of 0.
                height = 1;
            }
            RelativeLayout r = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_6);
            TextView param1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
            TextView param2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
            TextView param3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);
            TextView param4 = (TextView) convertView.findViewById(R.id.tv_commonparam4);
            TextView param5 = (TextView) convertView.findViewById(R.id.tv_commonparam5);
            TextView param6 = (TextView) convertView.findViewById(R.id.tv_commonparam6);
            
            if (list.size() > 0) {
                Map<String, Object> map = list.get(position);

                // The background is chosen by position: a lone row uses lv, the first of several
                // uses lvs, the last uses lvx, and any row between uses lvz.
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

                // A field is set only when its key maps to a non-null value; otherwise the
                // TextView keeps its layout text. The value's toString becomes "" when
                // StringUtil.isNullOrEmpty reports it, and is then trimmed and prefixed with three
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
                
                if (map.get("paramValue6") != null) {
                    String parm = map.get("paramValue6").toString();
                    if (StringUtil.isNullOrEmpty(parm)) {
                        parm = "";
                    }
                    param6.setText("   " + StringUtil.trim(parm));
                }
                
                // Runs before the selection block, so a selected row's colors override this red.
                if (redRow == 1) {
                    param1.setTextColor(Color.RED);
                }
                else if (redRow == 2) {
                    param2.setTextColor(Color.RED);
                }
                else if (redRow == 3) {
                    param3.setTextColor(Color.RED);
                }

                // Selection swaps the drawable for a solid color and recolors all six fields. It
                // then clears selectItem, so later renders of this row look normal.
                if (position == selectItem) {
                    r.setBackgroundColor(Color.parseColor("#2894FF"));
                    param1.setTextColor(Color.rgb(41, 41, 41));
                    param2.setTextColor(Color.rgb(255, 255, 255));
                    param3.setTextColor(Color.rgb(255, 255, 255));
                    param4.setTextColor(Color.rgb(255, 255, 255));
                    param5.setTextColor(Color.rgb(255, 255, 255));
                    param6.setTextColor(Color.rgb(255, 255, 255));
                    selectItem = -1;
                }
            }
        }

        return convertView;
    }
}
