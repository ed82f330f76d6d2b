/*
 * Shows a list of CustOweInventory records, four text fields per row, plus one trailing next-page
 * row once the list reaches JsonAConUtil.pageNums times pageNum entries. Data rows reuse views
 * through a Holder stored as the view's tag, while the next-page row is inflated fresh and carries
 * no tag. The fourth field shows the charge divided by a hundred, then 元 and the due date, with
 * the amount in red. Rows get one of four backgrounds: one for a single-row list, and others for
 * first, last and middle rows.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.domain.CustOweInventory;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.List;

public class CustOweInventoryAdapter extends BaseAdapter {
    private List<CustOweInventory> custOweInventories;
    private Context context;
    /**
     * Holds whichever Holder the latest getView call bound; it is not tied to any particular
     * position.
     */
    private Holder holder;
    private int pageNum = 1;
    private int listNum;

    public CustOweInventoryAdapter(Context context,
                                   List<CustOweInventory> custOweInventories, int pageNum) {
        super();
        this.context = context;
        this.custOweInventories = custOweInventories;
        this.pageNum = pageNum;
    }

    public int getCount() {
        listNum = JsonAConUtil.pageNums * pageNum;
        // Example: with pageNums 10 and pageNum 3, 30 records give 31 slots and 29 records give
        // 29.
        return (custOweInventories.size() < listNum) ? (custOweInventories
                .size()) : (custOweInventories.size() + 1);
    }

    public Object getItem(int position) {
        return custOweInventories.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        listNum = JsonAConUtil.pageNums * pageNum;
        // Only the extra slot that getCount adds has position equal to the size, so this branch
        // builds the next-page row.
        if (position == custOweInventories.size()) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.nextpage_list_layout, null);
        } else {
            // The next-page view has no tag, so if the list recycles it into a data position, the
            // null-tag check forces a fresh inflate rather than a cast of a missing Holder.
            if (null == convertView || null == convertView.getTag()) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.lv_common_listview_layout_4, null);
                holder = new Holder();
                holder.relativeLayout_3 = (RelativeLayout) convertView
                        .findViewById(R.id.RelativeLayout_listview_layout_4);
                //用户名称
                holder.tvServName = (TextView) convertView
                        .findViewById(R.id.tv_commonparam1);
                //用户号码
                holder.tvAccNbr = (TextView) convertView
                        .findViewById(R.id.tv_commonparam2);
                //用户地址
                holder.tvServAddr = (TextView) convertView
                        .findViewById(R.id.tv_commonparam3);
                //用户费用
                holder.tvCustomTypeName = (TextView) convertView
                        .findViewById(R.id.tv_commonparam4);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // position is below custOweInventories.size(); the next-page slot never reaches this line.
            final CustOweInventory custOweInventory = custOweInventories.get(position);
            holder.tvServName.setText(custOweInventory.servName);
            // The leading empty string makes this a string concatenation, so the number and the
            // service type name are joined with no separator.
            holder.tvAccNbr.setText(""+custOweInventory.accNbr+custOweInventory.serv_type_name);
            holder.tvServAddr.setText(custOweInventory.servAddr);
            // charge must be a numeric string. For example, "1250" becomes 12.5, giving "  12.5元"
            // followed by dueDate. A non-numeric charge makes parseFloat throw
            // NumberFormatException.
            String temp="  "+Float.parseFloat(custOweInventory.charge.trim())/100+"元"+custOweInventory.dueDate;
            SpannableString spannableString = new SpannableString(temp);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            // Red covers the amount and the 元 sign that follows it, after the two leading
            // spaces.
            spannableString.setSpan(foregroundColorSpan,2,temp.indexOf("元")+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvCustomTypeName.setText(spannableString);
            // A single record takes lv; otherwise the first, last and middle rows take lvs, lvx
            // and lvz.
            if (custOweInventories.size() == 1) {
                holder.relativeLayout_3
                        .setBackgroundResource(R.drawable.lv);
            } else if (position == 0) {
                holder.relativeLayout_3
                        .setBackgroundResource(R.drawable.lvs);
            } else if (position == custOweInventories.size() - 1) {
                holder.relativeLayout_3
                        .setBackgroundResource(R.drawable.lvx);
            } else {
                holder.relativeLayout_3
                        .setBackgroundResource(R.drawable.lvz);
            }
        }
        return convertView;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * Changing pageNum moves the threshold at which getCount adds the next-page row.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    private class Holder {
        RelativeLayout relativeLayout_3;
        TextView tvServName, tvAccNbr, tvServAddr, tvCustomTypeName;
    }

}
