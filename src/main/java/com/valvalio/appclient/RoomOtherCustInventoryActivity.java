/*
 * Shows a paged list of other customers for one room, fetched with the JSONGrid QOtherCustByR
 * query, plus a button that opens the claim screen for the same room. init reads the grid,
 * building, cell and tenement identifiers from the launching intent. getData then fetches one page
 * on a background thread and appends it to roomOtherCustInventories. Finally it posts message 17
 * (rows found), 19 (empty page) or 18 (error) to the handler, which runs on the main thread,
 * builds or refreshes the adapter and dismisses the progress dialog. Tapping the row just past the
 * loaded items requests the next page.
 */
package com.valvalio.appclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.grid.GridUserClaimsActivity;
import com.valvalio.appclient.control.RoomOtherCustInventoryAdapter;
import com.valvalio.appclient.domain.RoomOtherCustInventory;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoomOtherCustInventoryActivity extends JSONWadeActivity implements
        MenuItem.OnMenuItemClickListener {
    private String gridId;
    private String gridName;
    private String cellNo;
    private String buildingId;
    private String buildingName;
    private String tenementId;
    private String judge;
    private String tenementState;
    private ListView lvOtherCustInventors;
    public Button btnClaimUser;
    private List<RoomOtherCustInventory> roomOtherCustInventories;
    private RoomOtherCustInventoryAdapter adapter;
    /**
     * Page numbers start at 1, and loading page 1 replaces the list instead of appending to it.
     */
    private int pageNum = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Passes all eight identifiers from the launching intent on to the claim screen
                // unchanged.
                case R.id.btnClaimUser:
                    Intent intent = new Intent(RoomOtherCustInventoryActivity.this,
                            GridUserClaimsActivity.class);
                    intent.putExtra("buildingId", buildingId);
                    intent.putExtra("buildingName", buildingName);
                    intent.putExtra("gridName", gridName);
                    intent.putExtra("gridId", gridId);
                    intent.putExtra("judge", judge);
                    intent.putExtra("cellNo", cellNo);
                    intent.putExtra("tenementId", tenementId);
                    intent.putExtra("tenementState", tenementState);
                    startActivity(intent);
                    break;

            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Only the row just after the loaded items asks for the next page. With
            // JsonAConUtil.pageNums at 10 and 21 items shown, only position 21 loads page 3.
            int listNum = JsonAConUtil.pageNums * adapter.getPageNum();
            if (position == roomOtherCustInventories.size()) {
                pageNum++;
                getData();
            }
        }
    };
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 17:
                    // Tracing loads: page 1 finds no adapter and builds one with page 1. Page 2
                    // sees adapter page 1 and builds a new adapter with page 2. Page 3 onward
                    // advances the adapter's page by one and refreshes it, because the rows were
                    // appended to the same list.
                    if (adapter == null || adapter.getPageNum() == 1) {
                        adapter = new RoomOtherCustInventoryAdapter(RoomOtherCustInventoryActivity.this,
                                roomOtherCustInventories, pageNum);
                        lvOtherCustInventors.setAdapter(adapter);
                    } else {
                        adapter.setPageNum(adapter.getPageNum() + 1);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 18:
                    ToastUtil.showLongToast(RoomOtherCustInventoryActivity.this, "获取数据网络发生异常");
                    // Stepping back after a failed load lets the next tap request the same page
                    // again: if page 3 fails, pageNum returns to 2 and the retry asks for 3.
                    if (pageNum > 1) pageNum--;
                    break;
                case 19:
                    ToastUtil.showLongToast(RoomOtherCustInventoryActivity.this, "没查找到匹配的数据");
                    if (pageNum > 1) pageNum--;
                    break;
                default:
                    break;
            }
            // Runs for every message, so the dialog opened by getData closes whatever the outcome.
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_other_cust_inventory);
        init();
        initMenu(this, 2);
        getData();
    }

    private void init() {
        lvOtherCustInventors = (ListView) findViewById(R.id.lvOtherCustInventors);
        btnClaimUser = (Button) findViewById(R.id.btnClaimUser);
        btnClaimUser.setOnClickListener(clickListener);
        lvOtherCustInventors.setOnItemClickListener(itemClickListener);
        gridId = getIntent().getStringExtra("gridId");
        gridName = getIntent().getStringExtra("gridName");
        cellNo = getIntent().getStringExtra("cellNo");
        buildingId = getIntent().getStringExtra("buildingId");
        buildingName = getIntent().getStringExtra("buildingName");
        tenementId = getIntent().getStringExtra("tenementId");
        judge = getIntent().getStringExtra("judge");
        tenementState = getIntent().getStringExtra("tenementState");
    }

    public void getData() {
        showLoadProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on the worker thread; later pages keep the existing list so new rows are
                // added after those already shown.
                roomOtherCustInventories = pageNum == 1 ? new ArrayList<RoomOtherCustInventory>()
                        : roomOtherCustInventories;
                // Values are joined into the query as they are, so an extra missing from the
                // intent is sent as the text "null".
                String url = "JSONGrid?QType=QOtherCustByR"
                        + "&gridId=" + gridId + "&latnId=" + getLatnId()
                        + "&cellNo=" + cellNo + "&buildingId=" + buildingId
                        + "&tenementId=" + tenementId + "&pageNum=" + pageNum;
                try {
                    String body = getBody(url);
                    JSONArray array = new JSONArray(body);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            RoomOtherCustInventory roomOtherCustInventory = new RoomOtherCustInventory();
                            roomOtherCustInventory.JsonToField(array
                                    .getJSONObject(i));
                            roomOtherCustInventories
                                    .add(roomOtherCustInventory);
                        }
                        // Results go through the handler because the adapter and views may only be
                        // touched on the main thread, where the handler was created.
                        handler.sendEmptyMessage(17);
                    } else {
                        handler.sendEmptyMessage(19);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(18);
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the global finishing flag is set, this screen closes and the process ends as soon
        // as it resumes.
        if (ApplicationGlobal.isFinishing) {
            this.finish();
            System.exit(0);
        }
    }
}
