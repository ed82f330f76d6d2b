/*
 * Runs a search screen: a popup grid picks one of several searches (customer, citywide customer,
 * service, grid, log, work order, info, billing or knowledge), the edit box supplies the value,
 * and background threads fetch JSON through getBody and post results to Handlers on the main
 * thread. onQueryData turns the chosen label into searchName, which queryData uses to build the
 * request URL and to map each JSON row into a map keyed paramValue0 to paramValue8; mHandler then
 * picks the panel and list adapter from the message code and searchName. Paging is shared state:
 * pageNum, each result message's arg1 and the list sizes decide whether a result replaces or
 * extends list_Info or list_Knowledge, and tapping the row just past the last result fetches the
 * next page. A two-page ViewPager of WebViews shows knowledge pages whose URLs QKnowledgeUrl
 * fetches and knowledgeHandler loads. Horizontal flings over the results switch to other screens,
 * and Back asks before ending the whole app.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.InforViewActivity;
import com.valvalio.appclient.activity.archive.KnowledgeTerminalDetailActivity;
import com.valvalio.appclient.activity.archive.MyWorkViewActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.archive.WorkLogInfoActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.control.CommonListAdapter7;
import com.valvalio.appclient.control.SearchOweAdapter;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the search screen; touches from the result area go to a GestureDetector, and the
 * v1/v2 tab clicks arrive through onClick.
 */
