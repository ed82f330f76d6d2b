/*
 * Lists archive definitions page by page, with a keyword search that restarts at page 1.
 * queryDefineList fetches a page on a background thread into definelist. mHandler then copies
 * definelist into listViewList, the list DefineListAdapt holds, and either builds a new adapter
 * for page 1 or updates the existing one's page number. Tapping the footer row loads the next page
 * with the last keyword, and tapping any other row opens DefineContentListActivity with that row's
 * "defId". pageNum and keyWord are shared by the click handlers, the worker thread and the
 * handler.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子归档
 * 列表
 */
public class DefineListActivity extends JSONWadeActivity {

    /**
     * Current page, starting at 1; reset by a search, raised by the footer, lowered after a failed
     * page query.
     */
    private int pageNum = 1;
    private EditText searchEdit;
    private ImageView iVCommon;
    private ListView definelistView;
    /**
     * Rows built by the worker thread; the page-1 check in queryDefineList decides whether it is
     * replaced or appended to.
     */
    private List<Map<String, Object>> definelist;
    private DefineListAdapt adapter;
    /**
     * The list given to the adapter; the handler refills it from definelist so the adapter keeps
     * the same list object across pages.
     */
    private List<Map<String, Object>> listViewList = new ArrayList<Map<String, Object>>();
    /** The keyword of the last search, kept for its next pages. */
    private String keyWord = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.define_list);
        /** View 查找*/
        LinearLayout relative = (LinearLayout) findViewById(R.id.relative);
        relative.setVisibility(View.VISIBLE);
        definelistView = (ListView) findViewById(R.id.lv_definelist);
        searchEdit = (EditText) findViewById(R.id.edit_param_value);
        TextView all_send = (TextView) findViewById(R.id.all_send);
        // The bulk-send entry is hidden on this screen.
        all_send.setVisibility(View.GONE);
        /** 事件绑定*/
        definelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // For example, pageNums 10 on page 1 puts the footer at position 10.
                int listNum = JsonAConUtil.pageNums * pageNum;
                if (position == listNum) {
                    showLoadProgressDialog();
                    // Paging keeps the keyword of the last search.
                    pageNum = pageNum + 1;
                    queryDefineList(pageNum, keyWord);
                } else {
                    Intent mIntent = new Intent(DefineListActivity.this,
                            DefineContentListActivity.class);
                    //点击进入详情
                    mIntent.putExtra("defId", String.valueOf(definelist.get(position).get("defId")));
                    startActivity(mIntent);
                }
            }
        });

        /** 搜索按钮*/
        iVCommon = (ImageView) findViewById(R.id.iVCommon);
        iVCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchStr = searchEdit.getText().toString();
                // An empty keyword only shows a toast; no query runs and keyWord keeps its last
                // value.
                if (StringUtil.isEmpty(searchStr)) {
                    Toast.makeText(DefineListActivity.this, "请输入搜索关键字!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    pageNum = 1;
                    // Stored before the query so later footer taps ask for pages of this same
                    // search.
                    keyWord = searchStr;
                    queryDefineList(pageNum, searchStr);
                }
            }
        });
        // The first load sends an empty keyword, and keyWord stays "" until a search.
        queryDefineList(pageNum, "");
    }

    /**
     * 电子归档 列表查询
     */
    private void queryDefineList(final int page, final String keyString) {
        showLoadProgressDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The keyword goes through toStringJCE before it is placed in the defName
                    // parameter.
                    String url = "JSONUserArriveServlet?QType=queryCustomList&latnId=" + getLatnId() + "&managerId=" + getManagerId() + "&pageNum=" + page + "&defName=" + toStringJCE(keyString) + "&sType=android";
                    String data = getBody(url);
                    Log.e("wolf-------->", "queryDefineList data = " + data);
                    JSONArray array = new JSONArray(data);
                    // This reads the pageNum field rather than page; every caller sets pageNum to
                    // page before calling.
                    definelist = (pageNum == 1) ? new ArrayList<Map<String, Object>>()
                            : definelist;
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("defName", obj.opt("defName"));
                            map.put("defId", obj.opt("defId"));
                            map.put("failureNum", obj.opt("failureNum"));
                            map.put("endDate", obj.opt("endDate"));
                            map.put("sendSingular", obj.opt("sendSingular"));
                            map.put("createDate", obj.opt("createDate"));
                            map.put("defCode", obj.opt("defCode"));
                            map.put("completeNum", obj.opt("completeNum"));
                            definelist.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        // Message 1 means rows arrived, 2 an empty array, 3 any exception.
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    // arg1 carries the failed page so the handler can tell whether pageNum still
                    // points at it.
                    msg.arg1 = page;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result closes the progress dialog shown by the query.
            progressDialog.cancel();
            switch (msg.what) {
                case 1:
                    // Later pages keep the adapter and only update its page number, which moves
                    // the footer; page 1, whether first load or a new search, gets a new adapter.
                    if (pageNum != 1) {
                        listViewList.clear();
                        listViewList.addAll(definelist);
                        adapter.setPageNum(pageNum);
                        adapter.notifyDataSetChanged();
                    } else {
                        listViewList.clear();
                        listViewList.addAll(definelist);
                        adapter = new DefineListAdapt(DefineListActivity.this, listViewList, pageNum);
                        definelistView.setAdapter(adapter);
                    }
                    break;
                case 2:
                    // An empty page is shown the same way, so the footer rule applies, e.g. an
                    // empty page 2 after a full page of 10: 10 rows < 20, so the footer
                    // disappears.
                    if (pageNum != 1) {
                        listViewList.clear();
                        listViewList.addAll(definelist);
                        adapter.setPageNum(pageNum);
                        adapter.notifyDataSetChanged();
                    } else {
                        listViewList.clear();
                        listViewList.addAll(definelist);
                        adapter = new DefineListAdapt(DefineListActivity.this, listViewList, pageNum);
                        definelistView.setAdapter(adapter);
                    }
                    Toast.makeText(DefineListActivity.this, "未查到相关数据",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // A failed query keeps the page that was last shown.
                    if (msg.arg1 > 1 && pageNum == msg.arg1) {
                        // For example, a failed page 3 sets pageNum back to 2, unless a search has
                        // already reset it to 1.
                        pageNum = msg.arg1 - 1;
                    }
                    Toast.makeText(DefineListActivity.this, "查询失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
