/*
 * Runs the manager's home screen. The screen has a four-row list of summary counts at the top, an
 * auto-scrolling image gallery at the bottom and tab buttons, and a tap on any of them opens
 * QueryCommonActivity or another screen. On each start, loadData reads labelled count strings from
 * the WADE_MOBILE_STORAGE preferences on a worker thread, fetching and storing them through
 * saveNumValue when absent, then posts message 0 to mHandler, which installs the loaded adapters
 * and starts rotateThread. rotateThread stores the second group of counts and every three seconds
 * posts one of messages 2 to 13 to rotate the list rows, while a Timer posts message 1 every five
 * seconds to advance the gallery. The four-character labels kept in the static myInfo tie each
 * visible row to the query its tap opens, and Flag and isRoll, cleared in onPause and onStop,
 * pause both loops.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.MyInfo;
import com.valvalio.appclient.control.GalleryFlow;
import com.valvalio.appclient.control.ImageAdapter;
import com.valvalio.appclient.control.MyListAdapter;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainHomeActivity extends JSONWadeActivity implements View.OnTouchListener,
        MenuItem.OnMenuItemClickListener
{


    /**
     * 下面滚动的Gallery
     */
    private GalleryFlow mGallery;

    /**
     * 上面的ListView
     */
    private ListView lv;

    /**
     * 上面的滑动事件
     */
    private GestureDetector gestureDetector;

    /**
     * 图片集合对象
     */
    private ImageAdapter mAdapter;

    /**
     * 自动滚动图片的Timer
     */
    private Timer autoGallery;
    /**
     * Number of entries in the gallery adapter, recorded when message 0 installs the loaded
     * gallery; zero until then.
     */
    private int count_drawable = 0;

    /**
     * 当前的状态
     */
    private int count;

    /**
     * 自动滚动
     */
    public static boolean isRoll = true;

    /**
     * 导航按钮
     */
    private RelativeLayout imageView_home, imageView_more, imageView_search, imageView_show;

    /**
     * 对应有背景的图片
     */
    private ImageView iv_home_z_c, iv_home_l, iv_home_r;
    /**
     * Each tab has left and right edge images, a centre icon (z_c) and a centre layout (z);
     * setBackground swaps their drawables to mark the selected tab.
     */
    private ImageView iv_search_z_c, iv_search_l, iv_search_r;
    private ImageView iv_show_z_c, iv_show_l, iv_show_r;
    private ImageView iv_set_z_c, iv_set_l, iv_set_r;
    private LinearLayout iv_home_z, iv_search_z, iv_show_z, iv_set_z;

    /**
     * The WADE_MOBILE_STORAGE preferences opened in onCreate; the worker threads read the cached
     * count labels from it, while saveNumValue and saveOtherNumValue write through their own
     * handle to the same file.
     */
    SharedPreferences settings;

    /**
     * 初始图片加载
     */
    String[] galleryInfo;
    /**
     * The four strings shown in the top list after loading, in row order: customer-type count,
     * sales count, nearby entry, work-order count. getListInfo builds it on the loader thread and
     * handler messages 2 to 13 rewrite its slots in place.
     */
    String[] listInfoNext;

    /**
     * Region and manager ids read from preferences by saveNumValue and put into the count query
     * string.
     */
    String latnId;
    String managerID;
    /**
     * appclient中所有数据的值
     */
    private String qCustNum;
    /**
     * Labelled strings read back from preferences, refreshed by getAllInfo, getListInfo and
     * getGalleryInfo each time they run.
     */
    private String qGridNum;
    private String qServNum;
    private String qNeadDoWork;
    private String qNeadReadWork;
    private String qNeadDoInfo;

    private String qServ4SNum;
    private String qNearbyInfo;

    private String qMaturityCust;
    private String qOweCust;
    private String qNearbyCust;
    private String qWarnCust;
    private String qDisassembleCust;
    private String qPotentialCust;
    private String qNearbyGrid;
    private String qTMonthBroadband;
    private String qTMonthTianyi;
    private String qTMonthITV;

    /**
     * Snapshot of all eighteen labelled count strings in the fixed order set by getAllInfo; the
     * rotation messages pick rows from it by index, so reordering getAllInfo changes what each
     * message shows.
     */
    private String[] allInfo;
    private ImageView titleright;
    /**
     * Loader thread started by loadData; a new one is created on every onStart.
     */
    private Thread th;

    /**
     * Keeps rotateThread looping; cleared by onPause and onStop, set again by onRestart and
     * onResume. Setting it does not revive a loop that has already ended; only a new message 0
     * starts another thread.
     */
    private boolean Flag = true;
    /**
     * The current rotation thread. It is volatile because each running thread compares itself with
     * this field after every sleep and stops once a newer thread has replaced it, so only the
     * latest one keeps posting rotation messages.
     */
    private volatile Thread rotateThread;
    /**
     * Parsed reply kept by saveNumValue so that saveOtherNumValue can read its second group of
     * counts from the same first object without calling saveNumValue again.
     */
    private JSONArray array;
    private JSONObject obj;
    /**
     * Raw counts taken from the reply and kept as strings; an empty value in the reply becomes
     * "0", and these start as "0" until a reply with at least one object is parsed.
     */
    private String qMaturityCust_int = "0";
    private String qOweCust_int = "0";
    private String qWarnCust_int = "0";
    private String qDisassembleCust_int = "0";
    private String qPotentialCust_int = "0";
    private String qTMonthBroadband_int = "0";
    private String qTMonthTianyi_int = "0";
    private String qTMonthITV_int = "0";
    private String qNeadDoInfo_int = "0";
    private String qNeadDoWork_int = "0";
    private String qNeadReadWork_int = "0";
    private String qServ4SNum_int = "0";
    private String qCustNum_int;
    private String qServNum_int;
    private String qGridNum_int;

    /**
     * Category labels copied from myInfo at click time: myTextInfo in the gallery handler,
     * custInfo, monthInfo, nearInfo and needInfo in the list handler.
     */
    private String myTextInfo;

    private String custInfo;

    private String monthInfo;

    private String nearInfo;

    private String needInfo;

    /**
     * Static holder of the four-character category labels of the visible list rows and of the
     * first gallery entry. It is replaced by a new instance in each onCreate, filled by
     * getListInfo, getGalleryInfo and the rotation messages, and read by the click handlers.
     */
    static MyInfo myInfo;
    /**
     * 全局变量值
     */
    public static int width_;
    public static int height_;

    /**
     * ListView touch 触发事件
     */
    private boolean isListViewTouch;
    /**
     * Adapter of the top list; onCreate installs one over placeholder text and message 0 replaces
     * it with one over listInfoNext, whose slots the rotation messages then update.
     */
    private MyListAdapter adapter;

    /**
     * Sets up the window and views with placeholder text and leaves loading to onStart.
     * requestWindowFeature has to run before setContentView for the title bar to be hidden. When
     * isLogin reports no session the login screen is opened with canFinish set, but the rest of
     * the setup here still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 加入Activity管理
        ExitApplication.getInstance().addActivity(this);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_);
        initMenu(MainHomeActivity.this, 0);
        // 未登录则跳转到登陆页面
        if (!isLogin())
        {
            Intent mIntent = new Intent(MainHomeActivity.this, LoginActivity.class);
            mIntent.putExtra("canFinish", true);
            startActivity(mIntent);
        }

        // A fresh MyInfo per creation; the field is static, so every instance of this screen
        // shares the latest one.
        myInfo = new MyInfo();
        // Stores the screen size in the static width_ and height_ before any view is read.
        initDisplayMetrics();
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.main_linearlayout);
        lv = (ListView) this.findViewById(R.id.listView1);
        mGallery = (GalleryFlow) findViewById(R.id.gallery1);

        // Same preferences file that the loaders and both save methods use; mode 0 is private
        // mode.
        final String PREFS_NAME = "WADE_MOBILE_STORAGE";
        settings = getSharedPreferences(PREFS_NAME, 0);
        // staffName defaults to an empty string, so the greeting still appears when no name is
        // stored.
        String staffName = settings.getString("staffName", "");
        TextView tv_staffName = (TextView) findViewById(R.id.main_Tv);
        tv_staffName.setTextColor(Color.WHITE);
        tv_staffName.setText("   " + staffName + " 经理 你好  ");
        titleright = (ImageView) findViewById(R.id.main_right);
        titleright.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The title's right image opens Main_more, the same screen as the 更多 tab.
                Intent integral = new Intent(getApplicationContext(), Main_more.class);
                startActivity(integral);
            }
        });

        /**
         * 上面ListView数值
         */
        String[] first_ListInfo =
        { "客户总数 ...个 ", "当月4S...个 ", "附近信息...  ", "待办工单 ...个 " };
        /**
         * 下面Gallery数值
         */
        String[] first_galleryInfo =
        { "", "", "", "", "", "" };

        isListViewTouch = false;

        // 创建自定义适配器
        adapter = new MyListAdapter(MainHomeActivity.this, first_ListInfo);
        // Six empty gallery entries fill the strip until message 0 replaces the adapter with the
        // five loaded labels.
        mAdapter = new ImageAdapter(MainHomeActivity.this, first_galleryInfo);
        lv.setAdapter(adapter);
        mGallery.setAdapter(mAdapter);
        // Position 120 gives 120 % 5 == 0, so the starting item maps to case 0 (到期产品) in the
        // gallery click switch.
        mGallery.setSelection(120);

        // Gallery 和 ListView 的点击事件
        setListener();

        // 上面滑动事件
        gestureDetector = new GestureDetector(gestureListener);
        // Touches on the whole layout and on the list go to onTouch, which feeds the gesture
        // detector. Marking the views long-clickable makes their own touch handling claim the down
        // event, so the rest of the gesture keeps arriving and a fling can be detected.
        layout.setOnTouchListener(this);
        layout.setLongClickable(true);

        lv.setOnTouchListener(this);
        lv.setLongClickable(true);

    }

    /**
     * 初始化菜单
     */
    public void initMenu()
    {
        // Binds the four tabs, each with left, right and centre images and a centre layout, then
        // highlights the home tab through setBackground(0). Tapping home does nothing; show and
        // search cancel the gallery timer before leaving, while more leaves it running.
        imageView_search = (RelativeLayout) this.findViewById(R.id.iv_search);
        imageView_home = (RelativeLayout) this.findViewById(R.id.iv_home);
        imageView_show = (RelativeLayout) this.findViewById(R.id.iv_show);
        imageView_more = (RelativeLayout) this.findViewById(R.id.iv_more);
        iv_home_l = (ImageView) this.findViewById(R.id.iv_home_l);
        iv_home_r = (ImageView) this.findViewById(R.id.iv_home_r);
        iv_home_z_c = (ImageView) this.findViewById(R.id.iv_home_z_c);
        iv_home_z = (LinearLayout) this.findViewById(R.id.iv_home_z);

        iv_search_l = (ImageView) this.findViewById(R.id.iv_search_l);
        iv_search_r = (ImageView) this.findViewById(R.id.iv_search_r);
        iv_search_z_c = (ImageView) this.findViewById(R.id.iv_search_z_c);
        iv_search_z = (LinearLayout) this.findViewById(R.id.iv_search_z);

        iv_show_l = (ImageView) this.findViewById(R.id.iv_show_l);
        iv_show_r = (ImageView) this.findViewById(R.id.iv_show_r);
        iv_show_z_c = (ImageView) this.findViewById(R.id.iv_show_z_c);
        iv_show_z = (LinearLayout) this.findViewById(R.id.iv_show_z);

        iv_set_l = (ImageView) this.findViewById(R.id.iv_set_l);
        iv_set_r = (ImageView) this.findViewById(R.id.iv_set_r);
        iv_set_z_c = (ImageView) this.findViewById(R.id.iv_set_z_c);
        iv_set_z = (LinearLayout) this.findViewById(R.id.iv_set_z);

        /**
         * 设置当前背景
         */
        setBackground(0);
        // 首页
        imageView_home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // 菜单展示
        imageView_show.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(MainHomeActivity.this, MainMenuActivity.class);
                startActivity(mIntent);
                // Stops the gallery timer while another screen is in front; onStart creates a new
                // one through updateGallery when this screen comes back.
                autoGallery.cancel();
            }
        });

        // 搜索
        imageView_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mIntent = new Intent(MainHomeActivity.this, SearchActivity.class);
                startActivity(mIntent);
                autoGallery.cancel();
            }
        });
        // 更多
        imageView_more.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mIntent1 = new Intent(MainHomeActivity.this, Main_more.class);
                startActivity(mIntent1);
            }
        });
    }

    /**
     * 设置Gallery Onclick Event
     */
    private void setListener()
    {
        // onitem selected
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Selection changes need no action; the gallery reacts only to clicks.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // onitem click
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            // Each gallery tap opens QueryCommonActivity with a query name in url, a title in
            // urlName and judge set to Main_. position % 5 maps any position onto the five gallery
            // entries; position 123 gives 3 and opens 拆机用户 with QDisassembleServ.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                myTextInfo = myInfo.getMyTextInfo();
                Intent mIntent = new Intent(MainHomeActivity.this, QueryCommonActivity.class);
                /**
                 * 底部图片点击事件
                 */
                switch (position % 5)
                {
                case 0:
                     mIntent.putExtra("url", "QMaturityServ");
                     mIntent.putExtra("urlName", "到期产品");
                     mIntent.putExtra("judge", "Main_");
                     // The timer is cancelled before leaving, as on every exit from this screen,
                     // and onStart recreates it on return.
                     autoGallery.cancel();
                     startActivity(mIntent);
                	
                    break;

                case 1:
                    mIntent.putExtra("url", "QMCustOwe");
                    mIntent.putExtra("urlName", "欠费客户");
                    mIntent.putExtra("judge", "Main_");
                    autoGallery.cancel();
                    startActivity(mIntent);

                    break;
                case 2:// 预警用户
                	
                    mIntent.putExtra("urlName", "预警客户");
                    mIntent.putExtra("url", "QWarnCust");
                    mIntent.putExtra("judge", "Main_");
                    autoGallery.cancel();
                    startActivity(mIntent);
                	
                    break;
                case 3:
                    mIntent.putExtra("urlName", "拆机用户");
                    mIntent.putExtra("url", "QDisassembleServ");
                    mIntent.putExtra("judge", "Main_");
                    autoGallery.cancel();
                    startActivity(mIntent);

                    break;
                case 4:
                    mIntent.putExtra("urlName", "当月收入");
                    mIntent.putExtra("url", "MyIncomByMonth");
                    mIntent.putExtra("judge", "Main_");
                    autoGallery.cancel();
                    startActivity(mIntent);

                    break;
                }
            }
        });
        // ListView Click Event
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            // A row's target depends on the label currently rotated into it, read from myInfo: row
            // 0 uses custInfo, row 1 needInfo, row 2 nearInfo, row 3 monthInfo. The compared
            // strings are the first four characters of the stored labels, such as 客户总数 from 客户总数
            // 12 个. When no branch matches, the intent is still started, without extras.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                /**
                 * 上面ListView点击事件
                 */
                custInfo = myInfo.getCustInfo();
                monthInfo = myInfo.getMonthInfo();
                nearInfo = myInfo.getNearInfo();
                needInfo = myInfo.getNeedInfo();
                // Marks the tapped row in the adapter and redraws so the highlight shows.
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();
                switch (position)
                {
                case 0:

                    Intent mIntent = new Intent(MainHomeActivity.this, QueryCommonActivity.class);
                    // The three row-0 targets also pass urlParamName and urlParamValue, which the
                    // other rows never send.
                    if ("客户总数".equals(custInfo))
                    {
                        mIntent.putExtra("urlName", "我的客户");
                        mIntent.putExtra("url", "QCustMsg");
                        mIntent.putExtra("urlParamName", "客户名称");
                        mIntent.putExtra("urlParamValue", "custName");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();
                    }

                    else if ("用户总数".equals(custInfo))
                    {

                        mIntent.putExtra("urlName", "我的用户");
                        mIntent.putExtra("url", "QServMsg");
                        mIntent.putExtra("urlParamName", "用户号码");
                        mIntent.putExtra("urlParamValue", "accNbr");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("网格总数".equals(custInfo))
                    {
                        mIntent.putExtra("urlName", "我的网格");
                        mIntent.putExtra("url", "QGridMsg");
                        mIntent.putExtra("urlParamName", "网格名称");
                        mIntent.putExtra("urlParamValue", "gridName");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    startActivity(mIntent);
                    break;
                case 1:
                    mIntent = new Intent(MainHomeActivity.this, QueryCommonActivity.class);
                    if ("当月宽带".equals(needInfo))
                    {
                        mIntent.putExtra("urlName", "当月宽带");
                        mIntent.putExtra("url", "QTMBroadband");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("当月天翼".equals(needInfo))
                    {
                        mIntent.putExtra("urlName", "当月天翼");
                        mIntent.putExtra("url", "QTMTianYi");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("4G智能".equals(needInfo))
                    {
                        // 4G智能 is what substring(0, 4) leaves of the stored label 4G智能机  N 个, and
                        // 智能机销 below is what it leaves of 智能机销量  N 个.
                        mIntent.putExtra("urlName", "4G智能机销量");
                        mIntent.putExtra("url", "QTMITV");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("智能机销".equals(needInfo))

                    {
                        mIntent.putExtra("urlName", "智能机销量");
                        mIntent.putExtra("url", "QServ4S");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }

                    startActivity(mIntent);
                    break;
                case 2:
                    mIntent = new Intent(MainHomeActivity.this, QueryCommonActivity.class);
                    if ("附近信息".equals(nearInfo))
                    {
                        mIntent.putExtra("urlName", "附近信息");
                        mIntent.putExtra("url", "QNearbyInfo");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("附近客户".equals(nearInfo))
                    {
                        mIntent.putExtra("urlName", "附近客户");
                        mIntent.putExtra("url", "QNearbyCust");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("附近网格".equals(nearInfo))
                    {
                        mIntent.putExtra("urlName", "附近网格");
                        mIntent.putExtra("url", "QNearbyGrid");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }

                    startActivity(mIntent);
                    break;
                case 3:
                    mIntent = new Intent(MainHomeActivity.this, QueryCommonActivity.class);
                    if ("待办工单".equals(monthInfo))
                    {
                        mIntent.putExtra("urlName", "待办工单");
                        mIntent.putExtra("url", "QNDoWork");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    else if ("待阅工单".equals(monthInfo))
                    {
                        mIntent.putExtra("urlName", "待阅工单");
                        mIntent.putExtra("url", "QNReadWork");
                        mIntent.putExtra("judge", "Main_");
                        autoGallery.cancel();

                    }
                    startActivity(mIntent);
                    break;
                }

            }
        });
    }

    /**
     * 自动滚动底部的Gallery图片
     */
    public void updateGallery()
    {
        // Any earlier timer is cancelled first, so repeated onStart calls leave a single timer.
        // The task runs on the Timer's own thread and therefore only posts message 1, letting the
        // handler change the view on the main thread. The first tick comes after 5000 ms and then
        // every 5000 ms, and ticks do nothing while isRoll is false.
        if (autoGallery != null)
            autoGallery.cancel();
        autoGallery = new Timer();
        autoGallery.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (isRoll)
                    mHandler.sendEmptyMessage(1);
            }
        }, 5000, 5000);
    }

    /**
     * 自动滚动图片及轮换列表信息
     */
    private Handler mHandler = new Handler()
    {
        // Runs on the thread that created the handler, the main thread here, so every view change
        // requested by the worker threads and the timer passes through it. Message 0 installs the
        // loaded data, 1 advances the gallery, and 2 to 13 rotate the list rows.
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case 0:
                isListViewTouch = true;
                // New adapters over the arrays built by the loader thread; listInfoNext is already
                // set because loadData assigns it before sending this message.
                adapter = new MyListAdapter(MainHomeActivity.this, listInfoNext);
                mAdapter = new ImageAdapter(MainHomeActivity.this, galleryInfo);

                lv.setAdapter(adapter);
                mGallery.setAdapter(mAdapter);
                mGallery.setSpacing(2);
                mGallery.setFadingEdgeLength(0);
                mGallery.setPadding(0, 0, 0, 0);
                // Same starting position as in onCreate, which maps to case 0 of the gallery click
                // switch.
                mGallery.setSelection(120);
                count_drawable = mGallery.getAdapter().getCount();
                // 子线程中每3秒切换一次上面列表的信息
                rotateThread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        // The second group of counts (grid and user totals, monthly sales, read
                        // work orders, nearby entries) is fetched only when qGridNum is missing or
                        // empty. If qGridNum is still absent afterwards the thread ends without
                        // rotating and the rows keep their loaded text.
                        super.run();
                        final String PREFS_NAME = "WADE_MOBILE_STORAGE";
                        // 先加载存值
                        String qGridNum = getSharedPreferences(PREFS_NAME, 0).getString("qGridNum", "N");
                        if (StringUtil.isEmpty(qGridNum) || "N".equals(qGridNum))
                            saveOtherNumValue();
                        if (!settings.contains("qGridNum"))
                            return;
                        // allInfo is read once per thread, so labels stored later appear only
                        // after a new thread starts.
                        allInfo = getAllInfo();
                        try
                        {
                            while (Flag)
                            {

                                // Sleep first, then check: a thread replaced during its sleep
                                // exits here without posting.
                                Thread.sleep(3000);
                                if (this != rotateThread)
                                    break;

                                // count runs 1 to 12 and then wraps, since the increment after 12
                                // gives 13, which resets to 0. Starting from 0 in onStart, the
                                // ticks post messages 3, 4 and so on up to 13, nothing on count
                                // 12, then 2 on the wrap, so one full cycle is thirteen ticks,
                                // about 39 seconds.
                                count++;
                                if (count > 12)
                                {
                                    count = 0;
                                }
                                // For counts 0 to 11 the posted message is count + 2.
                                switch (count)
                                {

                                case 0:
                                    mHandler.sendEmptyMessage(2);
                                    break;
                                case 1:
                                    mHandler.sendEmptyMessage(3);
                                    break;
                                case 2:
                                    mHandler.sendEmptyMessage(4);
                                    break;
                                case 3:
                                    mHandler.sendEmptyMessage(5);
                                    break;
                                case 4:
                                    mHandler.sendEmptyMessage(6);
                                    break;
                                case 5:
                                    mHandler.sendEmptyMessage(7);
                                    break;
                                case 6:
                                    mHandler.sendEmptyMessage(8);
                                    break;
                                case 7:
                                    mHandler.sendEmptyMessage(9);
                                    break;
                                case 8:
                                    mHandler.sendEmptyMessage(10);
                                    break;
                                case 9:
                                    mHandler.sendEmptyMessage(11);
                                    break;
                                case 10:
                                    mHandler.sendEmptyMessage(12);
                                    break;
                                case 11:
                                    mHandler.sendEmptyMessage(13);
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the loop; the stack trace is printed and the
                            // thread finishes.
                            e.printStackTrace();
                        }
                    }
                };
                rotateThread.start();

                break;
            // Moves the gallery one item past its current selection; from 120 the ticks give 121,
            // 122 and so on, which the click switch maps to cases 1, 2 and onward.
            case 1:

                // 下面图片滚动
                mGallery.setSelection(mGallery.getSelectedItemPosition() + 1);
                break;

            // 上面listView的信息
            case 2:
                listInfoNext[0] = allInfo[0];
                listInfoNext[1] = allInfo[7];
                listInfoNext[2] = allInfo[5];
                listInfoNext[3] = allInfo[3];
                // Each row's first four characters go into myInfo so a tap opens the query
                // matching the count now shown, for example 客户总数 when row 0 holds allInfo[0].
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                // The rows are rewritten in listInfoNext, the array given to the adapter in
                // message 0, and notifyDataSetChanged asks the list to redraw them.
                adapter.notifyDataSetChanged();
                break;
            case 3:
                listInfoNext[0] = allInfo[1];
                listInfoNext[1] = allInfo[8];
                // Row 2 now shows allInfo[13], the nearby-customers label, so a tap on it matches
                // 附近客户 and opens QNearbyCust.
                listInfoNext[2] = allInfo[13];
                listInfoNext[3] = allInfo[4];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();

                break;
            case 4:
                listInfoNext[0] = allInfo[2];
                listInfoNext[1] = allInfo[9];
                listInfoNext[2] = allInfo[17];
                // Row 3 is back on allInfo[3]; the work-order row alternates between the pending
                // and the to-read counts on every tick.
                listInfoNext[3] = allInfo[3];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 5:
                listInfoNext[0] = allInfo[0];
                // Row 1 reaches allInfo[10], the 4G智能机 label, whose prefix 4G智能 the list click
                // handler matches for QTMITV.
                listInfoNext[1] = allInfo[10];
                listInfoNext[2] = allInfo[5];
                listInfoNext[3] = allInfo[4];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 6:
                listInfoNext[0] = allInfo[1];
                listInfoNext[1] = allInfo[7];
                listInfoNext[2] = allInfo[13];
                listInfoNext[3] = allInfo[3];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 7:
                listInfoNext[0] = allInfo[2];
                listInfoNext[1] = allInfo[8];
                listInfoNext[2] = allInfo[17];
                listInfoNext[3] = allInfo[4];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 8:
                listInfoNext[0] = allInfo[0];
                listInfoNext[1] = allInfo[9];
                listInfoNext[2] = allInfo[5];
                listInfoNext[3] = allInfo[3];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 9:
                listInfoNext[0] = allInfo[1];
                listInfoNext[1] = allInfo[10];
                listInfoNext[2] = allInfo[13];
                listInfoNext[3] = allInfo[4];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 10:
                listInfoNext[0] = allInfo[2];
                listInfoNext[1] = allInfo[7];
                listInfoNext[2] = allInfo[17];
                listInfoNext[3] = allInfo[3];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 11:
                listInfoNext[0] = allInfo[0];
                listInfoNext[1] = allInfo[8];
                listInfoNext[2] = allInfo[5];
                listInfoNext[3] = allInfo[4];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 12:
                listInfoNext[0] = allInfo[1];
                listInfoNext[1] = allInfo[9];
                listInfoNext[2] = allInfo[13];
                listInfoNext[3] = allInfo[3];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;
            case 13:
                // Last message of the cycle; the next tick posts nothing because count 12 falls to
                // the default case.
                listInfoNext[0] = allInfo[2];
                listInfoNext[1] = allInfo[10];
                listInfoNext[2] = allInfo[17];
                listInfoNext[3] = allInfo[4];
                myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
                myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
                myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
                myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        };
    };

    /**
     * 重写滑动事件
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {

        // A fling counts when its horizontal travel exceeds a third of the display width; on a
        // 1080-pixel-wide screen, 400 pixels to the right passes (400 > 360) and 300 does not.
        // Both directions cancel the gallery timer and open SearchActivity, differing only in the
        // slide animation. Travel alone decides, not velocity.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();

            // 用户向右移动的时候显示搜索
            if (e2.getX() - e1.getX() > (width / 3))
            {
                Intent mIntent = new Intent(MainHomeActivity.this, SearchActivity.class);
                autoGallery.cancel();
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            // 用户向左移动的时候显示搜索
            if (e1.getX() - e2.getX() > (width / 3))
            {
                Intent mIntent = new Intent(MainHomeActivity.this, SearchActivity.class);
                autoGallery.cancel();
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            // SimpleOnGestureListener's onFling returns false, so the fling is reported as not
            // consumed even when a screen was opened.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Back asks for confirmation instead of closing. Confirming stores isFinishing=true in
     * setIsFinish, runs cleanAllCache and then calls ExitApplication's exit with am; cancelling
     * only closes the dialog. Returning true consumes the key so the default back handling does
     * not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SharedPreferences.Editor ed = setIsFinish.edit();
                            ed.putBoolean("isFinishing", true);
                            // commit writes synchronously, so the flag is stored before the exit
                            // call that follows.
                            ed.commit();
                            cleanAllCache();
                            ExitApplication.getInstance().exit(am);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whatever the detector reports; when that is false the view still handles the event
     * itself, so list scrolling and item clicks keep working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Fetches the first group of counts through getBody, with a query built from managerID, latnId
     * and the two stat cycle ids, and stores each count as a ready label such as 客户总数  12 个. Only
     * the first object of the reply array is read. A missing key makes obj.get throw and a
     * non-String value makes the cast throw; these, a parse error or an error from getBody all
     * land in the catch, and then nothing is committed.
     */
    private void saveNumValue()
    {
        final String PREFS_NAME = "WADE_MOBILE_STORAGE";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        latnId = settings.getString("latnId", "");
        managerID = settings.getString("managerID", "");
        try
        {
            String json = getBody("JSONData?queryType=newqHomeNum&managerId=" + managerID + "&latnId=" + latnId
                    + "&statCycleId=" + getStatCycleId() + "&dayStatCycleId=" + getDayStatCycleId());
            // array stays assigned after this, which lets saveOtherNumValue reuse the same reply.
            array = new JSONArray(json);
            if (array.length() > 0)
            {
                obj = array.getJSONObject(0);

                // Each value has to be a String; an empty one is stored as "0".
                if (!StringUtil.isEmpty((String) obj.get("qCustNum_int")))
                    qCustNum_int = (String) obj.get("qCustNum_int");
                else
                    qCustNum_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qMaturityCust_int")))
                    qMaturityCust_int = (String) obj.get("qMaturityCust_int");
                else
                    qMaturityCust_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qOweCust_int")))
                    qOweCust_int = (String) obj.get("qOweCust_int");
                else
                    qOweCust_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qWarnCust_int")))
                    qWarnCust_int = (String) obj.get("qWarnCust_int");
                else
                    qWarnCust_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qDisassembleCust_int")))
                    qDisassembleCust_int = (String) obj.get("qDisassembleCust_int");
                else
                    qDisassembleCust_int = "0";

                // 当月收入
                if (!StringUtil.isEmpty((String) obj.get("qPotentialCust_int")))
                    qPotentialCust_int = (String) obj.get("qPotentialCust_int");
                else
                    qPotentialCust_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qNeadDoWork_int")))
                    qNeadDoWork_int = (String) obj.get("qNeadDoWork_int");
                else
                    qNeadDoWork_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qServ4SNum_int")))
                    qServ4SNum_int = (String) obj.get("qServ4SNum_int");
                else
                    qServ4SNum_int = "0";

            }

            // Labels are written even when the array is empty, using the values the fields already
            // hold. The first four characters of each label are the category that the list and
            // gallery handlers compare against.
            edit.putString("qCustNum", "客户总数  " + qCustNum_int + " 个");
            edit.putString("qMaturityCust", "到期产品  " + qMaturityCust_int + " 个");
            edit.putString("qWarnCust", "预警客户  " + qWarnCust_int + " 个");
            edit.putString("qDisassembleCust", "拆机用户  " + qDisassembleCust_int + " 个");
            edit.putString("qPotentialCust", "当月收入  " + qPotentialCust_int + " 元");
            edit.putString("qOweCust", "欠费客户  " + qOweCust_int + " 个");
            edit.putString("qServ4SNum", "智能机销量  " + qServ4SNum_int + " 个");
            // The nearby entry has a label only, with no count.
            edit.putString("qNearbyInfo", "附近信息 ");

            edit.putString("qNeadDoWork", "待办工单  " + qNeadDoWork_int + " 个");
            edit.commit();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads on a new thread so the preference reads and any fetch stay off the main thread. If
     * qCustNum is still absent after getData, the thread ends without posting and the placeholders
     * stay. Otherwise listInfoNext and galleryInfo are assigned before message 0 is sent, so the
     * handler always finds them set.
     */
    public void loadData()
    {
        th = new Thread()
        {

            @Override
            public void run()
            {
                super.run();
                getData();
                if (!settings.contains("qCustNum"))
                    return;
                listInfoNext = getListInfo();
                galleryInfo = getGalleryInfo();
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * Fetches only when the stored qCustNum is missing or empty; a stored label skips the request,
     * so the counts come from preferences until that key is removed.
     */
    private void getData()
    {
        // 先加载存值
        final String PREFS_NAME = "WADE_MOBILE_STORAGE";
        // N is the default returned when the key is absent.
        String qCustNum = getSharedPreferences(PREFS_NAME, 0).getString("qCustNum", "N");
        if (StringUtil.isEmpty(qCustNum) || "N".equals(qCustNum))
            saveNumValue();

    }

    /**
     * 获得SharedPreferences参数值
     * 
     * @return
     */
    private String[] getAllInfo()
    {
        // Reads all eighteen labels, each defaulting to "0", and leaves them in the matching
        // fields too. The array order fixes the indexes used by messages 2 to 13: 0 customers, 1
        // grids, 2 users, 3 and 4 work orders, 5 nearby info, 7 to 10 sales, 13 nearby customers,
        // 17 nearby grids.
        qCustNum = settings.getString("qCustNum", "0");
        qGridNum = settings.getString("qGridNum", "0");
        qServNum = settings.getString("qServNum", "0");
        qNeadDoWork = settings.getString("qNeadDoWork", "0");
        qNeadReadWork = settings.getString("qNeadReadWork", "0");
        qNearbyInfo = settings.getString("qNearbyInfo", "0");
        qNeadDoInfo = settings.getString("qNeadDoInfo", "0");

        qTMonthBroadband = settings.getString("qTMonthBroadband", "0");
        qTMonthTianyi = settings.getString("qTMonthTianyi", "0");
        qTMonthITV = settings.getString("qTMonthITV", "0");
        qServ4SNum = settings.getString("qServ4SNum", "0");
        qMaturityCust = settings.getString("qMaturityCust", "0");
        qOweCust = settings.getString("qOweCust", "0");
        qNearbyCust = settings.getString("qNearbyCust", "0");
        qNearbyGrid = settings.getString("qNearbyGrid", "0");
        qWarnCust = settings.getString("qWarnCust", "0");

        qDisassembleCust = settings.getString("qDisassembleCust", "0");
        qPotentialCust = settings.getString("qPotentialCust", "0");

        allInfo = new String[]
        { qCustNum, qGridNum, qServNum, qNeadDoWork, qNeadReadWork, qNearbyInfo, qNeadDoInfo, qServ4SNum,
                qTMonthBroadband, qTMonthTianyi, qTMonthITV, qMaturityCust, qOweCust, qNearbyCust, qWarnCust,
                qDisassembleCust, qPotentialCust, qNearbyGrid };
        return allInfo;
    }

    /**
     * 上面的ListView
     * 
     * @return
     */
    private String[] getListInfo()
    {
        // Builds the initial rows from the customer count, smartphone sales, nearby info and
        // pending work orders, assigns them to listInfoNext and records each row's four-character
        // category in myInfo; for 客户总数  12 个 the category is 客户总数.
        qCustNum = settings.getString("qCustNum", "0");
        qServ4SNum = settings.getString("qServ4SNum", "0");
        qNearbyInfo = settings.getString("qNearbyInfo", "0");

        qNeadDoWork = settings.getString("qNeadDoWork", "0");
        qGridNum = settings.getString("qGridNum", "0");
        qServNum = settings.getString("qServNum", "0");

        qTMonthTianyi = settings.getString("qTMonthTianyi", "0");
        qTMonthITV = settings.getString("qTMonthITV", "0");

        qNeadDoInfo = settings.getString("qNeadDoInfo", "0");
        qNeadReadWork = settings.getString("qNeadReadWork", "0");

        listInfoNext = new String[]
                { qCustNum, qServ4SNum, qNearbyInfo, qNeadDoWork };
        /**
         * 取前四个字作为类别
         */
        myInfo.setCustInfo(listInfoNext[0].substring(0, 4));
        myInfo.setNeedInfo(listInfoNext[1].substring(0, 4));
        myInfo.setNearInfo(listInfoNext[2].substring(0, 4));
        myInfo.setMonthInfo(listInfoNext[3].substring(0, 4));
        return listInfoNext;
    }

    /**
     * 首页数据设置
     * 
     * @return
     */
    private String[] getGalleryInfo()
    {
        // The five gallery labels are placed in the order of click cases 0 to 4: 到期产品, 欠费客户, 预警客户,
        // 拆机用户, 当月收入. Only the first label's category goes into myInfo.
        qMaturityCust = settings.getString("qMaturityCust", "0");
        qOweCust = settings.getString("qOweCust", "0");
        qWarnCust = settings.getString("qWarnCust", "0");

        qDisassembleCust = settings.getString("qDisassembleCust", "0");
        qPotentialCust = settings.getString("qPotentialCust", "0");
        galleryInfo = new String[]
        { qMaturityCust, qOweCust, qWarnCust, qDisassembleCust, qPotentialCust };
        myInfo.setMyTextInfo(galleryInfo[0].substring(0, 4));
        return galleryInfo;
    }

    /**
     * 保存其余的数值
     */
    private void saveOtherNumValue()
    {
        // Stores the second group of labels, namely grid and user totals, monthly broadband, 天翼
        // and 4G sales, to-read work orders and the two nearby entries, from the first object of
        // the reply held in array. rotateThread calls it only when qGridNum is missing or empty.
        // As in saveNumValue, a missing key or a value of another type sends control to the catch
        // and nothing is committed.
        final String PREFS_NAME = "WADE_MOBILE_STORAGE";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        try
        {

            // array is assigned only in saveNumValue, which is called here when it has not run
            // earlier in this instance. If array is still null, the exception is caught below and
            // none of these keys are written.
            if (array == null)
                saveNumValue();
            if (array.length() > 0)
            {
                JSONObject obj = array.getJSONObject(0);

                if (!StringUtil.isEmpty((String) obj.get("qGridNum_int")))
                    qGridNum_int = (String) obj.get("qGridNum_int");
                else
                    qGridNum_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qServNum_int")))
                    qServNum_int = (String) obj.get("qServNum_int");
                else
                    qServNum_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qTMonthBroadband_int")))
                    qTMonthBroadband_int = (String) obj.get("qTMonthBroadband_int");
                else
                    qTMonthBroadband_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qTMonthTianyi_int")))
                    qTMonthTianyi_int = (String) obj.get("qTMonthTianyi_int");
                else
                    qTMonthTianyi_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qTMonthITV_int")))
                    qTMonthITV_int = (String) obj.get("qTMonthITV_int");
                else
                    qTMonthITV_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qNeadDoInfo_int")))
                    qNeadDoInfo_int = (String) obj.get("qNeadDoInfo_int");
                else
                    qNeadDoInfo_int = "0";

                if (!StringUtil.isEmpty((String) obj.get("qNeadReadWork_int")))
                    qNeadReadWork_int = (String) obj.get("qNeadReadWork_int");
                else
                    qNeadReadWork_int = "0";

            }

            // The 4G label reads 4G智能机, whose first four characters 4G智能 are what the list click
            // handler matches for QTMITV.
            edit.putString("qGridNum", "网格总数  " + qGridNum_int + " 个");
            edit.putString("qServNum", "用户总数  " + qServNum_int + " 个");
            edit.putString("qTMonthBroadband", "当月宽带  " + qTMonthBroadband_int + " 个");
            edit.putString("qTMonthTianyi", "当月天翼  " + qTMonthTianyi_int + " 个");
            edit.putString("qTMonthITV", "4G智能机  " + qTMonthITV_int + " 个");
            // Both nearby entries get labels only, with no count.
            edit.putString("qNearbyCust", "附近客户 ");
            edit.putString("qNearbyGrid", "附近网格 ");

            edit.putString("qNeadReadWork", "待阅工单  " + qNeadReadWork_int + " 个");
            edit.commit();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前手机获得宽高
     */
    public void initDisplayMetrics()
    {
        // Saves the display size in pixels into the static width_ and height_, which every
        // instance shares; onFling reads the width from the display on its own.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width_ = dm.widthPixels;
        height_ = dm.heightPixels;
    }

    /**
     * Clearing Flag ends rotateThread once its current sleep and post finish, and clearing isRoll
     * makes the gallery timer skip its ticks without cancelling it.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Flag = false;
        isRoll = false;
    }

    /**
     * Sets both flags again; rotation itself resumes only when the following onStart reloads data
     * and message 0 starts a new thread.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        Flag = true;
        isRoll = true;
    }

    /**
     * When ApplicationGlobal.isFinishing is set, the screen finishes and System.exit(0) ends the
     * whole process.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Flag = true;
        isRoll = true;

        if (ApplicationGlobal.isFinishing)
        {
            finish();
            System.exit(0);
        }

    }

    /**
     * Runs on every return to the foreground: count resets so rotation starts from its first step,
     * data reloads on a new thread, and updateGallery replaces the timer that the navigation
     * handlers cancel.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        count = 0;
        loadData();
        updateGallery();

    }

    /**
     * Clears the same two flags as onPause, so both loops stay idle while the screen is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        Flag = false;
        isRoll = false;

    }

    /**
     * 设置应该显示的背景
     * 
     * @param index
     */
    private void setBackground(int index)
    {
        // index picks the highlighted tab: 0 home, 1 search, 2 show, 3 set. The other three tabs
        // get the unselected images.
        switch (index)
        {
        // The highlighted tab gets choosed for its left, right and centre background plus its _b
        // icon; the other tabs get choose_l, choose_r, choose_z and their _w icons.
        case 0:
            iv_home_l.setImageResource(R.drawable.choosed);
            iv_home_r.setImageResource(R.drawable.choosed);
            iv_home_z_c.setImageResource(R.drawable.admin_b);
            iv_home_z.setBackgroundResource(R.drawable.choosed);

            iv_search_l.setImageResource(R.drawable.choose_l);
            iv_search_r.setImageResource(R.drawable.choose_r);
            iv_search_z_c.setImageResource(R.drawable.search_w);
            iv_search_z.setBackgroundResource(R.drawable.choose_z);

            iv_show_l.setImageResource(R.drawable.choose_l);
            iv_show_r.setImageResource(R.drawable.choose_r);
            iv_show_z_c.setImageResource(R.drawable.menu_w);
            iv_show_z.setBackgroundResource(R.drawable.choose_z);

            iv_set_l.setImageResource(R.drawable.choose_l);
            iv_set_r.setImageResource(R.drawable.choose_r);
            iv_set_z_c.setImageResource(R.drawable.me_w);
            iv_set_z.setBackgroundResource(R.drawable.choose_z);

            break;
        case 1:

            iv_search_l.setImageResource(R.drawable.choosed);
            iv_search_r.setImageResource(R.drawable.choosed);
            iv_search_z_c.setImageResource(R.drawable.search_b);
            iv_search_z.setBackgroundResource(R.drawable.choosed);

            iv_home_l.setImageResource(R.drawable.choose_l);
            iv_home_r.setImageResource(R.drawable.choose_r);
            iv_home_z_c.setImageResource(R.drawable.admin_w);
            iv_home_z.setBackgroundResource(R.drawable.choose_z);

            iv_show_l.setImageResource(R.drawable.choose_l);
            iv_show_r.setImageResource(R.drawable.choose_r);
            iv_show_z_c.setImageResource(R.drawable.menu_w);
            iv_show_z.setBackgroundResource(R.drawable.choose_z);

            iv_set_l.setImageResource(R.drawable.choose_l);
            iv_set_r.setImageResource(R.drawable.choose_r);
            iv_set_z_c.setImageResource(R.drawable.me_w);
            iv_set_z.setBackgroundResource(R.drawable.choose_z);

            break;
        case 2:

            iv_show_l.setImageResource(R.drawable.choosed);
            iv_show_r.setImageResource(R.drawable.choosed);
            iv_show_z_c.setImageResource(R.drawable.menu_b);
            iv_show_z.setBackgroundResource(R.drawable.choosed);

            iv_home_l.setImageResource(R.drawable.choose_l);
            iv_home_r.setImageResource(R.drawable.choose_r);
            iv_home_z_c.setImageResource(R.drawable.admin_w);
            iv_home_z.setBackgroundResource(R.drawable.choose_z);

            iv_search_l.setImageResource(R.drawable.choose_l);
            iv_search_r.setImageResource(R.drawable.choose_r);
            iv_search_z_c.setImageResource(R.drawable.search_w);
            iv_search_z.setBackgroundResource(R.drawable.choose_z);

            iv_set_l.setImageResource(R.drawable.choose_l);
            iv_set_r.setImageResource(R.drawable.choose_r);
            iv_set_z_c.setImageResource(R.drawable.me_w);
            iv_set_z.setBackgroundResource(R.drawable.choose_z);

            break;
        case 3:

            iv_set_l.setImageResource(R.drawable.choosed);
            iv_set_r.setImageResource(R.drawable.choosed);
            iv_set_z_c.setImageResource(R.drawable.me_b);
            iv_set_z.setBackgroundResource(R.drawable.choosed);

            iv_home_l.setImageResource(R.drawable.choose_l);
            iv_home_r.setImageResource(R.drawable.choose_r);
            iv_home_z_c.setImageResource(R.drawable.admin_w);
            iv_home_z.setBackgroundResource(R.drawable.choose_z);

            iv_search_l.setImageResource(R.drawable.choose_l);
            iv_search_r.setImageResource(R.drawable.choose_r);
            iv_search_z_c.setImageResource(R.drawable.search_w);
            iv_search_z.setBackgroundResource(R.drawable.choose_z);

            iv_show_l.setImageResource(R.drawable.choose_l);
            iv_show_r.setImageResource(R.drawable.choose_r);
            iv_show_z_c.setImageResource(R.drawable.menu_w);
            iv_show_z.setBackgroundResource(R.drawable.choose_z);

            break;

        default:
            break;
        }
    }

}