public class SearchActivity extends JSONWadeActivity implements View.OnTouchListener,
		MenuItem.OnMenuItemClickListener, View.OnClickListener {

	/**
	 * Search key set by onQueryData (cust, allCust, serv, grid, info, log, work, billing or
	 * balance); queryData picks its request from it and mHandler picks the adapter and detail
	 * screen from it, so all three places must use the same strings.
	 */
	private String searchName = "";
	/**
	 * Label shown in the no-data toast for message 2, set together with searchName.
	 */
	private String listName = "";

	private TextView partname1, partvalue1, partname2, partvalue2, partvalue3,
			partvalue4; // 用户信息
	private TextView zhye, cbjje, zhzye; // 余额查询
	private RelativeLayout AbsoluteLayout4; // 用户信息
	private LinearLayout AbsoluteLayout5; // 余额查询
	private LinearLayout BottomPart;

	private RelativeLayout absoluteLayout1;
	private LinearLayout absoluteLayout3;
	/**
	 * Page of results last requested, where 1 means a fresh search; it is compared with list sizes
	 * to spot the load-more row and handed to the adapters through their constructors and
	 * setPageNum.
	 */
	private int pageNum = 1; // 加载更多

	/**
	 * imgwhich is an index into search_select and ImageResources, -1 when no preset search came in
	 * the Intent; typeWhich is read from the Intent with -1 as its default.
	 */
	private int imgwhich = 0, typeWhich = -1;
	/**
	 * paramValue holds the text being searched; the search button and queryData overwrite it, and
	 * detail screens receive it as an extra.
	 */
	private String paramValue, selectedType = "";
	/**
	 * "拨打客户经理电话", "发送短信给客户经理"
	 */
	private String[] items = { "拨打客户经理电话", "发送短信给客户经理" };
	

	/**
	 * Labels for every search type, indexed by imgwhich; onQueryData compares the chosen label by
	 * exact text, so editing a label here means editing its comparison there. Order follows the
	 * full popup grid built in onCreate: 0 BSS, 1 billing, 2 customer, 3 citywide customer, 4
	 * grid, 5 log, 6 work order, 7 info, 8 keyword (knowledge).
	 */
	private String[] search_select = {"BSS查询(用户号码)","计费查询(用户号码)", "搜索客户(客户名称)", "搜索全市客户(客户号码)", "搜索网格(网格名称)", 
			"搜索日志(用户号码)", "搜索工单(工单标题)", "搜索信息(信息标题)", "请输入（关键字）",
			"计费查询(用户号码)"};
	/**
	 * Icons for search_button1, indexed by imgwhich in the same order as search_select; its nine
	 * entries cover the indexes 0 to 8 that the popup grid can produce.
	 */
	private int[] ImageResources = { R.drawable.search_select_bss,
			R.drawable.jifei_3, R.drawable.search_select_11,
			R.drawable.search_select_13, R.drawable.search_select_14,
			R.drawable.search_select_15, R.drawable.search_select_16,
			R.drawable.search_select_18, R.drawable.search_select_17 };

	/**
	 * Receives touches from the result layout and list through onTouch and turns long horizontal
	 * flings into screen changes.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Screen size in pixels from initDisplayMetrics; getWidth_Height later overwrites both with a
	 * view's measured size on each draw, and getValues_x/getValues_y scale against them.
	 */
	private int width, height;

	private ListView search_owe_listview1; // 用户信息
	private SearchOweAdapter searchOweAdapter; // 用户信息

	private ImageView search_button1; // 搜索选择图片
	private LinearLayout select_linearlayout; // 选择框（搜索框）
	private RelativeLayout imageView_show; // 显示菜单
	private RelativeLayout imageView_home; // 返回首页
	private RelativeLayout imageView_search; // 搜索
	private RelativeLayout imageView_more;// 更多
	/**
	 * linear_yhqf and linear_yhye act as two tabs that toggle linear_zhqf and linear_zhye;
	 * linear_list holds the bill lines of a billing result.
	 */
	private LinearLayout linear_zhye, linear_zhqf, linear_list, linear_yhqf, linear_yhye;
	private TextView txt_yhqf, txt_yhye; // 话费与余额
	private ImageView img_yhqf, img_yhye; // 话费与余额
	private ListView lv;
	private CommonListAdapter4 simpleAdapter4; // 日志信息
	private CommonListAdapter7 simpleAdapter7; // 用户信息
	private CommonListAdapter3 simpleAdapter3;
	private CommonListAdapter2 simpleAdapter2; // 知识库信息
	private SimpleAdapter adapter;
	/**
	 * Items of the search-type popup grid, built once in onCreate; their position order must match
	 * search_select.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> list_info;
	/**
	 * Single balance row filled by queryYeData and shown by message 4.
	 */
	private List<Map<String, Object>> listinfo;
	/**
	 * Current search-type popup, or null once a pick or the Back key dismissed it; checked before
	 * another one is built.
	 */
	private PopupWindow popupWindow;
	/**
	 * Rows of the current non-knowledge search; mHandler replaces it on page 1 and extends it on
	 * later pages, and the list adapters and click handler read it directly.
	 */
	private List<Map<String, Object>> list_Info;
	/**
	 * Rows of the current knowledge search, replaced and extended by mHandler on the same page
	 * rule as list_Info.
	 */
	private List<Map<String, Object>> list_Knowledge;
	private LinearLayout v1, v2;

	private TextView tv_1, tv_2;
	private ViewPager viewpager;
	/**
	 * The two knowledge pages, query layout first and classify layout second, which MyPagerAdapter
	 * serves by position.
	 */
	private ArrayList<View> pageViews;
	private LayoutInflater mInflater;
	private View layout1 = null, layout2 = null;

	private WebView knowledgeContent, knowledgeClassContent;
	/**
	 * Written by the QKnowledgeUrl thread before it posts its message, then loaded by
	 * knowledgeHandler into the WebView chosen by the message code.
	 */
	private String knowledgeUrl = "";

	/**
	 * Number used by the dial/SMS dialog; queryData writes it for each citywide-customer row, and
	 * a list tap resets it from the tapped row before the dialog opens.
	 */
	private String custManagerNbr;
	private String[] latnNames, areaCodes;
	/**
	 * Area sent with knowledge searches; queryKnowledge replaces an empty value with "0" and
	 * stores that back.
	 */
	private String areaCode;
	/**
	 * Entry mode from the Intent: 1 presets BSS search, 2 presets billing, and 0 (the default)
	 * opens the search-type popup shortly after start.
	 */
	private int stype = 0;
	private MyPagerAdapter myAdapter;
	private EditText mEditText;
	
	/**
	 * Default kept until getServiceNbr replaces it with the first servicenbr value the server
	 * returns.
	 */
	private String serviceNbr = "118316";
	/**
	 * handler only opens the picker for MyThread; mHandler receives every search result and error
	 * code from the query threads.
	 */
	private Handler handler, mHandler;
	
	/**
	 * Bill detail rows of the first billing result, shown by SearchOweAdapter in message 0.
	 */
	private List<JSONObject> listData = null;

	/**
	 * Runs on the main thread with codes from QKnowledgeUrl: 1 loads knowledgeUrl into the query
	 * page, 2 into the classify page, 5 shows a data error; any other code does nothing.
	 */
	private Handler knowledgeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				knowledgeContent.loadUrl(knowledgeUrl);
				break;
			case 2:
				knowledgeClassContent.loadUrl(knowledgeUrl);
				break;
			case 5:
				Toast.makeText(SearchActivity.this, "数据错误！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		stype = getIntent().getIntExtra("stype", 0);

		initMenu(this, 1);

		// Starts the login screen when not logged in, yet still goes on to build this screen
		// underneath it.
		if (!isLogin()) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
		}

		initDisplayMetrics();
		// initKnowledge already starts a knowledge URL request; knowledgeHandler is a field
		// initializer, so it exists before that thread can post.
		initKnowledge();
		
		AbsoluteLayout4 = (RelativeLayout) findViewById(R.id.AbsoluteLayout4);
		AbsoluteLayout5 = (LinearLayout) findViewById(R.id.AbsoluteLayout5);

		BottomPart = (LinearLayout) findViewById(R.id.BottomPart);  // 用户信息底部图片
		search_owe_listview1 = (ListView) findViewById(R.id.search_owe_listview1);
		partname1 = (TextView) findViewById(R.id.Part1Name);
		partname2 = (TextView) findViewById(R.id.Part2Name);
		partvalue1 = (TextView) findViewById(R.id.Part1Value);
		partvalue2 = (TextView) findViewById(R.id.Part2Value);
		partvalue3 = (TextView) findViewById(R.id.Part3Value);
		partvalue4 = (TextView) findViewById(R.id.Part4Value);
		zhye = (TextView) findViewById(R.id.zhye);
		cbjje = (TextView) findViewById(R.id.cbjje);
		zhzye = (TextView) findViewById(R.id.zhzye);

		// The billing panels start hidden; only message 0 shows them.
		AbsoluteLayout5.setVisibility(View.GONE);
		BottomPart.setVisibility(View.GONE);

		select_linearlayout = (LinearLayout) findViewById(R.id.select_linearlayout);
		search_button1 = (ImageView) findViewById(R.id.search_button1);

		absoluteLayout3 = (LinearLayout) findViewById(R.id.AbsoluteLayout3);

		absoluteLayout1 = (RelativeLayout) findViewById(R.id.AbsoluteLayout1);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		absoluteLayout1
				.setBackgroundResource(R.drawable.bg_);
		linear_zhqf = (LinearLayout) findViewById(R.id.linear_zhqf);
		linear_zhye = (LinearLayout) findViewById(R.id.linear_zhye);
		txt_yhqf = (TextView) findViewById(R.id.txt_yhqf);
		txt_yhye = (TextView) findViewById(R.id.txt_yhye);
		img_yhqf = (ImageView) findViewById(R.id.img_yhqf);
		img_yhye = (ImageView) findViewById(R.id.img_yhye);
		linear_yhqf = (LinearLayout) findViewById(R.id.linear_yhqf);
		linear_yhye = (LinearLayout) findViewById(R.id.linear_yhye);
		// The two tabs under the billing panel are exclusive: tapping one presses its own
		// background, icon and text, shows its section, and resets the other tab and section.
		linear_yhqf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				linear_yhqf.setBackgroundResource(R.drawable.tab_btn_pressed2);
				img_yhqf.setImageResource(R.drawable.search_select_own_w);
				txt_yhqf.setTextColor(Color.parseColor("#ffffff"));
				linear_yhye.setBackgroundResource(R.drawable.tab_btn_normal2);
				img_yhye.setImageResource(R.drawable.yue2);
				txt_yhye.setTextColor(Color.parseColor("#333333"));
				linear_zhqf.setVisibility(View.VISIBLE);
				linear_zhye.setVisibility(View.GONE);
			}
		});
		linear_yhye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				linear_yhqf.setBackgroundResource(R.drawable.tab_btn_normal2);
				img_yhqf.setImageResource(R.drawable.search_select_own_b);
				txt_yhqf.setTextColor(Color.parseColor("#333333"));
				linear_yhye.setBackgroundResource(R.drawable.tab_btn_pressed2);
				img_yhye.setImageResource(R.drawable.yue1);
				txt_yhye.setTextColor(Color.parseColor("#ffffff"));
				linear_zhqf.setVisibility(View.GONE);
				linear_zhye.setVisibility(View.VISIBLE);
			}
		});

		// 搜索结果界面
		LinearLayout layout = (LinearLayout) findViewById(R.id.search_linearlayout);
		mEditText = (EditText) findViewById(R.id.s_edit);
		lv = (ListView) findViewById(R.id.search_listview);
		lv.setCacheColorHint(Color.TRANSPARENT);

		// An empty selectedStr falls back to the BSS label; a stype of 1 or 2 then overrides it
		// with the BSS or billing label and icon.
		selectedStr = StringUtil.isEmpty(selectedStr) ? "BSS查询(用户号码)" : selectedStr;
		if (stype == 1) {
			search_button1.setImageResource(R.drawable.search_select_12);
			selectedStr = "BSS查询(用户号码)";
		} else if (stype == 2) {
			search_button1.setImageResource(R.drawable.jifei_3);
			selectedStr = "计费查询(用户号码)";
		}
		mEditText.setHint(selectedStr);

		 imgwhich = getIntent().getIntExtra("imgwhich", -1);
		 paramValue = getIntent().getStringExtra("paramValue");
		 typeWhich = getIntent().getIntExtra("typeWhich", -1);
		// Preset search from the Intent: an empty paramValue only becomes the hint, otherwise it
		// fills the box; either way selectedStr takes the label, and onQueryData runs at the end
		// of onCreate even when paramValue is empty.
		if (imgwhich != -1) {
			if (StringUtil.isEmpty(paramValue)) {
				mEditText.setHint(search_select[imgwhich]);
			} else {
				mEditText.setText(paramValue);
			}
			selectedStr = search_select[imgwhich];
			pageNum = 1;
		}

		ImageView mImageView = (ImageView) findViewById(R.id.s_imageView);

		// Closes any open picker, then runs the chosen search from page 1; empty input only shows
		// a toast and leaves the current results as they are.
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				
				LogUtil.e("查询按钮点击", "查询按钮点击---" + v );
				paramValue = mEditText.getText().toString();
				if (StringUtil.isEmpty(paramValue)) {
					Toast.makeText(SearchActivity.this, "请输入查询条件",
							Toast.LENGTH_SHORT).show();
				} else {
					pageNum = 1;
					onQueryData();
				}

			}
		});
		
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);  // 搜索
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);      // 返回首页
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);      // 显示菜单
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);      // 更多

		list = new ArrayList<Map<String, Object>>();
		// getifComputer "0" gives a two-item grid whose positions the picker maps to search_select
		// indexes 2 and 0; any other value gives nine items in search_select order, so a grid
		// position is the index itself. Adding or moving an item here means changing search_select
		// and ImageResources the same way.
		if (getifComputer().equals("0")) {
			Map<String, Object> maps1 = new HashMap<String, Object>();
			maps1.put("title", "搜索客户");
			maps1.put("img", R.drawable.search_select_01);
			list.add(maps1);
			Map<String, Object> maps2 = new HashMap<String, Object>();
			maps2.put("title", "搜索用户");
			maps2.put("img", R.drawable.search_select_02);
			list.add(maps2);
		} else {

			Map<String, Object> map1 = new HashMap<String, Object>();
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "BSS查询");
			map2.put("img", R.drawable.search_select_02);
			list.add(map2);
			Map<String, Object> map9 = new HashMap<String, Object>();
			map9.put("title", "计费查询");
			map9.put("img", R.drawable.jifei_1);
			list.add(map9);

			map1.put("title", "搜索客户");
			map1.put("img", R.drawable.search_select_01);
			list.add(map1);
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("title", "搜索全市客户");
			map3.put("img", R.drawable.search_select_03);
			list.add(map3);
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("title", "搜索网格");
			map4.put("img", R.drawable.search_select_04);
			list.add(map4);

			Map<String, Object> map6 = new HashMap<String, Object>();
			map6.put("title", "搜索日志");
			map6.put("img", R.drawable.search_select_05);
			list.add(map6);

			Map<String, Object> map7 = new HashMap<String, Object>();
			map7.put("title", "搜索工单");
			map7.put("img", R.drawable.search_select_06);
			list.add(map7);

			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("title", "搜索信息");
			map5.put("img", R.drawable.search_select_08);
			list.add(map5);
			
			Map<String, Object> map8 = new HashMap<String, Object>();
			map8.put("title", "搜索知识库");
			map8.put("img", R.drawable.search_select_07);
			list.add(map8);
		}

		SimpleAdapter adpter = new SimpleAdapter(this, list,
				R.layout.search_layout, new String[] { "title", "img" },
				new int[] { R.id.search_tv, R.id.search_iv });
		// A fling counts only when its horizontal travel exceeds one third of the display width;
		// on a 1080-pixel-wide display the finger must move more than 360 pixels.
		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						int displayWidth = 0;
						displayWidth = SearchActivity.this.getWindowManager()
								.getDefaultDisplay().getWidth();
						// 从左向右滑动
						if (e2.getX() - e1.getX() > displayWidth / 3) {
							// A rightward fling leaves this screen: area type "27" goes to
							// M_MainMenuActivity, a manager login to HomeManagerActivity and
							// anyone else to BranchMainActivity.
							if ("27".equals(getAreaTypeID())) {
								Intent intent = new Intent(SearchActivity.this,
										M_MainMenuActivity.class);
								startActivity(intent);
								finish();
							} else {
								if (isLoginManager()) {// 判断是否是经理，进入经理页面
									Intent mIntent = new Intent(
											SearchActivity.this,
											HomeManagerActivity.class);
									startActivity(mIntent);
									finish();
								} else {
									Intent intent = new Intent(
											SearchActivity.this,
											BranchMainActivity.class);
									startActivity(intent);
									finish();
								}
							}

							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							finish();
						}

						// 从右向左滑动
						if (e1.getX() - e2.getX() > displayWidth / 3) {
							// A leftward fling opens MainMenuActivity without finishing, so this
							// screen stays on the back stack.
							Intent mIntent = new Intent(SearchActivity.this,
									MainMenuActivity.class);
							startActivity(mIntent);

							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out); // 画面切换效果
						}
						// One fling can pass at most one of the two checks, since they need
						// opposite signs of the same distance.
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		if (imgwhich == 6) {
			absoluteLayout3.setVisibility(View.VISIBLE);
		} else {
			absoluteLayout3.setVisibility(View.GONE);
		}
		// The result layout and the list both forward touches to onTouch, so flings work over
		// either.
		layout.setOnTouchListener(this);
		layout.setLongClickable(true);

		lv.setOnTouchListener(this);
		lv.setLongClickable(true);

		// Opens the picker only when no popup is showing, so repeated taps on the box do not stack
		// popups.
		select_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getWidth_Height only registers a pre-draw listener, so width read just below
				// still holds its earlier value (the display width on the first tap) until the
				// next draw.
				getWidth_Height(select_linearlayout);
				int y = select_linearlayout.getBottom() * 3 / 2;
				int x = select_linearlayout.getLeft() + width / 2;
				if (popupWindow == null || !popupWindow.isShowing())
					initPopWindow(x, y);
			}
		});

		// Without a stype preset, MyThread taps the picker box after 500 ms so a search type is
		// asked for; the thread reads handler only after its sleep, and handler is assigned right
		// below.
		if (stype == 0) {
			Thread th = new MyThread();
			th.start();
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					select_linearlayout.performClick();
					break;
				}
			}
		};

		// Single consumer of query results: 0 billing, 1 list search, 2 no data for listName, 3
		// knowledge, 4 balance, 5 no balance data, 8 keyword error. Every message first dismisses
		// the progress dialog, including codes that have no case.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				cancelLoadProgressDialog();
				// queryData and queryKnowledge send a page's rows with its page number: page 1
				// starts a new list, later pages append to the list the adapter already holds.
				if (msg.obj != null) {
					List<Map<String, Object>> rows = (List<Map<String, Object>>) msg.obj;
					if (msg.what == 3 && msg.arg1 == 1) {
						list_Knowledge = rows;
					} else if (msg.what == 3) {
						list_Knowledge.addAll(rows);
					} else if (msg.arg1 == 1) {
						list_Info = rows;
					} else {
						list_Info.addAll(rows);
					}
				}
				// Error codes arrive with obj null, so the lists keep their previous rows.
				switch (msg.what) {
				case 0:
					LogUtil.e("case 0", "-------------");
					lv.setVisibility(View.GONE);
					AbsoluteLayout4.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.VISIBLE); // 余额查询
					BottomPart.setVisibility(View.VISIBLE);
					absoluteLayout3.setVisibility(View.GONE);
					// Billing shows only the first returned row; its paramValue8 carries the bill
					// detail list built in queryData.
					Map<String, Object> map = list_Info.get(0); 
					
					listData = (List<JSONObject>) map.get("paramValue8");
					LogUtil.d("case 0", "-----listData--------"+listData.size());
					// INVISIBLE rather than GONE keeps the list's space in the layout when there
					// are no bill lines.
					if(listData.size() != 0)
					{
						linear_list.setVisibility(View.VISIBLE);
					}else{
						linear_list.setVisibility(View.INVISIBLE);
					}
					
					partname1.setText("  用户名称");  //实时计费
					partname2.setText("  用户地址");
					partvalue1.setText(map.get("paramValue0").toString());
					partvalue2.setText(map.get("paramValue1").toString());
					partvalue3.setText(map.get("paramValue2").toString());
					partvalue4.setText(map.get("paramValue3").toString());
					// Later pages only pass the new page number to the existing adapter; page 1
					// builds a new adapter over listData.
					if (pageNum != 1) {
						searchOweAdapter.setPageNum(pageNum);
						searchOweAdapter.notifyDataSetChanged();
					} else {
						searchOweAdapter = new SearchOweAdapter(
								SearchActivity.this, listData, pageNum, 1);
						LogUtil.e("case 0", "-----searchOweAdapter--------");
						search_owe_listview1.setAdapter(searchOweAdapter);
						search_owe_listview1.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					lv.setVisibility(View.VISIBLE);
					AbsoluteLayout4.setVisibility(View.VISIBLE); // 用户信息
					AbsoluteLayout5.setVisibility(View.GONE); // 余额查询
					BottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					// Adapter choice follows searchName: log and info share CommonListAdapter4,
					// serv uses CommonListAdapter7, and the rest CommonListAdapter3; the click
					// handler below repeats the same split, so both must change together.
					if ("log".equals(searchName) || "info".equals(searchName)) {
						if (pageNum != 1) {
							simpleAdapter4.setPageNum(pageNum);
							simpleAdapter4.notifyDataSetChanged();
						} else {
							simpleAdapter4 = new CommonListAdapter4(
									SearchActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter4);
						}
					} else if ("serv".equals(searchName)) {
						if (pageNum != 1) {
							simpleAdapter7.setPageNum(pageNum);
							simpleAdapter7.notifyDataSetChanged();
						} else {
							simpleAdapter7 = new CommonListAdapter7(
									SearchActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter7);
						}
					} else {
						if (pageNum != 1) {
							simpleAdapter3.setPageNum(pageNum);
							simpleAdapter3.notifyDataSetChanged();
						} else {
							simpleAdapter3 = new CommonListAdapter3(
									SearchActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter3);
						}
					}

					// The listener is set again for every page, and each branch reads list_Info
					// and pageNum at the moment of the tap.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击那此内容跳转到详情
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							// A position equal to the row count is the row just after the last
							// result; tapping it fetches the next page, which mHandler appends.
							// With 20 rows, position 20 requests page pageNum + 1.
							if (position == list_Info.size()) {
								showLoadProgressDialog();
								pageNum++;
								queryData(pageNum);
							} else {
								// Marks the tapped row in the matching adapter, then opens the
								// detail screen for searchName; most screens get paramValue0 as
								// the id plus the judge, paramValue and imgwhich extras.
								if ("log".equals(searchName)
										|| "info".equals(searchName)) {

									simpleAdapter4.setSelectItem(position);
									simpleAdapter4.notifyDataSetChanged();
								} else if ("serv".equals(searchName)) {
									simpleAdapter7.setSelectItem(position);
									simpleAdapter7.notifyDataSetChanged();
								} else {
									simpleAdapter3.setSelectItem(position);
									simpleAdapter3.notifyDataSetChanged();
								}
								Intent mIntent;
								if ("cust".equals(searchName)) {
									mIntent = new Intent(SearchActivity.this,
											CustMenuActivity.class);
									mIntent.putExtra("custId",
											list_Info.get(position)
													.get("paramValue0")
													.toString());

									mIntent.putExtra("judge", "search");
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", 0);
									SearchActivity.this.startActivity(mIntent);

								} else if ("serv".equals(searchName)) {

									 mIntent = new Intent(SearchActivity.this,ServMsgMainActivity.class);
									 mIntent.putExtra("servId", list_Info.get(position).get("paramValue0").toString());
									 mIntent.putExtra("judge", "search");
									 mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									SearchActivity.this.startActivity(mIntent);
								} else if ("grid".equals(searchName)) {
									 mIntent = new Intent(SearchActivity.this,GridMsgMainActivity.class);
									 // Values from queryData begin with two spaces, so trim()
									 // yields the bare id here.
									 mIntent.putExtra("gridId", list_Info.get(position).get("paramValue0").toString().trim());
									 mIntent.putExtra("judge", "search");
									 mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									SearchActivity.this.startActivity(mIntent);

								} else if ("log".equals(searchName)) {
									 Intent mIntent2 = new Intent(SearchActivity.this, WorkLogInfoActivity.class);//查询进入日志详情
							            mIntent2.putExtra("serialId", list_Info.get(position).get("paramValue0").toString());
							            SearchActivity.this.startActivity(mIntent2);
								} else if ("work".equals(searchName)) {
									mIntent = new Intent(SearchActivity.this,
											MyWorkViewActivity.class);
									mIntent.putExtra("workId", list_Info
											.get(position).get("paramValue0")
											.toString().trim());
									mIntent.putExtra("judge", "search");
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									SearchActivity.this.startActivity(mIntent);
								} else if ("info".equals(searchName)) {

									mIntent = new Intent(SearchActivity.this,
											InforViewActivity.class);
									mIntent.putExtra("infoId", list_Info
											.get(position).get("paramValue0")
											.toString().trim());
									mIntent.putExtra("judge", "search");
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									SearchActivity.this.startActivity(mIntent);
								} else if ("allCust".equals(searchName)) {
									// For citywide customers the tapped row's own number feeds a
									// dial or SMS choice; item 0 dials, item 1 messages, and a
									// null number shows a toast instead.
									custManagerNbr = (String) list_Info.get(position).get("custManagerNbr");
									new AlertDialog.Builder(SearchActivity.this)
											.setTitle("请选择")
											// 设置对话框标题
											.setItems(
													items,
													new DialogInterface.OnClickListener() {// 设置列表显示，注意设置了列表显示就不要设置setMessage了，否则列表不起作用。
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) { // which是点击选项的索引
															switch (which) { // 判断选择的是哪一项
															case 0:
																if(custManagerNbr!= null){
																	// ACTION_DIAL only fills the dialer with the number;
																	// the call is still placed by the user.
																	Uri uri = Uri
																			.parse("tel:"
																					+ custManagerNbr);
																	Intent mIntent = new Intent(
																			Intent.ACTION_DIAL,
																			uri);
																	SearchActivity.this
																			.startActivity(mIntent);
																}else{
																	Toast.makeText(
																			SearchActivity.this,
																			"联系方式为空",
																			Toast.LENGTH_SHORT)
																			.show();
																}
																break;
															case 1:
																if(custManagerNbr!= null){
																	// ACTION_SENDTO with an sms: URI opens a messaging
																	// app addressed to the number.
																	Uri uri = Uri
																			.parse("sms:"
																					+ custManagerNbr);
																	Intent intent = new Intent(
																			Intent.ACTION_SENDTO,
																			uri);
																	SearchActivity.this
																			.startActivity(intent);
																}else{
																	Toast.makeText(
																			SearchActivity.this,
																			"联系方式为空",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															
																break;
															}
														}
													}).show();
								}
							}
						}
					});

					break;
				case 2:
					// No rows or a failed request: the result list and billing panels are hidden
					// and the toast names listName from the last onQueryData.
					lv.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.GONE);
					BottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					Toast.makeText(SearchActivity.this,
							"未查到相关" + listName + "数据", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					lv.setVisibility(View.VISIBLE);
					AbsoluteLayout5.setVisibility(View.GONE);
					BottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					// Same paging rule as the list search: page 1 builds a new CommonListAdapter2
					// over list_Knowledge, later pages update the page number.
					if (pageNum != 1) {
						simpleAdapter2.setPageNum(pageNum);
						simpleAdapter2.notifyDataSetChanged();
					} else {
						simpleAdapter2 = new CommonListAdapter2(
								SearchActivity.this, list_Knowledge, pageNum);
						lv.setAdapter(simpleAdapter2);
					}

					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							// Same load-more rule as the list search, but the next page queries
							// with the box's current text, which may differ from the text that
							// produced page 1.
							if (position == list_Knowledge.size()) {
								showLoadProgressDialog();
								pageNum++;
								String key = mEditText.getText().toString();
								key = key == null ? "" : key;
								queryKnowledge(key, pageNum);
							} else {
								simpleAdapter2.setSelectItem(position);
								simpleAdapter2.notifyDataSetChanged();
								Intent mIntent = new Intent(SearchActivity.this,
										KnowledgeTerminalDetailActivity.class); // 查阅知识库
								// paramValue3 is the document id and paramValue4 its
								// markup-stripped content, as built in queryKnowledge; typeWhich
								// is always 1 here.
								mIntent.putExtra("Id", list_Knowledge.get(position)
										.get("paramValue3").toString());
								mIntent.putExtra("content", list_Knowledge.get(
										position).get("paramValue4").toString());
								mIntent.putExtra("paramValue", mEditText.getText()
										.toString());
								mIntent.putExtra("imgwhich", imgwhich);
								mIntent.putExtra("typeWhich", 1);
								SearchActivity.this.startActivity(mIntent);
							}
						}
					});

					break;
				case 4: // 余额查询

					// Reads the single row queryYeData placed in listinfo; each text already
					// carries its spacing and currency suffix.
					zhye.setText(listinfo.get(0).get("paramValue1").toString());
					cbjje.setText(listinfo.get(0).get("paramValue2").toString());
					zhzye.setText(listinfo.get(0).get("paramValue3").toString());
					break;
				case 5:
					Toast.makeText(SearchActivity.this, "未查到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				// Knowledge search returned no documents past the first element, or failed.
				case 8:
					lv.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.GONE);
					BottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					Toast.makeText(SearchActivity.this,
							"关键字错误，未取到相关数据", Toast.LENGTH_SHORT).show();
					break;

				}
			}
		};
		// The platform number's query and the preset search start once mHandler is set: their
		// threads report to it.
		getServiceNbr();
		if (imgwhich != -1) {
			onQueryData();
		}
	}

	/**
	 * Builds the two-page knowledge pager: each page is an inflated layout holding a WebView with
	 * JavaScript on, v1 and v2 act as tabs through onClick, and the first page's URL is requested
	 * at once.
	 */
	private void initKnowledge() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		layout1 = mInflater.inflate(R.layout.query_knowledge, null);
		layout2 = mInflater.inflate(R.layout.knowledge_classify, null);

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);

		knowledgeContent = (WebView) layout1.findViewById(R.id.knowledgeContent);
		knowledgeClassContent = (WebView) layout2
				.findViewById(R.id.knowledgeClassContent);
		knowledgeContent.getSettings().setJavaScriptEnabled(true);
		knowledgeClassContent.getSettings().setJavaScriptEnabled(true);
		v1 = (LinearLayout) findViewById(R.id.v1);
		v2 = (LinearLayout) findViewById(R.id.v2);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		pageViews.add(layout1);
		pageViews.add(layout2);

		myAdapter = new MyPagerAdapter();
		viewpager.setAdapter(myAdapter);
		viewpager.setCurrentItem(0);

		QKnowledgeUrl("SEARCH");
	}
	
	/**
	 * Fetches the service number on a background thread and leaves serviceNbr unchanged when the
	 * array is empty; on any error it posts code 7, which mHandler only uses to dismiss the
	 * progress dialog.
	 */
	public void getServiceNbr() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					String url = "IMCss?sqlName=getServiceNbr";
					String body = getBody(url);
					JSONArray nbrArr = new JSONArray(body);
					if (nbrArr.length() > 0) {
						JSONObject nbrObj = nbrArr.getJSONObject(0);
						serviceNbr = nbrObj.optString("servicenbr");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v1:
			v1.setBackgroundResource(R.drawable.p_select_01);
			v2.setBackgroundResource(R.drawable.p_select_12);
			tv_1.setTextColor(Color.WHITE);
			tv_2.setTextColor(Color.BLACK);
			viewpager.setCurrentItem(0);
			break;

		case R.id.v2:
			v1.setBackgroundResource(R.drawable.p_select_11);
			v2.setBackgroundResource(R.drawable.p_select_02);
			tv_1.setTextColor(Color.BLACK);
			tv_2.setTextColor(Color.WHITE);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server for a knowledge page URL of the given type with the staff, latn and
	 * relaMobile values. Only a first element whose Message is "success" yields a URL: CLASSIFY
	 * maps to code 2 and any other type to 1; an empty array, another message or any exception
	 * gives 5.
	 */
	private void QKnowledgeUrl(final String type) {
		new Thread() {
			public void run() {
				super.run();
				int what = 0;
				try {
					String url = "JSONSearch?QType=QKnowledgeUrl&type=" + type
							+ "&staffId=" + getManagerId()
							+ "&latnId=" + getLatnId() + "&phoneNum="
							+ getSharedPString("relaMobile");
					String body = getBody(url);
					Log.d("xxxx", body);
					JSONArray array = new JSONArray(body);

					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						if (obj != null) {
							if ("success".equals(obj.getString("Message"))) {
								knowledgeUrl = obj.getString("Url");
								if ("CLASSIFY".equals(type)) {
									what = 2;
								} else {
									what = 1;
								}
							} else {
								what = 5;
							}
						} else {
							what = 5;
						}
					} else {
						what = 5;
					}
				} catch (Exception e) {
					e.printStackTrace();
					what = 5;
				} finally {
					Message msg = new Message();
					msg.what = what;
					knowledgeHandler.sendMessage(msg);
				}

			}

		}.start();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Label of the chosen search type, set from stype, the Intent or the picker and matched by
	 * exact text in onQueryData.
	 */
	private String selectedStr;

	/**
	 * Runs the chosen search from the current pageNum. The keyword label goes to queryKnowledge
	 * and needs non-empty input; every other label sets searchName and listName and calls
	 * queryData, and a label that matches none keeps the previous searchName.
	 */
	private void onQueryData() {
		if ("请输入（关键字）".equals(selectedStr)) {
			pageNum = 1;
			if (StringUtil.isEmpty(paramValue)) {
				Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT)
						.show();
			} else {
				showLoadProgressDialog();

				queryKnowledge(paramValue, pageNum);
			}
		} else {
			showLoadProgressDialog();
			if ("搜索客户(客户名称)".equals(selectedStr)) {
				searchName = "cust";
				listName = "客户信息";
			}

			else if ("搜索全市客户(客户号码)".equals(selectedStr)) {
				searchName = "allCust";
				listName = "全市客户信息";
			}

			else if ("BSS查询(用户号码)".equals(selectedStr)) {
				searchName = "serv";
				listName = "用户信息";
			} else if ("搜索网格(网格名称)".equals(selectedStr)) {
				searchName = "grid";
				listName = "网格信息";
			} else if ("搜索信息(信息标题)".equals(selectedStr)) {
				searchName = "info";
				listName = "竞争信息";
			} else if ("搜索日志(用户号码)".equals(selectedStr)) {
				searchName = "log";
				listName = "日志信息";
			}

			else if ("搜索工单(工单标题)".equals(selectedStr)) {
				searchName = "work";
				listName = "工单信息";
			} else if("计费查询(用户号码)".equals(selectedStr))
			{
				searchName = "billing";
				listName = "实时计费";
				queryYeData(1);
			} else if("余额查询(用户号码)".equals(selectedStr))
			{
				searchName = "balance";
				listName = "余额查询";
			}
			queryData(pageNum);
		}
	}
	/**
	 * Fetches the balance for paramValue on a background thread and posts 4 with one row added to
	 * listinfo, or 5 when the array is empty or anything fails; page 1 starts a new listinfo,
	 * other pages add to it.
	 */
	public void queryYeData(final int pageNum)
	{
		new Thread(){
			public void run(){
				super.run(); 
				try {
					listinfo = pageNum== 1 ? (new ArrayList<Map<String, Object>>())
							: listinfo;
					String jsonUrl = "JSONData?queryType=Q_B_FEE&sType=ios&accNbr=" + paramValue + "&latnId=" + getLatnId();
					String body =getBody(jsonUrl);
					JSONArray array =new JSONArray(body);
					
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						Map<String, Object> item = new HashMap<String, Object>();
						// Each text is the value framed by two leading spaces and the currency
						// suffix; org.json's optString yields an empty string for a missing key.
						String paramValue1 = "  " + obj.optString("BALANCE") + " 元";
						String paramValue2 = "  " + obj.optString("RETURNED_BALANCE") + " 元";
						String paramValue3 = "  " + obj.optString("GROUP_BALANCE") + " 元";
						
						if (!StringUtil.isNotNullOrEmpty(paramValue1))
							paramValue1 = "";
						item.put("paramValue1", paramValue1);
						if (!StringUtil.isNotNullOrEmpty(paramValue2))
							paramValue2 = "";
						item.put("paramValue2", paramValue2);
						if (!StringUtil.isNotNullOrEmpty(paramValue3))
							paramValue3 = "";
						item.put("paramValue3", paramValue3);
						listinfo.add(item);
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				}  catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
			
		}.start();
	}

	/**
	 * Waits 500 ms, then posts code 1 to handler, which performs a click on the picker box; an
	 * interrupt during the wait skips the click.
	 */
	public class MyThread extends Thread {

		public void run() {
			try {
				Thread.sleep(500);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches one page for searchName on a background thread, maps each JSON row to display
	 * strings keyed paramValue0 to paramValue8, and posts them with arg1 set to the page. Code 0
	 * is billing, 4 balance and 1 any other search; an empty array or any exception gives 2.
	 */
	public void queryData(final int pageNum) {
		LogUtil.e("查询接口", "查询接口--queryData-----pageNum" + pageNum);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String QType = "";
					String pararmName = "";
					// allCust sends an empty managerId, and serv switches to the JSONHomePage
					// servlet with QAccNbr as its parameter.
					String managerId = getManagerId();
					String servletName = "JSONSearch";
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

					if ("cust".equals(searchName)) {
						QType = "QCustMsg";
						pararmName = "custName";
					} else if ("allCust".equals(searchName)) {
						QType = "QAllCustMsg";
						pararmName = "accNbr";
						managerId = "";
					} else if ("serv".equals(searchName)) {
						QType = "queryServMsgByArea";
						servletName = "JSONHomePage";
						pararmName = "QAccNbr";
					} else if ("grid".equals(searchName)) {
						QType = "QGridMsg";
						pararmName = "QGridName";
					} else if ("work".equals(searchName)) {
						QType = "QWorkMsg";
						pararmName = "QWorkTitle";
					} else if ("info".equals(searchName)) {
						QType = "QInfoMsg";
						pararmName = "QInfoName";
					} else if ("log".equals(searchName)) {
						QType = "QLogMsg";
						pararmName = "QAccNbr";
					} 
					// paramValue is normalized to an empty string and encoded with toStringJCE
					// before it joins the generic URL.
					paramValue = (StringUtil.isNullOrEmpty(paramValue)) ? ""
							: paramValue;
					String jsonUrl = servletName + "?QType=" + QType
							+ "&latnId=" + getLatnId() + "&pageNum=" + pageNum
							+ "&managerId=" + managerId + "&" + pararmName
							+ "=" + toStringJCE(paramValue) + "&areaId="
							+ getAreaID();
					// Billing and balance replace the whole URL and send paramValue without
					// toStringJCE.
					if("billing".equals(searchName))
					{
						jsonUrl ="JSONOperHomePage?sType=ios&QType=queryUserDeptDetail&accNbr=" + paramValue + "&latnId=" + getLatnId();
						LogUtil.e("实时欠费","jsonUrl==="+jsonUrl);
					}
					if("balance".equals(searchName))
					{
						jsonUrl = "JSONData?queryType=Q_B_FEE&sType=ios&accNbr=" + paramValue + "&latnId=" + getLatnId();
						LogUtil.e("余额查询","jsonUrl==="+jsonUrl);
					}
					String body = getBody(jsonUrl);
					JSONArray array = new JSONArray(body);

					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();

							List<JSONObject> billList = new ArrayList<JSONObject>();
							String paramValue0 = "";
							String paramValue1 = "";
							String paramValue2 = "";
							String paramValue3 = "";
							String paramValue4 = "";
							String paramValue5 = "";
							String paramValue6 = "";
							String paramValue7 = "";
							// The row's managerID decides masking: only when it equals the current
							// managerId are name and address shown in full; otherwise
							// desensitization keeps just the first and last characters.
							String selectMId = obj.optString("managerID");
							if("billing".equals(searchName))
							{
								LogUtil.e("实时欠费","数据封装---");
								if(StringUtil.isNotEmpty(selectMId) && selectMId.equals(managerId))
								{
									paramValue0 =  "  "+obj.getString("serv_name");
									paramValue1 =  "  "+obj.getString("serv_addr");
								}else{
									String serv_name = obj.getString("serv_name");
									// An empty name is kept as it is; a non-empty one is trimmed
									// and masked.
									if(StringUtil.isEmpty(serv_name))
									{
										paramValue0 =  "  "+serv_name;
									}else{
									
										paramValue0 =  "  "+desensitization(serv_name.trim());
									
									}
									String serv_addr = obj.getString("serv_addr");
									if(StringUtil.isEmpty(serv_addr))
									{
										paramValue1 =  "  "+serv_addr;
									}else{
									
										paramValue1 =  "  "+desensitization(serv_addr);
									
									}
								}
								paramValue2 =  "  "+StringUtil.getJsonString(obj, "deptTotal", "0") + " 元";
								paramValue3 =  "  "+StringUtil.getJsonString(obj, "dueTotal", "0") + " 元";
									JSONArray arrayitem = new JSONArray();
									// A missing deptDetail array is replaced by an empty one, so
									// the loop runs zero times, paramValue8 is an empty list and
									// case 0 makes linear_list invisible.
									arrayitem = obj.optJSONArray("deptDetail");
									if(arrayitem==null){
										arrayitem=new JSONArray();
									}
									JSONObject objitem = new JSONObject();;
									for(int j=0;j<arrayitem.length();j++){
										LogUtil.e("实时欠费","数据封装---arrayitem----"+arrayitem.length());
										objitem = arrayitem.getJSONObject(j);
										billList.add(objitem);
										
									}
							}else if("balance".equals(searchName))
							{
								LogUtil.e("余额查询","数据封装---");
								paramValue1 =  "  "+obj.getString("BALANCE") + " 元";
								paramValue2 =  "  "+obj.getString("RETURNED_BALANCE") + " 元";
								paramValue3 =  "  "+obj.getString("GROUP_BALANCE") + " 元";
							}else if ("cust".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("custId");
								paramValue1 =  "  "+obj.getString("custName");
								paramValue2 =  "  "+obj.getString("custAddr");
								// getString throws when a key is missing, which abandons the whole
								// page and reaches the catch that posts code 2.
								String s = StringUtil.isNotNullOrEmpty(obj.getString("linkMan")) ? obj.getString("linkMan") : "";
								paramValue3 =  "  ["+obj.getString("custType") + "] - " + s;
							}

							else if ("allCust".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("custId");
								paramValue1 =  "  "+obj.getString("custName");
								paramValue2 =  "  "+obj.getString("custAddr");
								paramValue3 =  "  客户经理：" +obj.getString("managerName")
										+ " - "
										+ obj.getString("custManagerNbr");
								// Each citywide row also keeps its own number under custManagerNbr
								// for the contact dialog.
								custManagerNbr = obj.getString("custManagerNbr");
								item.put("custManagerNbr", custManagerNbr);
							} else if ("grid".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("gridId");
								paramValue1 =  "  "+obj.getString("gridName");
								paramValue2 =  "  "+obj.getString("gridTypeName");
								paramValue3 =  "  "+obj.getString("gridAddr");
							} else if ("serv".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("servId");
								// Same masking rule as billing: full name and address only for the
								// row's own manager, with an empty address left unmasked.
								if(StringUtil.isNotEmpty(selectMId) && selectMId.equals(managerId))
								{
									paramValue1 =   "用户名称：" + obj.optString("servName");
									paramValue6 =   "地址：  " + StringUtil.toNotNullString(obj.optString("servAddr"));
								}else{
									paramValue1 =   "用户名称：" + desensitization(obj.optString("servName").trim());
									String servAddr = obj.optString("servAddr");
									if(StringUtil.isEmpty(servAddr))
									{
										paramValue6 =   "地址：  " +StringUtil.toNotNullString(servAddr);
									}else{
									
										paramValue6 =   "地址：  " + desensitization(servAddr.trim());
									
									}
								}
								paramValue2 =   "电话号码： " + obj.optString("accNbr");
								paramValue3 =   "客户经理：  " + obj.optString("managerName");
								paramValue4 =   "竣工时间：  " + StringUtil.toNotNullString(obj.optString("effDateMsg"));
								paramValue5 =   "主销售品：  " + obj.optString("offerSpecNm");
							} else if ("work".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("workId");
								paramValue1 =  "  "+obj.getString("workTitle");
								paramValue2 =  "  "+obj.getString("createManager");
								paramValue3 =  "  "+obj.getString("createDate");
							} else if ("info".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("infoId");
								paramValue1 =  "  "+obj.getString("infoName");
								paramValue2 =  "  "+obj.getString("gridName");
								paramValue3 =  "  "+obj.getString("managerName");
								paramValue4 =  "  "+obj.getString("createDate");
							} else if ("log".equals(searchName)) {
								paramValue0 =  "  "+obj.getString("serialId");
								paramValue1 =  "  "+obj.getString("createdDate");
								paramValue2 = "  "+obj.getString("custName");
								// obj.get rather than getString, so non-string values are joined
								// in their text form.
								paramValue3 = "  "+obj.get("relaServName")
										+ "-" + obj.get("relaAccNbr");
								paramValue4 =  "  "+obj.getString("workDetail");
							}
							// Null or empty display values become "", so paramValue0 to
							// paramValue7 each hold a string for the adapters.
							if (!StringUtil.isNotNullOrEmpty(paramValue0))
								paramValue0 = "";
							item.put("paramValue0", paramValue0);
							if (!StringUtil.isNotNullOrEmpty(paramValue1))
								paramValue1 = "";
							item.put("paramValue1", paramValue1);
							if (!StringUtil.isNotNullOrEmpty(paramValue2))
								paramValue2 = "";
							item.put("paramValue2", paramValue2);
							if (!StringUtil.isNotNullOrEmpty(paramValue3))
								paramValue3 = "";
							item.put("paramValue3", paramValue3);
							if (!StringUtil.isNotNullOrEmpty(paramValue4))
								paramValue4 = "";
							item.put("paramValue4", paramValue4);
							if (!StringUtil.isNotNullOrEmpty(paramValue5))
								paramValue5 = "";
							item.put("paramValue5", paramValue5);
							item.put("paramValue6", StringUtil.isNotNullOrEmpty(paramValue6) ? paramValue6 : "");
							if (!StringUtil.isNotNullOrEmpty(paramValue6))
								paramValue7 = "";
							item.put("paramValue7", paramValue7);
							// paramValue8 is the bill detail list, empty for every search except
							// billing.
							item.put("paramValue8", billList);
							rows.add(item);
						}
						Message msg = new Message();
						msg.obj = rows;
						// arg1 carries the page so mHandler replaces the list on page 1 and
						// appends on later pages.
						msg.arg1 = pageNum;
						if("billing".equals(searchName))
						{
							msg.what = 0;
						}else if("balance".equals(searchName))
						{
							msg.what = 4;
						}
						else{
							msg.what = 1;
						}
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

			}

		}.start();

	}

	/**
	 * Searches the knowledge base for Key on a background thread, strips markup from titles and
	 * contents with Html.fromHtml, and posts the rows as code 3 with arg1 = pageNum; a reply with
	 * nothing past its first element, or any failure, posts 8.
	 */
	public void queryKnowledge(final String Key, final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// First row of the requested page: if JsonAConUtil.pageNums were 15, page 1
					// would start at 1 and page 3 at 31; the limit sent is always 15.
					int start = (pageNum - 1) * JsonAConUtil.pageNums + 1;
					int limit = 15;
					areaCode = StringUtil.isEmpty(areaCode) ? "0" : areaCode;
					String body = getBody("JSONSearch?QType=QKnowT&start="
							+ start + "&limit=" + limit + "&key="
							+ toStringJCE(Key) + "&area=" + areaCode);
					JSONArray array = new JSONArray(body);
					// Element 0 of the reply is skipped and documents start at index 1, so a reply
					// of one element counts as no data.
					if (array.length() > 1) {
						for (int i = 1; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							String title = (String) obj.get("DOCTITLE");
							// Html.fromHtml drops markup and decodes entities, so the list shows
							// plain text.
							title = Html.fromHtml(title).toString();
							item.put("paramValue1", title);
							item.put("paramValue2", "");
							item.put("paramValue3", obj.get("DOCID"));
							item.put("paramValue4",
									Html.fromHtml(obj.get("CONTENT").toString())
											.toString());
							item.put("paramValue5", obj.get("CRTIME"));
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 3;
						msg.obj = rows;
						msg.arg1 = pageNum;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 8;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 8;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 8;
					mHandler.sendMessage(msg);
				}

			}
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				View view = pageViews.get(arg0);
				if (arg0 == 0) {
					v1.setBackgroundResource(R.drawable.p_select_01);
					v2.setBackgroundResource(R.drawable.p_select_12);
					tv_1.setTextColor(Color.WHITE);
					tv_2.setTextColor(Color.BLACK);
					QKnowledgeUrl("SEARCH");
				} else {
					v2.setBackgroundResource(R.drawable.p_select_02);
					v1.setBackgroundResource(R.drawable.p_select_11);
					tv_2.setTextColor(Color.WHITE);
					tv_1.setTextColor(Color.BLACK);
					QKnowledgeUrl("CLASSIFY");
				}
			}

		});
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Builds a fresh popup each call, a grid over list, and shows it below the picker box.
	 * Focusable plus a background drawable let outside taps and Back close it; a pick updates
	 * imgwhich, selectedStr, the hint, icon and visible panels but starts no search.
	 */
	public void initPopWindow(int x, int y) {
		// 装入选择框
		LayoutInflater mLayoutInflater = (LayoutInflater) SearchActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindowLayout = mLayoutInflater.inflate(R.layout.popupwindow,
				null);
		GridView gridView = (GridView) popupWindowLayout
				.findViewById(R.id.gridview1);

		adapter = new SimpleAdapter(this, list,
				R.layout.popupwindow_gridview_item, new String[] { "title",
						"img" }, new int[] { R.id.search_tv, R.id.search_iv });

		gridView.setAdapter(adapter);
		popupWindow = new PopupWindow(popupWindowLayout,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置点击窗口外边窗口消失
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		showPopupWindow(select_linearlayout);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				LogUtil.e("搜索项目点击", "gridView.setOnItemClickListener-----onItemClick--position" + position);
				LogUtil.e("搜索项目点击", ""  + position);
				// 终端窗体(ifComputer "0")只有 搜索客户、搜索用户 两项
				imgwhich = getifComputer().equals("0") ? new int[] { 2, 0 }[position] : position;
				// imgwhich indexes search_select and ImageResources, so both need an entry for
				// every position the grid can return.
				mEditText.setHint(search_select[imgwhich]);
				selectedStr = search_select[imgwhich];
				LogUtil.e("搜索项目点击", "selectedStr-------" + selectedStr);
				search_button1.setImageResource(ImageResources[imgwhich]);  // 搜索选择图片
				lv.setVisibility(View.GONE);  // 搜索结果表
				// The keyword search shows the keyword area in place of the user-info panel; every
				// other type shows the user-info panel.
				if ("请输入（关键字）".equals(search_select[imgwhich])) {
					absoluteLayout3.setVisibility(View.VISIBLE);  // 常见关键字显示
					AbsoluteLayout4.setVisibility(View.GONE);     // 用户信息
					AbsoluteLayout5.setVisibility(View.GONE);     // 余额查询
					BottomPart.setVisibility(View.GONE);          // 用户信息底部图片
				} else {
					absoluteLayout3.setVisibility(View.GONE);
					AbsoluteLayout4.setVisibility(View.VISIBLE);
					AbsoluteLayout5.setVisibility(View.GONE);
					BottomPart.setVisibility(View.GONE);
				}

				// Clearing popupWindow lets the next tap on the box build a new popup.
				popupWindow.dismiss();
				popupWindow = null;

			}
		});

		// 返回键关闭选择框
		popupWindowLayout.setFocusableInTouchMode(true);
		popupWindowLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false leaves the key event to the default handling after the popup
				// closes.
				return false;
			}
		});

	}

	/**
	 * Registers a pre-draw listener that copies v's measured size into width and height on every
	 * later draw; it is never removed and returns true so drawing continues.
	 */
	private void getWidth_Height(View v) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				height = v.getMeasuredHeight();
				width = v.getMeasuredWidth();
				return true;
			}
		});
	}

	/**
	 * Shows the popup under select_linearlayout, 10 pixels lower, unless it is already showing.
	 */
	private void showPopupWindow(View view) {
		if (!popupWindow.isShowing())
			popupWindow.showAsDropDown(select_linearlayout, 0, 10);
	}

	/**
	 * Fills width and height with the display's pixel size before any view has been measured.
	 */
	private void initDisplayMetrics() {
		// 取得窗口属性
		DisplayMetrics dm;
		dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		System.out.println("屏幕宽高：" + width + "," + height);
	}

	/**
	 * Scales a coordinate from a 480-pixel-wide design to the current width, truncating: with
	 * width 1080, 240 becomes 540.
	 */
	public int getValues_x(int value_x) {
		int values_x = (int) (value_x / 480f * width);
		return values_x;

	}

	/**
	 * Same scaling for height against an 800-pixel design: with height 1920, 400 becomes 960.
	 */
	public int getValues_y(int value_y) {
		int values_y = (int) (value_y / 800f * height);
		return values_y;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					// 设置对话框标题
					.setMessage("确定退出吗？")
					// 设置显示的内容
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {// 添加确定按钮
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 确定按钮的响应事件
									cleanAllCache();
									ExitApplication.getInstance().exit(am); // 完全退出
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {// 添加返回按钮
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 响应事件
									dialog.cancel();
								}

							}).show();// 在按键响应事件中显示此对话框

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Loads area codes with getBody on the calling thread, saving each latnName to areaCode pair
	 * into settings and filling list, latnNames and areaCodes in the same order. Any failure is
	 * swallowed, so entries after the failing index stay null.
	 */
	private void getAreaCodeList(ArrayList list) {
		try {
			String body = getBody("JSONData?queryType=qKnowledgeAreaCode");
			JSONArray array = new JSONArray(body);
			latnNames = new String[array.length()];
			areaCodes = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				SharedPreferences.Editor editor = settings.edit();
				JSONObject obj = array.getJSONObject(i);
				editor.putString(obj.getString("latnName"),
						obj.getString("areaCode"));
				editor.commit();
				list.add(obj.getString("latnName"));
				latnNames[i] = obj.getString("latnName");
				areaCodes[i] = obj.getString("areaCode");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Serves the two prebuilt pages from pageViews: instantiateItem adds the stored view and
	 * returns it as its own key, isViewFromObject compares by identity, and destroyItem removes
	 * it; no state is saved.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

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
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	// 脱敏：只保留首尾字符
	private String desensitization(String name)
	{
		// Example: "abcdef" becomes "a*f", "ab" becomes "a*", a single character gets a star
		// appended, and an empty string comes back unchanged; a null name throws from length().
		String outString = "";
		int length = name.length();
		if(length == 0)
		{
			return name;
		}
		if(length > 2)
		{
			 outString = name.substring(0, 1)+"*"+name.substring(length-1);
		}else
		{
			 outString = name.substring(0, 1)+"*";
		}
		return outString;
		
	}
}
