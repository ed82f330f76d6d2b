/*
 * Shows a paged list of disassembled products for the current month, grouped either by customer or
 * by grid and filtered by a product type. Tab taps, the type dialog and the trailing next-page row
 * all reset or advance pageNum and then start a worker thread. The thread fetches one page of JSON
 * and maps each object to a row map with shared keys. It posts the rows to the handler, which
 * appends them on the main thread and refreshes the adapter. The current-request counter loadId,
 * the isCus mode flag and pageNum are the state that ties these paths together.
 */
package com.valvalio.appclient.activity.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TearDownProductActivity extends JSONWadeActivity implements View.OnClickListener {

    private RelativeLayout rel_client;
    private RelativeLayout rel_grid;
    private View view_client;
    private View view_grid;
    private TextView main_Tv;
    private TextView selecttype;
    private ListView list;
    private MyAdapter adapter;
    private ArrayList<HashMap<String, String>> mlist;
    /**
     * Set once in onCreate and sent with every request, so a screen left open keeps querying the
     * month it was opened in.
     */
    private String statCycle;
    private Holder holder;
    /**
     * Overwritten on each getView call for a row; the click listener uses its own local of the
     * same name.
     */
    private int listNum;
    /**
     * Parallel to stypedesc: the dialog index picks the label from stypedesc and the request code
     * from stype, so both arrays must keep the same length and order.
     */
    private String[] stype = {"0", "1", "2", "3", "4", "9"};
    private String[] stypedesc = {"其他", "天翼", "宽带", "电路", "itv", "全部"};
    /**
     * Starts at the code of the last entry in stype, matching the default type filter.
     */
    String selectType = "9";

    private int pageNum = 1;
    /**
     * True in customer mode and false in grid mode; it decides which fetch method runs, which
     * labels rows show and which iscus extra the detail screen gets.
     */
    private Boolean isCus = true;
    /**
     * Incremented by every fetch; a result is applied only if it carries the latest value, so an
     * older request finishing late cannot add rows to a newer list.
     */
    private int loadId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dueto_product_activity);
        mlist = new ArrayList<HashMap<String, String>>();

        // Formats now as a four-digit year followed by a two-digit month.
        Calendar date = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMM");
        statCycle = sdf1.format(date.getTime());

        // Views and the adapter must exist before getData, because its result is applied to the
        // adapter.
        init();

        // The first load always uses customer mode, since isCus starts true.
        showLoadProgressDialog();
        getData();
    }

    private void init() {
        rel_client = (RelativeLayout) findViewById(R.id.rel_client);
        rel_grid = (RelativeLayout) findViewById(R.id.rel_grid);
        selecttype = (TextView) findViewById(R.id.selecttype);
        view_client = findViewById(R.id.view_client);
        view_grid = findViewById(R.id.view_grid);
        main_Tv = (TextView) findViewById(R.id.main_Tv);
        main_Tv.setText("拆机产品");
        
        rel_client.setOnClickListener(this);
        rel_grid.setOnClickListener(this);
        selecttype.setOnClickListener(this);

        list = (ListView) findViewById(R.id.list);

        adapter = new MyAdapter();
        list.setAdapter(adapter);
        // Tapping the next-page row loads more, and tapping any other row opens its detail screen.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // The next-page row sits right after the last full page, so with pageNum 1 it is
                // at index 15.
                int listNum = pageNum * 15;
                if (index == listNum) {
                    pageNum++;
                    // After pageNum++ the adapter expects 30 rows but holds 15, so getCount
                    // returns 15 and the next-page row is hidden while the page loads.
                    adapter.notifyDataSetChanged();
                    showLoadProgressDialog();
                    if (isCus) {
                        getData();
                    } else {
                        getDatabyGrid();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), TearDownProductDetailActivity.class);
                    // The id holds cust_id or grid_id, depending on the mode the row was loaded
                    // in.
                    intent.putExtra("id",
                            StringUtil.toNotNullString(mlist.get(index).get("id")));
                    if (isCus) {
                        intent.putExtra("iscus", "1");
                    } else {
                        intent.putExtra("iscus", "0");
                    }
                    intent.putExtra("selectType",selectType);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Both tabs follow the same order: move the indicator, reset to page 1, clear and refresh the
     * list so old rows vanish at once, set the mode, then fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_client:
                view_client.setVisibility(View.VISIBLE);
                view_grid.setVisibility(View.INVISIBLE);
                pageNum = 1;
                mlist.clear();
                adapter.notifyDataSetChanged();
                isCus = true;
                showLoadProgressDialog();
                getData();

                break;
            case R.id.rel_grid:
                view_client.setVisibility(View.INVISIBLE);
                view_grid.setVisibility(View.VISIBLE);
                pageNum = 1;
                mlist.clear();
                adapter.notifyDataSetChanged();
                isCus = false;
                showLoadProgressDialog();
                getDatabyGrid();

                break;
            // Choosing a type keeps the current mode and reloads from page 1 with the new filter.
            case R.id.selecttype:
                new AlertDialog.Builder(this).setTitle("请选择产品类型")
                        .setItems(stypedesc, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                selecttype.setText(stypedesc[which]);
                                selectType = stype[which];
                                pageNum = 1;
                                mlist.clear();
                                adapter.notifyDataSetChanged();
                                showLoadProgressDialog();
                                if (isCus) {
                                    getData();
                                } else {
                                    getDatabyGrid();
                                }
                            }
                        }).show();
                break;
            default:
                break;

        }
    }

    /**
     * Backed directly by mlist and pageNum from the activity, so any change to them must be
     * followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        // Pages hold 15 rows; a full page gets one extra row that loads the next page
        public int getCount() {
            int num = pageNum * 15;
            // With pageNum 2 and 30 rows this returns 31, the last being the next-page row; with
            // 22 rows it returns 22, so a short page ends paging.
            return mlist.size() < num ? mlist.size() : mlist.size() + 1;
        }

        public Object getItem(int index) {
            return mlist.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        /**
         * Index pageNum*15 only exists when the last page was full, and it gets the next-page
         * layout instead of a data row.
         */
        public View getView(int index, View convertView, ViewGroup arg2) {
            listNum = pageNum * 15;
            if (index == listNum) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);//只是显示下一页
            } else {
                if (convertView != null && convertView.getTag() != null) {
                    holder = (Holder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dueto_product_item, null);

                    holder = new Holder();
                    holder.textview_01 = (TextView) convertView.findViewById(R.id.cus_name);
                    holder.textview_02 = (TextView) convertView.findViewById(R.id.cus_add);
                    holder.textview_03 = (TextView) convertView.findViewById(R.id.cus_num);
                    holder.textview_04 = (TextView) convertView.findViewById(R.id.rec_time);
                    holder.textview_05 = (TextView) convertView.findViewById(R.id.expire_cnt);
                    holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                    holder.txt_addr = (TextView) convertView.findViewById(R.id.txt_addr);
                    holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
                    holder.txt_totime = (TextView) convertView.findViewById(R.id.txt_totime);
                }
                // Labels are set on every bind, because the same row layout serves both modes.
                if (isCus) {
                    holder.txt_name.setText("客户名称：");
                    holder.txt_addr.setText("客户地址：");
                    holder.txt_type.setText("联系方式：");
                } else {
                    holder.txt_name.setText("网格名称：");
                    holder.txt_addr.setText("网格地址：");
                    holder.txt_type.setText("网格类型：");
                }
                holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(index).get("cust_name")
                        .toString()));
                holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(index).get("cust_addr")
                        .toString()));
                holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(index).get("acc_nbr")
                        .toString()));
                // The time fields are hidden for every row in both modes.
                holder.textview_04.setVisibility(View.GONE);
                holder.txt_totime.setVisibility(View.GONE);
                // The count gets a unit suffix; in grid mode it holds caij_cnt.
                holder.textview_05.setText(StringUtil.toNotNullString(mlist.get(index).get("stop_cnt")
                        .toString()) + "个");
            }
            return convertView;
        }
    }

    /**
     * Caches the row's views so a bind does not repeat findViewById.
     */
    private class Holder {
        private TextView textview_01, textview_02, textview_03, textview_04, textview_05;
        private TextView txt_name, txt_addr, txt_type, txt_totime;
    }
    /**
     * Created on the activity's thread, so row updates and dialog changes from the worker threads
     * run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Stale results from an earlier request are dropped, and their progress dialog
                    // is left to the newer request.
                    if (msg.arg1 != loadId) {
                        break;
                    }
                    // Rows are appended, so pages build up until a tab or type change clears
                    // mlist.
                    mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                    cancelLoadProgressDialog();
                    adapter.notifyDataSetChanged();
                    break;
                // Posted for both an empty page and a failed request; only a failure carries arg2
                // 1 and the load id.
                case 7:
                    cancelLoadProgressDialog();
                    // A failed later page steps back, so its next-page row shows again for a retry.
                    if (msg.arg2 == 1 && msg.arg1 == loadId && pageNum > 1) {
                        pageNum--;
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs the network call off the UI thread and reports back only through handler messages.
     */
    private void getData() {
        // Captured before the thread starts, so the result can be matched against loadId when it
        // arrives.
        final int load = ++loadId;
        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        new Thread() {
            public void run() {
                super.run();
                try {
                    // selectType and pageNum are read when the thread builds this query, not when
                    // getData was called.
                    String body = getBody("IMCss?sqlName=DisassembleListByCust&areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statCycle=" + statCycle + "&selectType=" + selectType + "&pageNum=" + pageNum);
                    Log.d("body", body);
                    JSONArray array = new JSONArray(body);
                    // An empty array means no rows for this page and takes the what 7 path without
                    // adding anything.
                    if (array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("cust_name", obj.optString("cust_name"));
                            map.put("cust_addr", obj.optString("cust_addr"));
                            map.put("acc_nbr", obj.optString("acc_nbr"));
                            map.put("stop_cnt", obj.optString("stop_cnt"));
                            // Maps customer fields onto the shared keys the adapter reads; the
                            // customer id becomes the detail screen's id.
                            map.put("id", obj.optString("cust_id"));
                            rows.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = rows;
                        msg.arg1 = load;
                        handler.sendMessage(msg);

                    } else {
                        // This message has no load id and no arg2, so pageNum stays advanced; with
                        // 15 rows on page 2, getCount returns 15 and the next-page row does not
                        // come back.
                        Message msg = new Message();
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the fetch, the JSON parse or a cast lands here, and the load
                    // id plus arg2 1 let the handler step back a page.
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg1 = load;
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * Same flow as getData against the grid query, so the handler and adapter work for both modes
     * unchanged.
     */
    private void getDatabyGrid() {
        final int load = ++loadId;
        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        new Thread() {
            public void run() {
                super.run();
                try {
                    String body = getBody("IMCss?sqlName=DisassembleListByGrid&areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statCycle=" + statCycle + "&selectType=" + selectType + "&pageNum=" + pageNum);
                    Log.d("body", body);
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Grid fields go into the customer keys: grid_Type fills acc_nbr,
                            // caij_cnt fills stop_cnt and grid_id fills id.
                            map.put("cust_name", obj.optString("grid_name"));
                            map.put("cust_addr", obj.optString("grid_addr"));
                            map.put("acc_nbr", obj.optString("grid_Type"));
                            map.put("stop_cnt", obj.optString("caij_cnt"));
                            map.put("id", obj.optString("grid_id"));
                            rows.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = rows;
                        msg.arg1 = load;
                        handler.sendMessage(msg);

                    } else {
                        // As in getData, an empty page sends no load id, so pageNum is not stepped
                        // back.
                        Message msg = new Message();
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg1 = load;
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

}
