/*
 * Shows two paged lists, products and other customers, for the grid, cell, building and tenement
 * ids in the launching intent, each on its own ViewPager page under a tab label. Swiping, or
 * tapping a label that changes the page, restyles both labels, resets the shared page counter to 1
 * and reloads that page's list. Each load runs on a new thread that parses a JSON array from
 * getBody into domain objects and posts a result code to that list's Handler. The Handler then
 * updates the adapter on the main thread and dismisses the progress dialog.
 */
package com.valvalio.appclient;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.GridUserClaimsActivity;
import com.valvalio.appclient.control.RoomOtherCustInventoryAdapter;
import com.valvalio.appclient.control.RoomProductInventoryAdapter;
import com.valvalio.appclient.domain.RoomOtherCustInventory;
import com.valvalio.appclient.domain.RoomProductInventory;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoomProdOthercustInventoryActivity extends JSONWadeActivity implements View.OnClickListener {
    private LinearLayout linearLayoutRoomproductinventory, linearLayoutRoomOtherCustInventory;

    private TextView tv_roomproductinventory, tv_roomOtherCustInventory;

    // 页卡视图管理器
    private ViewPager viewpager;

    // 页卡集合
    private ArrayList<View> pageViews;

    private LayoutInflater mInflater;// 视图容器

    /**
     * The two page views are inflated once in init and kept for the activity's life;
     * MyPagerAdapter adds and removes these same instances rather than inflating new ones.
     */
    private View viewRoomproductinventory = null, viewRoomOtherCustInventory = null;

    private MyPagerAdapter myAdapter;

    public Button btnClaimUser;

    /**
     * Rows of the product list. On later pages the loader appends to this same list object, so an
     * adapter built over it sees the new rows after notifyDataSetChanged.
     */
    private List<RoomProductInventory> roomProductInventories;

    /**
     * Rows of the other-customer list. The loader thread writes it directly and replaces it with a
     * new empty list before each page-1 request.
     */
    private List<RoomOtherCustInventory> roomOtherCustInventories;

    private ListView lvProductInventors,lvOtherCustInventors;

    private RoomProductInventoryAdapter roomProductInventoryAdapter;

    private RoomOtherCustInventoryAdapter roomOtherCustInventoryAdapter;

    /**
     * init must run first because it finds the views and reads the intent ids that the first query
     * puts into its URL.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_prod_othercust_inventory);
        init();

        initMenu(RoomProdOthercustInventoryActivity.this, 3);
        // 打开dialog
        showLoadProgressDialog();
        // The product list is loaded here directly because setCurrentItem(0) in init runs before
        // any page-change listener exists, so no selection callback fires for the first page.
        qRoomproductinventory();
    }

    protected void onResume() {
        super.onResume();
        // A new listener is set on each resume and replaces the one before. Selecting a page
        // reloads that page's list from page 1, so going back to a tab refetches it.
        viewpager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                View view = pageViews.get(position);
                // Page 0 is the product list and page 1 the other-customer list, matching the
                // order the views are added to pageViews in init.
                if (position == 0) {// 产品清单label背景变色
                    linearLayoutRoomproductinventory.setBackgroundResource(R.drawable.p_select_01);
                    linearLayoutRoomOtherCustInventory.setBackgroundResource(R.drawable.p_select_12);

                    tv_roomproductinventory.setTextColor(Color.WHITE);
                    tv_roomOtherCustInventory.setTextColor(Color.BLACK);

                    // tenementState is overwritten per tab, and the claim button sends whichever
                    // value was set last; before any tab change it holds the value from the
                    // intent.
                    tenementState = "-5";
                    pageNum = 1;
                    showLoadProgressDialog();
                    qRoomproductinventory();

                } else {// 其他用户清单label背景变色
                    linearLayoutRoomOtherCustInventory.setBackgroundResource(R.drawable.p_select_02);
                    linearLayoutRoomproductinventory.setBackgroundResource(R.drawable.p_select_11);

                    tv_roomOtherCustInventory.setTextColor(Color.WHITE);
                    tv_roomproductinventory.setTextColor(Color.BLACK);

                    tenementState = "-3";
                    pageNum = 1;
                    showLoadProgressDialog();
                    qRoomOtherCustinventory();// 其他用户清单
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    private String gridId;
    private String gridName;// 网格名称

    private String tenementState;

    private String cellNo;

    private String buildingName;

    private String buildingId;

    private String tenementId;

    private String judge;

    private String accNbr;

    private String servName;

    private String servId;

    /**
     * Finds the views, inflates both pages, wires the listeners and reads the intent extras. It
     * calls no loader, so the queries in onCreate and onPageSelected depend on these fields being
     * set here first.
     */
    private void init() {
        btnClaimUser = (Button) findViewById(R.id.btnClaimUser);
        btnClaimUser.setOnClickListener(clickListener);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        pageViews = new ArrayList<View>();
        mInflater = getLayoutInflater();// 视图容器
        // 子页面listview
        viewRoomproductinventory = mInflater.inflate(R.layout.activity_room_product_list, null);
        // 其他用户清单
        viewRoomOtherCustInventory = mInflater.inflate(R.layout.activity_room_other_cust_list, null);

        // //////////////////////////////////每个viewpager页面中的listview的属性///////////////////////////////////
        lvProductInventors = (ListView) viewRoomproductinventory.findViewById(R.id.lvProductInventors);
        lvProductInventors.setOnItemClickListener(roomproductinventoryClickListener);
        // A transparent cache color hint keeps the list from drawing a solid color behind its rows
        // while scrolling.
        lvProductInventors.setCacheColorHint(Color.TRANSPARENT);

        lvOtherCustInventors = (ListView) viewRoomOtherCustInventory.findViewById(R.id.lvOtherCustInventors);
        lvOtherCustInventors.setOnItemClickListener(roomOtherCustInventoryItemClickListener);
        lvOtherCustInventors.setCacheColorHint(Color.TRANSPARENT);

        // 改变文本label背景色
        tv_roomproductinventory = (TextView) findViewById(R.id.tv_roomproductinventory);

        tv_roomOtherCustInventory = (TextView) findViewById(R.id.tv_roomOtherCustInventory);

        // //////////////////////////改变标签背景色////////////////////////////////////
        linearLayoutRoomproductinventory = (LinearLayout) findViewById(R.id.linearLayoutRoomproductinventory);
        linearLayoutRoomOtherCustInventory = (LinearLayout) findViewById(R.id.linearLayoutRoomOtherCustInventory);

        linearLayoutRoomproductinventory.setOnClickListener(this);
        linearLayoutRoomOtherCustInventory.setOnClickListener(this);
        // 将要分页的layout布局添加的数组中
        pageViews.add(viewRoomproductinventory);
        pageViews.add(viewRoomOtherCustInventory);
        // 创建适配器
        myAdapter = new MyPagerAdapter();
        viewpager.setAdapter(myAdapter);
        viewpager.setCurrentItem(0);

        // Extras missing from the intent stay null, and string concatenation then puts the text
        // null into the query URLs.
        gridId = getIntent().getStringExtra("gridId");
        gridName = getIntent().getStringExtra("gridName");
        cellNo = getIntent().getStringExtra("cellNo");
        buildingId = getIntent().getStringExtra("buildingId");

        buildingName = getIntent().getStringExtra("buildingName");

        tenementId = getIntent().getStringExtra("tenementId");

        judge = getIntent().getStringExtra("judge");

        accNbr = getIntent().getStringExtra("accNbr");

        servName = getIntent().getStringExtra("servName");

        servId = getIntent().getStringExtra("servId");

        tenementState = getIntent().getStringExtra("tenementState");
    }

    @Override
    public void onClick(View v) {
        // Handles the two tab labels with the same styling as onPageSelected. setCurrentItem fires
        // that callback only when the page actually changes, so tapping the label of the page
        // already shown restyles it without reloading.
        switch (v.getId()) {
            case R.id.linearLayoutRoomproductinventory:
                linearLayoutRoomproductinventory.setBackgroundResource(R.drawable.p_select_01);
                linearLayoutRoomOtherCustInventory.setBackgroundResource(R.drawable.p_select_12);

                tv_roomproductinventory.setTextColor(Color.WHITE);
                tv_roomOtherCustInventory.setTextColor(Color.BLACK);

                viewpager.setCurrentItem(0);
                break;
            case R.id.linearLayoutRoomOtherCustInventory:
                linearLayoutRoomOtherCustInventory.setBackgroundResource(R.drawable.p_select_02);
                linearLayoutRoomproductinventory.setBackgroundResource(R.drawable.p_select_11);

                tv_roomOtherCustInventory.setTextColor(Color.WHITE);
                tv_roomproductinventory.setTextColor(Color.BLACK);

                viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * A single page counter serves both lists. It grows when a load-more row is tapped and starts
     * again at 1 when a tab is selected.
     */
    private int pageNum = 1;

    /**
     * Opens GridUserClaimsActivity with the ids this screen received, plus tenementState as last
     * set by a tab change.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnClaimUser:
                    Intent intent = new Intent(RoomProdOthercustInventoryActivity.this,
                            GridUserClaimsActivity.class);
                    intent.putExtra("buildingId", buildingId);
                    intent.putExtra("buildingName", buildingName);
                    intent.putExtra("gridName", gridName);
                    intent.putExtra("gridId", gridId);
                    intent.putExtra("judge", judge);

                    intent.putExtra("servName", servName);
                    intent.putExtra("accNbr",accNbr);

                    intent.putExtra("servId", servId);

                    intent.putExtra("cellNo", cellNo);
                    intent.putExtra("tenementId", tenementId);

                    intent.putExtra("tenementState", tenementState);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    // 产品清单
    private void qRoomproductinventory() {
        // Runs off the main thread. pageNum is read when the thread runs, not when this method is
        // called, and results reach the UI only through roomProductInventoryHandler.
        new Thread(new Runnable() {
            public void run() {
                // Page 1 starts a fresh list; later pages append to the current list object. For
                // example, with 10 rows loaded, page 2's rows become positions 10 onward.
                List<RoomProductInventory> list = pageNum == 1 ? new ArrayList<RoomProductInventory>()
                        : roomProductInventories;

                // The query carries gridId, latnId, cellNo, buildingId, tenementId and pageNum;
                // only the QType differs from the other-customer request.
                String jsonUrl = "JSONGrid?QType=QServListByT&gridId="
                        + gridId
                        + "&latnId="
                        + getLatnId()
                        + "&cellNo="
                        + cellNo
                        + "&buildingId="
                        + buildingId
                        + "&tenementId=" + tenementId + "&pageNum=" + pageNum;
                try {
                    String respData = getBody(jsonUrl);
                    JSONArray jsonRespData = new JSONArray(respData);
                    // An empty array sends 19, which shows a toast and keeps the old list; rows
                    // are assigned to the field only when at least one was parsed.
                    if (jsonRespData.length() > 0) {
                        for (int i = 0; i < jsonRespData.length(); i++) {
                            RoomProductInventory roomProductInventory = new RoomProductInventory();
                            roomProductInventory.JsonToField(jsonRespData
                                    .getJSONObject(i));
                            list.add(roomProductInventory);
                        }
                        // For page 1 this swaps in a new list, so the handler must build a new
                        // adapter over it; for later pages it is the same object already assigned.
                        roomProductInventories = list;
                        roomProductInventoryHandler.sendEmptyMessage(17);
                    } else {
                        roomProductInventoryHandler.sendEmptyMessage(19);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in getBody or in parsing, including a body that is not a JSON
                    // array, posts 18.
                    roomProductInventoryHandler.sendEmptyMessage(18);
                }
            }
        }).start();
    }

    // 其他用户清单
    private void qRoomOtherCustinventory() {
        new Thread(new Runnable() {
            public void run() {
                // Unlike the product loader, this replaces the field before the request. On page 1
                // an empty or failed response leaves it empty, and on later pages rows are added
                // straight to the list the adapter already holds.
                roomOtherCustInventories = pageNum == 1 ? new ArrayList<RoomOtherCustInventory>()
                        : roomOtherCustInventories;

                String jsonUrl = "JSONGrid?QType=QOtherCustByR&gridId="
                        + gridId
                        + "&latnId="
                        + getLatnId()
                        + "&cellNo="
                        + cellNo
                        + "&buildingId="
                        + buildingId
                        + "&tenementId=" + tenementId + "&pageNum=" + pageNum;
                try {

                    String respData = getBody(jsonUrl);
                    JSONArray jsonRespData = new JSONArray(respData);
                    if (jsonRespData.length() > 0) {
                        for (int i = 0; i < jsonRespData.length(); i++) {
                            RoomOtherCustInventory roomOtherCustInventory = new RoomOtherCustInventory();
                            roomOtherCustInventory.JsonToField(jsonRespData
                                    .getJSONObject(i));
                            roomOtherCustInventories.add(roomOtherCustInventory);
                        }
                        roomOtherCustInventoryHandler.sendEmptyMessage(17);
                    } else {
                        roomOtherCustInventoryHandler.sendEmptyMessage(19);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    roomOtherCustInventoryHandler.sendEmptyMessage(18);
                }
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * list view. 17 means rows were loaded, 18 an error and 19 no rows.
     */
    private Handler roomProductInventoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    // A new adapter over the new list is built for page 1. Otherwise the adapter's
                    // own page count is raised by one and the list refreshed.
                    if (roomProductInventoryAdapter == null || pageNum == 1) {
                        roomProductInventoryAdapter = new RoomProductInventoryAdapter(
                                RoomProdOthercustInventoryActivity.this,
                                roomProductInventories, pageNum);
                        lvProductInventors
                                .setAdapter(roomProductInventoryAdapter);
                    } else {
                        roomProductInventoryAdapter.setPageNum(roomProductInventoryAdapter
                                .getPageNum() + 1);
                        roomProductInventoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 18:

                    ToastUtil.showLongToast(
                            RoomProdOthercustInventoryActivity.this, "获取数据网络发生异常");
                    break;
                case 19:

                    ToastUtil.showLongToast(
                            RoomProdOthercustInventoryActivity.this, "没查找到匹配的数据");
                    break;
                default:
                    break;
            }
            // Rolls back the increment made by a load-more tap when that page failed or was empty.
            // A failed fetch of page 3 returns pageNum to 2, so the next tap asks for page 3
            // again; at page 1 there is nothing to roll back.
            if (msg.what != 17 && pageNum > 1) {
                pageNum--;
            }
            // Dismissed after every result code, including load-more results, which open no dialog
            // first.
            progressDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener roomproductinventoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            // Only the position after the last loaded row loads more. Other positions open a
            // row. Example: if pageNums were 10 with two pages loaded, tapping position 20 fetches
            // the next page.
            int listNum = JsonAConUtil.pageNums
                    * roomProductInventoryAdapter.getPageNum();
            if (position == roomProductInventories.size()) {
                pageNum++;
                qRoomproductinventory();
            } else {
                String servId;
                // Any other position opens ServMsgMainActivity for that row's servID, using the
                // position as a direct index into the loaded list.
                servId = roomProductInventories.get(position).servID;
                Intent intent = new Intent(
                        RoomProdOthercustInventoryActivity.this,
                        ServMsgMainActivity.class);
                intent.putExtra("servId", servId);
                startActivity(intent);
            }
        }
    };

    /**
     * Uses the same result codes, rollback and adapter scheme as roomProductInventoryHandler,
     * applied to the other-customer list; both handlers share pageNum.
     */
    private Handler roomOtherCustInventoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    if (roomOtherCustInventoryAdapter == null || pageNum == 1) {
                        roomOtherCustInventoryAdapter = new RoomOtherCustInventoryAdapter(
                                RoomProdOthercustInventoryActivity.this,
                                roomOtherCustInventories, pageNum);
                        lvOtherCustInventors
                                .setAdapter(roomOtherCustInventoryAdapter);
                    } else {
                        roomOtherCustInventoryAdapter.setPageNum(roomOtherCustInventoryAdapter
                                .getPageNum() + 1);
                        roomOtherCustInventoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 18:

                    ToastUtil.showLongToast(
                            RoomProdOthercustInventoryActivity.this, "获取数据网络发生异常");
                    break;
                case 19:

                    ToastUtil.showLongToast(
                            RoomProdOthercustInventoryActivity.this, "没查找到匹配的数据");
                    break;
                default:
                    break;
            }
            if (msg.what != 17 && pageNum > 1) {
                pageNum--;
            }
            progressDialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener roomOtherCustInventoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            int listNum = JsonAConUtil.pageNums
                    * roomOtherCustInventoryAdapter.getPageNum();
            // Only the load-more position acts here; tapping a loaded row does nothing.
            if (position == roomOtherCustInventories.size()) {
                pageNum++;
                qRoomOtherCustinventory();
            }
        }
    };

    // ////////////////////页卡switch切换///////////////////////////////
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Removes the same stored view that instantiateItem added, looked up by its position in
         * pageViews.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {

            // Always two, the views added in init.
            return pageViews.size();
        }

        /**
         * Returns the page view itself as the key object, which lets isViewFromObject match it by
         * identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {

            // The adapter saves no state of its own and restoreState ignores what it is given; the
            // pages come from the views held in pageViews.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

}
