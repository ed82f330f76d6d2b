/*
 * Shows a paged list of products nearing expiry for one customer or one grid, chosen by the
 * "iscus" extra, with a dialog to filter by product type. onCreate reads the extras, init maps the
 * incoming type code, and onCreate then starts the first fetch. getData or getDatabyGrid queries
 * the server on a worker thread and posts rows to handler, which appends them to mlist on the main
 * thread and refreshes MyAdapter. Pages hold 15 rows: while mlist fills all pageNum pages, the
 * adapter adds a trailing next-page row whose click raises pageNum and fetches again. fetchGen
 * numbers each fetch so only the latest one's rows or failure change the list or page.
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
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 到期产品详情
 */
public class DueToProductDetailActivity extends JSONWadeActivity implements
        View.OnClickListener {
    private MyAdapter adapter;// listview适配器
    /**
     * Set in getView to the position of the next-page row, pageNum * 15; the click listener and
     * getCount compute their own local copies.
     */
    private int listNum;
    private ListView list; // listview对象
    /**
     * Shared by getView for the row being bound and only meaningful during that call.
     */
    private Holder holder;
    private TextView selecttype;


    private String[] stype = new String[]{"0", "1", "2", "3", "4", "5", ""}; //0 其他；1 天翼；2 宽带；3 电路；4 itv；5 合约；空 全部
    /**
     * Labels shown in the type dialog; index i labels code stype[i], so both arrays must keep the
     * same length and order.
     */
    private String[] stypedesc = new String[]{"其他", "天翼", "宽带", "电路", "itv", "合约", "全部"};
    /**
     * Last code picked in the dialog, read only there to choose between BoolType and selectType.
     */
    String mtype = "9";
    String selectType = "";//产品类型标示
    String BoolType = "";//合约标志，选择合约时为Y
    /**
     * 1-based page number sent to the server; it also fixes the next-page row position at pageNum
     * * 15.
     */
    private int pageNum = 1;
    /**
     * Raised on the main thread at the start of every fetch; handler ignores replies whose
     * generation is no longer the latest.
     */
    private int fetchGen;
    /**
     * Customer or grid id from the "id" extra, sent as custId by both queries.
     */
    private String Id = "";
    /**
     * All rows loaded so far, appended page after page; each map uses the same keys as the JSON
     * fields.
     */
    private ArrayList<HashMap<String, String>> mlist;
    /**
     * Taken once here and reused for every page and every type change.
     */
    private String statCycle;
    private View view_client, view_grid;

    private class Holder {
        private TextView textview_01, textview_02, textview_03, textview_04;// listview中的子控件
    }

    private Boolean isCus; //在客户视角，用于切换 网格还是客户；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dueto_product_detail_activity);
        Id = getIntent().getStringExtra("id");
        // Only the exact string "1" selects the customer query; a missing or different extra
        // selects the grid query.
        if ("1".equals(getIntent().getStringExtra("iscus"))) {
            isCus = true;
        } else {
            isCus = false;
        }
        // Without this extra selectType stays empty, the code that stype lists for all types.
        if (getIntent().getStringExtra("selectType") != null) {
            selectType = getIntent().getStringExtra("selectType");
        }

        mlist = new ArrayList<HashMap<String, String>>();
        statCycle = getStatCycleId();
        init();
        // handler closes this dialog on every reply, success or failure.
        showLoadProgressDialog();
        if (isCus) {
            getData();
        } else {
            getDatabyGrid();
        }
    }

    /**
     * 初始化页面数据,控件
     */
    private void init() {
        selecttype = (TextView) findViewById(R.id.selecttype);
        view_client = findViewById(R.id.view_client);
        view_grid = findViewById(R.id.view_grid);
        selecttype.setOnClickListener(this);
        // An incoming "9" means all types and is sent to the server as empty; "5" (contract) is sent
        // as BoolType=Y with an empty selectType, as the dialog does. Any value not listed here keeps
        // both selectType and the label unchanged.
        if ("9".equals(selectType)) {
            selectType = "";
            selecttype.setText("全部");
        } else if ("0".equals(selectType)) {
            selecttype.setText("其他");
        } else if ("1".equals(selectType)) {
            selecttype.setText("天翼");
        } else if ("2".equals(selectType)) {
            selecttype.setText("宽带");
        } else if ("3".equals(selectType)) {
            selecttype.setText("电路");
        } else if ("4".equals(selectType)) {
            selecttype.setText("itv");
        } else if ("5".equals(selectType)) {
            selecttype.setText("合约");
            BoolType = "Y";
            selectType = "";
        }


        list = (ListView) this.findViewById(R.id.list);
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The next-page row sits at index pageNum * 15, just past the loaded rows; with
                // pageNum 1 and 15 rows, position 15 is that row.
                int listNum = pageNum * 15;
                if (position == listNum) {
                    // 点击加载下一页
                    pageNum = pageNum + 1;
                    // Refreshing now hides the next-page row while the page loads: with 15 rows
                    // and pageNum 2, getCount gives 15 because 15 < 30.
                    adapter.notifyDataSetChanged();
                    showLoadProgressDialog();
                    if (isCus) {
                        getData();
                    } else {
                        getDatabyGrid();
                    }

                } else {
                    Intent mIntent = new Intent(DueToProductDetailActivity.this, ServMsgMainActivity.class);
                    // Any other position is a loaded row, whose serv_id is passed as the "servId"
                    // extra.
                    mIntent.putExtra("servId", mlist.get(position).get("serv_id").toString());
                    startActivity(mIntent);
                }
            }
        });
    }


    /**
     * Reads mlist and pageNum directly, so callers must call notifyDataSetChanged after changing
     * either.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int listNum = pageNum * 15;
            if (mlist.size() < listNum) {// 最后一页，不显示下一页项
                return mlist.size();
            }
            // A full set of pageNum pages gets one extra row for loading the next page; 30 rows at
            // pageNum 2 gives 31.
            return mlist.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same rule as getCount: index pageNum * 15 is the next-page row and every lower index
            // is a data row.
            listNum = pageNum * 15;
            if (position == listNum) {
                // The next-page row is inflated fresh each time and carries no Holder.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
            } else {
                // A recycled view is reused only if it carries a tag; otherwise a new row is
                // inflated and its four text views looked up.
                if (convertView != null && convertView.getTag() != null) {
                    holder = (Holder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dueto_product_detail_item, null);
                    holder = new Holder();
                    holder.textview_01 = (TextView) convertView.findViewById(R.id.acc_nbr);
                    holder.textview_02 = (TextView) convertView.findViewById(R.id.serv_addr);
                    holder.textview_03 = (TextView) convertView.findViewById(R.id.bss_po_spec_nm);
                    holder.textview_04 = (TextView) convertView.findViewById(R.id.expire_Time);
                }
                // The fetch stored every key with optString, so each lookup finds a string for any
                // loaded row.
                holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("acc_nbr").toString()));
                holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_addr").toString()));
                holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("bss_po_spec_nm").toString()));
                holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(position).get("expire_Time").toString()));
            }
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.selecttype:
                new AlertDialog.Builder(this)
                        .setTitle("请选择产品类型")
                        .setItems(stypedesc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes both arrays, so the label shown and the code sent
                                // always match.
                                selecttype.setText(stypedesc[which]);
                                mtype = stype[which];
                                // Picking contract switches the query to BoolType=Y with no type;
                                // any other pick clears BoolType, so the two filters never
                                // combine.
                                if ("5".equals(mtype)) {
                                    BoolType = "Y";
                                    selectType = "";
                                } else {
                                    BoolType = "";
                                    selectType = mtype;
                                }

                                // 重置数据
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


        }
    }

    // 异步获取服务器端数据(按客户)

    private void getData() {
        // Taken on the main thread before the worker starts; the success and failure messages
        // carry it in arg1 so handler can spot a stale reply.
        final int gen = ++fetchGen;
        new Thread() {
            public void run() {
                super.run();
                try {
                    // The query reads pageNum, selectType and BoolType when the worker runs; this
                    // customer query differs from getDatabyGrid only in its sqlName.
                    String body = getBody("IMCss?sqlName=MaturityListByCust2&custId=" + Id + "&areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statCycle=" + statCycle + "&selectType=" + selectType + "&BoolType=" + BoolType + "&pageNum=" + pageNum);
                    Log.d("body", body);
                    // A body that is not a JSON array throws here and is reported through the
                    // catch below.
                    JSONArray array = new JSONArray(body);
                    ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // An element that is not an object throws ClassCastException, which
                            // the catch also reports.
                            JSONObject obj = (JSONObject) array.get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("acc_nbr", obj.optString("acc_nbr"));
                            map.put("serv_addr", obj.optString("serv_addr"));
                            map.put("bss_po_spec_nm", obj.optString("bss_po_spec_nm"));
                            map.put("expire_Time", obj.optString("expire_Time"));
                            map.put("serv_id", obj.optString("serv_id"));
                            rows.add(map);
                        }
                        // The rows reach the main thread as one list, so mlist is only changed
                        // there.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = rows;
                        msg.arg1 = gen;
                        handler.sendMessage(msg);
                    } else {
                        // An empty page carries no generation or failure flag, so handler only
                        // shows the toast and keeps pageNum; the next-page row stays hidden, since
                        // 15 rows at pageNum 2 gives 15 < 30.
                        Message msg = new Message();
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg1 = gen;
                    // arg2 = 1 marks a failure, letting handler step pageNum back if this is still
                    // the latest generation.
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                }

            };
        }.start();
    }

    // 异步获取服务器端数据(按网格)
    private void getDatabyGrid() {
        final int gen = ++fetchGen;
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Same generation, message and failure rules as getData, but the query runs by
                    // grid with MaturityListByGrid2.
                    String body = getBody("IMCss?sqlName=MaturityListByGrid2&custId=" + Id + "&areaId=" + getAreaID() + "&latnId=" + getLatnId() + "&statCycle=" + statCycle + "&selectType=" + selectType + "&BoolType=" + BoolType + "&pageNum=" + pageNum);
                    Log.d("body", body);
                    JSONArray array = new JSONArray(body);
                    ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("acc_nbr", obj.optString("acc_nbr"));
                            map.put("serv_addr", obj.optString("serv_addr"));
                            map.put("bss_po_spec_nm", obj.optString("bss_po_spec_nm"));
                            map.put("expire_Time", obj.optString("expire_Time"));
                            map.put("serv_id", obj.optString("serv_id"));
                            rows.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = rows;
                        msg.arg1 = gen;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg1 = gen;
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                }

            };
        }.start();
    }

    //用于接收上述线程返回的数据；更新UI界面
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, where mlist, pageNum and the adapter are otherwise changed
            // only by the click handlers.
            switch (msg.what) {
                case 1:
                    // The progress dialog closes on any reply, even a stale one.
                    cancelLoadProgressDialog();
                    // Rows from an older fetch, such as one overtaken by a type change, are
                    // dropped; only the latest generation appends.
                    if (msg.arg1 == fetchGen) {
                        mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 7:
                    cancelLoadProgressDialog();
                    // A failed later page steps back, so its next-page row shows again for a retry.
                    if (msg.arg2 == 1 && msg.arg1 == fetchGen && pageNum > 1) {
                        pageNum--;
                    }
                    adapter.notifyDataSetChanged();
                    // The same toast follows both an empty page and a failed fetch.
                    ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
                    break;

            }
        }
    };


}
