/*
 * Adapts a list of string-keyed maps into ListView rows showing up to six text fields, with an
 * optional "next page" footer row after the data. With ifPage true, getCount adds the footer slot
 * once the list reaches JsonAConUtil.pageNums times pageNum entries. With ifPage false the count
 * is just the list size, and the footer index is never requested. Every constructor sets height to
 * the row count times 15, getView rewrites it the same way, and getHeight returns it.
 * setSelectItem marks one index for a single highlighted render, which getView clears after use.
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
public class CommonListAdapter7 extends BaseAdapter {
    private Context mContext;

    private List<Map<String, Object>> list;

    /**
     * Index to highlight once; -1 means none, and getView puts it back to -1 after drawing the
     * highlight.
     */
    private int selectItem = -1;

    /**
     * Only 1 and 2 are acted on here, drawing param1 or param2 red; 0 colors nothing.
     */
    private int redRow = 0;

    private int pageNum = 1; // 点击更多后，加载的页数

    /**
     * Footer threshold, recomputed from JsonAConUtil.pageNums and pageNum on each call.
     */
    private int listNum = 0;

    /**
     * When false, getCount never reserves the footer slot.
     */
    private boolean ifPage = true;

    /**
     * Set at construction, so getHeight has a value before any row is drawn.
     */
    private int height = 0;

    /**
     * Leaves redRow at 0 and ifPage true, so the footer rule in getCount applies.
     */
    public CommonListAdapter7(Context context, List<Map<String, Object>> list, int page) {
        this.mContext = context;
        this.list = list;
        this.pageNum = page;
        
        if (list.size() > 0) {
            // Fifteen per row; for example, 8 rows give 120.
            height = list.size()*15;
        }
        else {
            // An empty list records 1, not 0.
            height = 1;
        }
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
    public CommonListAdapter7(Context context, List<Map<String, Object>> list, int page, int row) {
        this.mContext = context;
        this.list = list;
        this.redRow = row;
        this.pageNum = page;
        if (list.size() > 0) {
            height = list.size()*15;
        }
        else {
            height = 1;
        }
    }

    /**
     * Leaves redRow at 0, so no field is red; passing false for ifPage turns off the footer slot.
     */
    public CommonListAdapter7(Context context, List<Map<String, Object>> list, int pageNum, boolean ifPage) {
        this.mContext = context;
        this.list = list;
        this.pageNum = pageNum;
        this.ifPage = ifPage;

        if (list.size() > 0) {
            height = list.size()*15;
        }
        else {
            height = 1;
        }
    }

    /**
     * Holds the constructor's value until getView rewrites it.
     */
    public int getHeight() {
        return height;
    }

    @Override
    public int getCount() {
        // For example, with pageNums 10 and pageNum 1, 10 rows give 11 slots (data plus footer)
        // and 9 rows give 9.
        if (this.ifPage) {
            listNum = JsonAConUtil.pageNums * pageNum;
            return list.size() < listNum ? list.size() : list.size() + 1;
        }
        else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Valid only below list.size(); the footer index has no data entry.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, not tied to the row's data.
        return position;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * A larger pageNum raises the footer threshold; the ListView picks it up on its next refresh.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listNum = JsonAConUtil.pageNums * pageNum;
        // The footer takes the index after the last data row, which getCount adds once a page is full.
        if (position == list.size()) {
            // The footer branch refreshes height too, so it tracks the current row count after
            // rows are added to the shared list.
            height = list.size()*15;
            // A new layout is inflated each call instead of reusing convertView, so nothing from
            // an earlier row carries over.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, null);
            if (position == selectItem) {
                RelativeLayout r = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
                r.setBackgroundResource(R.drawable.cust_info_2_02);
                // Resetting makes the footer highlight one-shot.
                selectItem = -1;
            }
        }
        else {
            if (position != list.size()) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_common_listview_layout_7, null);
                // 根据数据的条数调整其高度，方便上拉，下拉
                if (list.size() > 0) {                   
                    height = list.size()*15;
                }
                RelativeLayout r = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
                TextView param1 = (TextView) convertView.findViewById(R.id.tv_commonparam1);
                TextView param2 = (TextView) convertView.findViewById(R.id.tv_commonparam2);
                TextView param3 = (TextView) convertView.findViewById(R.id.tv_commonparam3);
                TextView param4 = (TextView) convertView.findViewById(R.id.tv_commonparam4);
                TextView param5 = (TextView) convertView.findViewById(R.id.tv_commonparam5);
                TextView param6 = (TextView) convertView.findViewById(R.id.tv_commonparam6);
                // Rows are filled only when the list holds data.
                if (list.size() > 0) {
                    Map<String, Object> map = list.get(position);

                    // A field is filled only when its key holds a non-null value; otherwise the
                    // layout text stays. The value's toString becomes "" when
                    // StringUtil.isNullOrEmpty reports it, then it is trimmed and shown after
                    // three leading spaces.
                    if (map.get("paramValue1") != null) {
                        String parm = map.get("paramValue1").toString();
                        if (StringUtil.isNullOrEmpty(parm)) {
                            parm = "";
                        }
                        param1.setText("   " + StringUtil.trim(parm));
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

                    // Applied before the selection step, so a selected row overrides these colors.
                    if (redRow == 1) {
                        param1.setTextColor(Color.RED);
                    }
                    else if (redRow == 2) {
                        param2.setTextColor(Color.RED);
                    }

                    // A single row uses lv; with more rows, the first uses lvs, the last lvx and
                    // the rest lvz.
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

                    // Selection replaces the drawable with a solid color and recolors only param1
                    // and param2; the other four keep their colors. Clearing selectItem means the
                    // next render of this row is normal.
                    if (position == selectItem) {
                        r.setBackgroundColor(Color.parseColor("#2894FF"));
                        param1.setTextColor(Color.rgb(41, 41, 41));
                        param2.setTextColor(Color.rgb(255, 255, 255));
                        selectItem = -1;
                    }
                }
            }
        }

        return convertView;
    }
}
