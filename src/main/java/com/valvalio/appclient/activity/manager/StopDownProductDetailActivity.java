/*
 * Shows a paged list of shut-down products, either for one customer or for one grid depending on
 * the "iscus" extra, filtered by product type and the current month. onCreate and the type dialog
 * each start a worker thread (getData or getDatabyGrid). That thread fetches one page as a JSON
 * array, turns it into row maps and posts them to the handler. The handler runs on the main
 * thread, appends the rows to mlist and refreshes the adapter. Pages hold 15 rows: once the list
 * holds a full pageNum*15 rows, the adapter adds one extra row, and tapping it raises pageNum and
 * fetches the next page. requestSeq tags each fetch so that replies for a superseded type filter
 * are dropped.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopDownProductDetailActivity extends JSONWadeActivity implements View.OnClickListener {
    private TextView main_Tv;
    private ArrayList<HashMap<String, String>> mlist;
    private ListView list;
    private MyAdapter adapter;
    private Holder holder;
    private TextView selecttype;
    private View view_client, view_grid;
    /**
     * stype and stypedesc are parallel arrays: the label at index i in the dialog sends the code
     * at index i, and the last pair, 全部, sends an empty code.
     */
    private String[] stype = {"0", "1", "2", "3", "4",""};
    private String[] stypedesc = {"其他", "天翼", "宽带", "电路", "itv", "全部"};
    /**
     * Sent as the selectType query parameter; the empty string is the code paired with 全部.
     */
    String selectType = "";
    /**
     * Six-digit year-and-month string sent as statCycle; it is set once in onCreate and never
     * changes afterwards.
     */
    private String statCycle;
    /**
     * One-based page number; pageNum*15 is both the row count that full pages hold and the list
     * position of the next-page row.
     */
    private int pageNum = 1;
    /**
     * Raised only when the type filter changes. Each fetch copies it, and the handler applies the
     * reply only if the value still matches. Next-page fetches reuse the current value, so their
     * replies are kept.
     */
    private int requestSeq;
    private String Id = "";
    private Boolean isCus;
    /**
     * Written by getView; the click listener and getCount compute their own local pageNum*15
     * instead of reading this.
     */
    private int listNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dueto_product_detail_activity);
        Id = getIntent().getStringExtra("id");
        // Only the string "1" selects the customer query; any other value, or a missing extra,
        // selects the grid query.
        if ("1".equals(getIntent().getStringExtra("iscus"))) {
            isCus = true;
        } else {
            isCus = false;
        }
        // Without the extra, selectType stays empty, the same code that 全部 sends.
        if (getIntent().getStringExtra("selectType") != null) {
            selectType = getIntent().getStringExtra("selectType");
        }
        mlist = new ArrayList<HashMap<String, String>>();
        // 初始化本月
        Calendar date = Calendar.getInstance();
        // Formats the current month as year then month, six digits, with no separator.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMM");
        statCycle = s.format(date.getTime());

        // init creates the adapter that the handler refreshes, so it must run before any fetch is
        // started.
        init();
        showLoadProgressDialog();
        if (isCus) {
            // 获取客户列表数据
            getData();
        } else {
            // 获取网格列表数据
            getDatabyGrid();
        }

    }

    private void init() {
        main_Tv = (TextView) findViewById(R.id.main_Tv);
        main_Tv.setText("停机产品");

        // 停机类型
        selecttype = (TextView) findViewById(R.id.selecttype);
        // 停机类型状态显示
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
        }
        view_client = this.findViewById(R.id.view_client);
        view_grid = this.findViewById(R.id.view_grid);

        selecttype.setOnClickListener(this);

        list = (ListView) findViewById(R.id.list);
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with pageNum 1 and 15 rows loaded, getCount is 16 and position 15 is
                // the next-page row. Tapping it makes pageNum 2, and the refresh then hides that
                // row while loading, since 15 < 30.
                int listNum = pageNum * 15;
                if (position == listNum) {
                    pageNum++;
                    adapter.notifyDataSetChanged();
                    showLoadProgressDialog();
                    if (isCus) {
                        // 获取客户列表数据
                        getData();
                    } else {
                        // 获取网格列表数据
                        getDatabyGrid();
                    }
                } else {
                    Intent mIntent = new Intent(StopDownProductDetailActivity.this, ServMsgMainActivity.class);
                    // Data rows map to mlist by position; serv_id is "" when the reply lacked it,
                    // because optString fills missing keys with "".
                    mIntent.putExtra("servId", mlist.get(position).get("serv_id").toString());
                    startActivity(mIntent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.selecttype:
            // 选择停机产品类型
            new AlertDialog.Builder(this).setTitle("请选择产品类型").setItems(stypedesc, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position of the selected item
                    selecttype.setText(stypedesc[which]);
                    selectType = stype[which];
                    // Resets paging and raises requestSeq so the handler ignores any reply still
                    // in flight for the old type; the list is emptied before the first page for
                    // the new type loads.
                    pageNum = 1;
                    requestSeq++;
                    mlist.clear();
                    adapter.notifyDataSetChanged();
                    showLoadProgressDialog();
                    if (isCus) {
                        // 获取客户列表数据
                        getData();
                    } else {
                        // 获取网格列表数据
                        getDatabyGrid();
                    }
                }
            }).show();
            break;
        default:
            break;
        }
    }

    // 定义消息处理器
    Handler handler = new Handler() {
        // Runs on the main thread, so mlist is filled and the adapter is refreshed only here, with
        // the rows the worker built.
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // Skips replies from fetches started before the last type change.
                if (msg.arg1 != requestSeq) {
                    break;
                }
                cancelLoadProgressDialog();
                // Rows are appended rather than replacing the list, so pages accumulate; only the
                // type dialog clears the list.
                mlist.addAll((ArrayList<HashMap<String, String>>) msg.obj);
                adapter.notifyDataSetChanged();
                break;
            // Either an empty array (arg2 0) or a thrown exception (arg2 1). An empty page keeps
            // pageNum raised, so mlist.size() stays below pageNum*15 and no next-page row is
            // shown.
            case 7:
                if (msg.arg1 != requestSeq) {
                    break;
                }
                cancelLoadProgressDialog();
                // A failed later page steps back, so its next-page row shows again for a retry.
                if (msg.arg2 == 1 && pageNum > 1) {
                    pageNum--;
                }
                adapter.notifyDataSetChanged();
                ToastUtil.showShortToast(getApplicationContext(), "未获取到相关数据！");
                break;
            }
        };
    };

    // 客户维护产线获取数据方法
    private void getData() {
        // Copied on the main thread before the worker starts. selectType and pageNum, by contrast,
        // are read when the worker builds the URL.
        final int seq = requestSeq;
        new Thread() {
            public void run() {
                super.run();
                try {
                    // 获取IMCss接口返回数据，格式为JSONArray
                    String body = getBody("IMCss?sqlName=ShutdownListByCust2" + "&custId=" + Id + "&areaId=" + getAreaID() + "&latnId=" + getLatnId()
                            + "&statCycle=" + statCycle + "&selectType=" + selectType + "&pageNum=" + pageNum);
                    Log.d("body", body);
                    // A body that is not a JSON array throws here and ends in the catch, which
                    // reports failure with arg2 1.
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < array.length(); i++) {
                            // The cast throws if an element is not an object; that is caught the
                            // same way.
                            JSONObject obj = (JSONObject) array.get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // optString returns "" for a missing key, so every row map holds all
                            // five keys with non-null values.
                            map.put("acc_nbr", obj.optString("acc_nbr"));
                            map.put("serv_name", obj.optString("serv_name"));
                            map.put("serv_addr", obj.optString("serv_addr"));
                            map.put("stop_dt", obj.optString("stop_dt"));
                            map.put("serv_id", obj.optString("serv_id"));
                            rows.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = seq;
                        // The list is handed to the handler, which appends it on the main thread;
                        // the worker never touches mlist.
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    }else{
                        // An empty array reports what 7 with arg2 left at 0, so the handler does
                        // not step pageNum back.
                        Message msg = new Message();
                        msg.what = 7;
                        msg.arg1 = seq;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    // arg2 1 marks a failed request, which lets the handler undo the page step for
                    // a retry.
                    msg.arg2 = 1;
                    msg.arg1 = seq;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    } 

    // 网格维护产线获取数据方法
    private void getDatabyGrid() {
        // Same flow as getData except that sqlName is ShutdownListByGrid2; Id is still sent as
        // custId.
        final int seq = requestSeq;
        new Thread() {
            public void run() {
                super.run();
                try {
                    // 获取IMCss接口返回数据，格式为JSONArray
                    String body = getBody("IMCss?sqlName=ShutdownListByGrid2" + "&custId=" + Id + "&areaId=" + getAreaID() + "&latnId=" + getLatnId()
                            + "&statCycle=" + statCycle + "&selectType=" + selectType + "&pageNum=" + pageNum);
                    Log.d("body", body);
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("acc_nbr", obj.optString("acc_nbr"));
                            map.put("serv_name", obj.optString("serv_name"));
                            map.put("serv_addr", obj.optString("serv_addr"));
                            map.put("stop_dt", obj.optString("stop_dt"));
                            map.put("serv_id", obj.optString("serv_id"));
                            rows.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = seq;
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    } else{
                        Message msg = new Message();
                        msg.what = 7;
                        msg.arg1 = seq;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 7;
                    msg.arg2 = 1;
                    msg.arg1 = seq;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * getCount adds the next-page row only when the loaded rows reach pageNum*15. Examples: 15
     * rows on page 1 give 16 rows, 14 rows give 14, and 30 rows on page 2 give 31.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int listNum = pageNum * 15;
            if (mlist.size() < listNum) {
                return mlist.size();
            } else {
                return mlist.size() + 1;
            }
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
            listNum = pageNum * 15;
            // 分页处理
            if (position == listNum) {
                // The next-page row is inflated fresh each time and gets no tag.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.nextpage_list_layout, null);
            } else {
                // A recycled view is reused only if it carries a tag, so the untagged next-page
                // view is replaced by a freshly inflated item view.
                if (convertView != null && convertView.getTag() != null) {
                    holder = (Holder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.stopdown_product_detail_item, null);
                    holder = new Holder();
                    holder.textview_01 = (TextView) convertView.findViewById(R.id.acc_nbr);
                    holder.textview_02 = (TextView) convertView.findViewById(R.id.serv_name);
                    holder.textview_03 = (TextView) convertView.findViewById(R.id.serv_addr);
                    holder.textview_04 = (TextView) convertView.findViewById(R.id.stop_dt);
                }
                // Each text view shows the field stored under the matching key of the row map at
                // this position.
                holder.textview_01.setText(StringUtil.toNotNullString(mlist.get(position).get("acc_nbr").toString()));
                holder.textview_02.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_name").toString()));
                holder.textview_03.setText(StringUtil.toNotNullString(mlist.get(position).get("serv_addr").toString()));
                holder.textview_04.setText(StringUtil.toNotNullString(mlist.get(position).get("stop_dt").toString()));
            }
            return convertView;
        }
    }

    /**
     * Holds the four text views of one item row, found by id in getView.
     */
    private class Holder {
        private TextView textview_01, textview_02, textview_03, textview_04;
    }
}
