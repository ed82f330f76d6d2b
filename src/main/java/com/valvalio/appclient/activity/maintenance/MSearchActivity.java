/*
 * Runs a multi-category search screen: the user picks a search type from a popup grid, types a
 * value, and worker threads fetch JSON through getBody and post result codes to mHandler on the UI
 * thread. mHandler stores the rows in list_Info or list_Knowledge, switches which panels are
 * visible, binds one list adapter per search type and opens a detail activity when a row is
 * tapped; the row just past the loaded ones fetches the next page. selectedStr decides searchName
 * in onQueryData, and searchName then drives both the request built by queryData and how mHandler
 * shows the reply, so both must be set before a query thread starts. A second panel holds a
 * ViewPager of two WebViews whose URLs come from QKnowledgeUrl through knowledgeHandler. onCreate
 * must assign mHandler before it starts getServiceNbr or a preset query, because their threads
 * post to it.
 */
package com.valvalio.appclient.activity.maintenance;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.InforViewActivity;
import com.valvalio.appclient.activity.archive.KnowledgeTerminalDetailActivity;
import com.valvalio.appclient.activity.archive.MyWorkViewActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.admin.LoginActivity;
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
 * Search screen built on JSONWadeActivity, whose getBody, getLatnId, getManagerId and similar
 * helpers supply server replies and user context; its own onClick handles only the two knowledge
 * tabs v1 and v2.
 */
public class MSearchActivity extends JSONWadeActivity implements
		OnMenuItemClickListener, OnClickListener {
	/**
	 * Receives every result code from queryData, queryYeData, queryKnowledge and getServiceNbr on
	 * the UI thread; it is created in onCreate, so no query may start before that point.
	 */
	private Handler mHandler;
	private EditText mEditText;
	private ListView lv;
	/**
	 * Search key chosen by onQueryData from selectedStr, one of cust, allCust, serv, grid, info,
	 * log, work, billing or balance; the worker threads read it to build the request, and mHandler
	 * reads it to pick the adapter and the detail activity.
	 */
	private String searchName="";
	/**
	 * Readable name of the current search, shown in the "no data" toast when code 2 arrives.
	 */
	private String listName="";
	/**
	 * Rows of the current non-knowledge search; every row map carries the keys paramValue0 to
	 * paramValue8 written by queryData, and the adapters created on page 1 keep a reference to
	 * this same list.
	 */
	private List<Map<String, Object>> list_Info;
	private SimpleAdapter adapter;
	/**
	 * Entries of the search-type popup grid; it always holds exactly two maps, and their positions
	 * are mapped to search_select indexes in the grid's click listener.
	 */
	private List<Map<String, Object>> list;
	private CommonListAdapter2 simpleAdapter2;// 用于绑定1层级的adapter
	private CommonListAdapter3 simpleAdapter3;// 用于绑定2层级的adapter
	private CommonListAdapter4 simpleAdapter4;// 用于绑定2层级的adapter
	private CommonListAdapter7 simpleAdapter7;// 用于绑定2层级的adapter
	private PopupWindow popupWindow;// popupwindow弹出框
	private LinearLayout select_linearlayout,absoluteLayout3,AbsoluteLayout5;
	private RelativeLayout absoluteLayout1,AbsoluteLayout4;
	private TextView cbjje,zhzye,zhye;//账户余额
	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more;// menu四个图片
	private LinearLayout bottomPart,linear_list, v1, v2;
	private ViewPager viewpager;
	private LayoutInflater mInflater;
	/**
	 * Starts as the screen size from initDisplayMetrics, and is overwritten with the selector's
	 * measured size once getWidth_Height's pre-draw listener runs; getValues_x and getValues_y
	 * scale against whichever value is current.
	 */
	private int width = 0;
	private int height = 0;
	private ImageView img_yhqf,img_yhye,search_button1;
	private LinearLayout linear_zhqf,linear_zhye,linear_yhqf,linear_yhye;
	private TextView txt_yhqf,txt_yhye;
	/**
	 * Value the query threads send to the server: it comes from the intent extra or the text box
	 * when the search button is tapped, and queryData turns null into an empty string.
	 */
	private String paramValue;
	/**
	 * Current 1-based page. A new search sets it back to 1 before onQueryData, each "load more"
	 * tap adds one, and mHandler compares it with 1 to choose between a new adapter and an
	 * appended list.
	 */
	private int pageNum = 1;
	/**
	 * Index into both search_select and ImageResources for the chosen search type; -1 means the
	 * intent gave no preset.
	 */
	private int imgwhich = 0;
	private int typeWhich = -1;
	/**
	 * Receives MyThread's delayed message and clicks the selector so the search-type popup opens
	 * without a tap.
	 */
	private Handler handler;
	// 知识库页面加载
	private Handler knowledgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				knowledgeContent.loadUrl(knowledgeUrl);
				break;
			case 2:
				knowledgeClassContent.loadUrl(knowledgeUrl);
				break;
			case 5:
				Toast.makeText(MSearchActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private TextView partname1, partname2, partvalue1, partvalue2, partvalue3,
			partvalue4, tv_1, tv_2;
	/**
	 * Label of the chosen search type; onQueryData matches it against exact strings, so it must
	 * equal one of the search_select entries or the balance label for any branch to apply.
	 */
	private String selectedStr;// 下拉选项
	private String selectedType = "";// 下拉类别选择
	/**
	 * Options of the dialog shown when an allCust row is tapped; the index the user taps is the
	 * which value in that dialog's switch: 0 platform call, 1 direct dial, 2 SMS.
	 */
	private String[] items = { "平台外呼", "直接拨打", "发送短信" };

	/**
	 * Search-type labels indexed by imgwhich; the selected label becomes both the text box hint
	 * and selectedStr.
	 */
	private String[] search_select = { "BSS查询(用户号码)", "计费查询(用户号码)",
			
			"搜索客户(客户名称)",
			"搜索全市客户(客户号码)", "搜索网格(网格名称)", "搜索日志(用户号码)", 
			"搜索工单(工单标题)", "搜索信息(信息标题)", "请输入（关键字）", "计费查询(用户号码)" };

	/**
	 * Icon shown on search_button1 for each search type, looked up by the same imgwhich index used
	 * for search_select.
	 */
	private int ImageResources[] = { R.drawable.search_select_bss,
			R.drawable.jifei_3, 
			R.drawable.search_select_11,
			R.drawable.search_select_13, R.drawable.search_select_14, R.drawable.search_select_15,
			R.drawable.search_select_16, R.drawable.search_select_18,
			R.drawable.search_select_17 };
	/**
	 * Balance row filled by queryYeData; mHandler's code 4 reads its first entry.
	 */
	private List<Map<String, Object>> listinfo;
	/**
	 * Reply array and current row of the latest queryData run, written on the worker thread.
	 */
	private JSONArray array;
	private JSONObject obj;
	/**
	 * Billing detail records taken from row 0's paramValue8 when code 0 arrives, bound to
	 * search_owe_listview1 through SearchOweAdapter.
	 */
	private List<JSONObject> listData = null;
	private WebView knowledgeContent, knowledgeClassContent;// 知识内容
	private MyPagerAdapter myAdapter;
	private ArrayList<View> pageViews;
	private ListView search_owe_listview1;
	private SearchOweAdapter searchOweAdapter;
	/**
	 * Number dialled for platform calls; getServiceNbr replaces this default with the server's
	 * value on success, and the call dialog restores the default when the value is empty.
	 */
	private String serviceNbr = "118316", custManagerNbr;
	/**
	 * The two ViewPager pages, each inflated once in initKnowledge and holding one WebView.
	 */
	private View layout1 = null;
	private View layout2 = null;
	/**
	 * URL written by the QKnowledgeUrl thread and read by knowledgeHandler; both pages share this
	 * one field, so the most recent fetch decides what the next load shows.
	 */
	private String knowledgeUrl = "";
	private List<Map<String, String>> list_type;// 类型List类型
	/**
	 * Area sent with knowledge searches; queryKnowledge sets it to "0" when empty and keeps that
	 * value for later pages.
	 */
	private String areaCode;

	/**
	 * Knowledge rows for the current keyword search, held by simpleAdapter2 from page 1 onward.
	 */
	private List<Map<String, Object>> list_Knowledge;// 知识库
	/**
	 * Intent extra; the value "thirdparty" makes the back key exit every registered activity
	 * instead of just this one.
	 */
	private String launch;
	/**
	 * Intent extra: 1 presets the BSS search, 2 presets the billing search, and 0 opens the
	 * search-type popup automatically after 500 ms.
	 */
	private int stype = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ExitApplication so its exit call can also finish this activity.
		ExitApplication.getInstance().addActivity(this);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		
		launch = getIntent().getStringExtra("launch");
		stype = getIntent().getIntExtra("stype", 0);
		initMenu(this, 1);
		// Starts LoginActivity without finishing this one, so the rest of setup still runs
		// underneath the login screen.
		if (!isLogin()) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
		}
		// Fills width and height before anything reads them.
		initDisplayMetrics();
		// Sets up the knowledge ViewPager and already starts the first knowledge URL fetch.
		initKnowledge();
		AbsoluteLayout4 = (RelativeLayout) findViewById(R.id.AbsoluteLayout4);
		AbsoluteLayout5 = (LinearLayout) findViewById(R.id.AbsoluteLayout5);
		bottomPart = (LinearLayout) findViewById(R.id.BottomPart);
		search_owe_listview1 = (ListView) findViewById(R.id.search_owe_listview1);//计费


		partname1 = (TextView) findViewById(R.id.Part1Name);//实时计费
		partname2 = (TextView) findViewById(R.id.Part2Name);//实时计费
		partvalue1 = (TextView) findViewById(R.id.Part1Value);//实时计费
		partvalue2 = (TextView) findViewById(R.id.Part2Value);//实时计费
		partvalue3 = (TextView) findViewById(R.id.Part3Value);//实时计费
		partvalue4 = (TextView) findViewById(R.id.Part4Value);//实时计费

		zhye= (TextView) findViewById(R.id.zhye);//余额查询
		cbjje= (TextView) findViewById(R.id.cbjje);//余额查询
		zhzye= (TextView) findViewById(R.id.zhzye);//余额查询
		
		// The billing panel and its bottom part stay hidden until a code 0 result arrives.
		AbsoluteLayout5.setVisibility(View.GONE);
		bottomPart.setVisibility(View.GONE);
		select_linearlayout = (LinearLayout) findViewById(R.id.select_linearlayout);
		search_button1 = (ImageView) findViewById(R.id.search_button1);
		absoluteLayout3 = (LinearLayout) findViewById(R.id.AbsoluteLayout3);
		absoluteLayout1 = (RelativeLayout) findViewById(R.id.AbsoluteLayout1);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		absoluteLayout1.setBackgroundResource(R.drawable.bg_);

		linear_zhqf = (LinearLayout) findViewById(R.id.linear_zhqf);
		linear_zhye = (LinearLayout) findViewById(R.id.linear_zhye);
		txt_yhqf= (TextView) findViewById(R.id.txt_yhqf);
		txt_yhye= (TextView) findViewById(R.id.txt_yhye);
		img_yhqf= (ImageView) findViewById(R.id.img_yhqf);
		img_yhye= (ImageView) findViewById(R.id.img_yhye);
		linear_yhqf= (LinearLayout) findViewById(R.id.linear_yhqf);
		linear_yhye= (LinearLayout) findViewById(R.id.linear_yhye);
		// Switches the billing panel to the arrears view: marks this tab pressed, the balance tab
		// normal, and shows linear_zhqf instead of linear_zhye.
		linear_yhqf.setOnClickListener(new OnClickListener(){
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
		// Mirror of the arrears tab: marks the balance tab pressed and shows linear_zhye.
		linear_yhye.setOnClickListener(new OnClickListener(){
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

		LinearLayout layout = (LinearLayout) findViewById(R.id.search_linearlayout);
		mEditText = (EditText) findViewById(R.id.s_edit);
		lv = (ListView) findViewById(R.id.search_listview);
		lv.setCacheColorHint(Color.TRANSPARENT);

		// selectedStr is still null when onCreate runs, so this always starts from the BSS label,
		// which the stype branches and the imgwhich preset may then replace.
		selectedStr = StringUtil.isEmpty(selectedStr) ? "BSS查询(用户号码)" : selectedStr;
		if (stype == 1) {
			search_button1.setImageResource(R.drawable.search_select_12);
			selectedStr = "BSS查询(用户号码)";
		} else if (stype == 2) {
			search_button1.setImageResource(R.drawable.jifei_3);
			selectedStr = "计费查询(用户号码)";
		}
		mEditText.setHint(selectedStr);

		// A preset index overrides stype: with imgwhich 2 and paramValue "abc", the box shows
		// "abc", selectedStr becomes the customer-name label, and onQueryData runs at the end of
		// onCreate.
		imgwhich = getIntent().getIntExtra("imgwhich", -1);
		paramValue = getIntent().getStringExtra("paramValue");

		typeWhich = getIntent().getIntExtra("typeWhich", -1);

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
		// Closes any open popup, takes the box text as the new value and, unless it is empty,
		// restarts at page 1 so mHandler builds fresh adapters.
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();// 如果显示那么关闭
				}
				LogUtil.e("查询按钮点击", "查询按钮点击---" + v);
				paramValue = mEditText.getText().toString();
				if (StringUtil.isEmpty(paramValue)) {
					Toast.makeText(MSearchActivity.this, "请输入查询条件", Toast.LENGTH_SHORT).show();
				} else {
					pageNum = 1;
					onQueryData();
				}
			}
		});

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

		// When getifComputer returns "0" the grid offers customer and user search; otherwise it
		// offers BSS and billing. The grid click listener maps these positions to search_select
		// indexes.
		list = new ArrayList<Map<String, Object>>();
		if (getifComputer().equals("0")) {
			Map<String, Object> maps1 = new HashMap<String,Object>();
			maps1.put("title", "搜索客户");
			maps1.put("img", R.drawable.search_select_01);
			list.add(maps1);

			Map<String, Object> maps2 = new HashMap<String,Object>();
			maps2.put("title", "搜索用户");
			maps2.put("img", R.drawable.search_select_02);
			list.add(maps2);
		} else {
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "BSS查询");
			map2.put("img", R.drawable.search_select_02);
			list.add(map2);
			Map<String, Object> map9 = new HashMap<String, Object>();
			map9.put("title", "计费查询");
			map9.put("img", R.drawable.jifei_1);
			list.add(map9);
		}
		// Placeholder adapter; initPopWindow builds a new one over the same list each time the
		// popup opens.
		adapter = new SimpleAdapter(this, list,
				R.layout.search_layout,
				new String[] { "title", "img" }, new int[] { R.id.search_tv,
						R.id.search_iv });

		// Only a preset index of 6 shows absoluteLayout3 at start; every other value hides it.
		if (imgwhich == 6) {
			absoluteLayout3.setVisibility(View.VISIBLE);
		} else {
			absoluteLayout3.setVisibility(View.GONE);
		}

		layout.setLongClickable(true);
		lv.setLongClickable(true);

		// Registers the size listener, then opens the popup only when none is showing; the popup
		// is anchored below the selector by showPopupWindow, not placed at x and y.
		select_linearlayout.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				getWidth_Height(select_linearlayout);
				int y = select_linearlayout.getBottom() * 3 / 2;
				int x = select_linearlayout.getLeft() + width / 2;
				if (popupWindow == null || !popupWindow.isShowing()) {
					initPopWindow(x, y);// 初始化窗口
				}
			}
		});

		// With stype 0, MyThread posts to handler after sleeping 500 ms; handler is assigned just
		// below, before that sleep ends in normal runs.
		if (stype == 0) {
			final MyThread mMyThread = new MyThread();
			mMyThread.start();// 启动线程
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Runs the selector's click listener as if tapped, which opens the search-type
					// popup.
					select_linearlayout.performClick();
					break;

				default:
					break;
				}
			}
		};
		// Result codes posted by the worker threads: 0 billing detail, 1 record list, 2 empty
		// list or failed search, 3 knowledge list, 4 balance, 5 no data or failed knowledge search,
		// 8 no knowledge match. Any other code, such as 7 from getServiceNbr, only cancels the
		// progress dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, so each query must post exactly one message to close its
				// dialog. Code 7 can come before any search has shown one.
				cancelLoadProgressDialog();
				// Rows come with their page number: page 1 starts a new list, later pages append to
				// the list the adapter already holds (list_Knowledge for code 3, else list_Info).
				if (msg.obj != null && msg.what == 3) {
					if (msg.arg1 == 1) {
						list_Knowledge = (List<Map<String, Object>>) msg.obj;
					} else {
						list_Knowledge.addAll((List<Map<String, Object>>) msg.obj);
					}
				} else if (msg.obj != null) {
					if (msg.arg1 == 1) {
						list_Info = (List<Map<String, Object>>) msg.obj;
					} else {
						list_Info.addAll((List<Map<String, Object>>) msg.obj);
					}
				}
				switch (msg.what) {
				case 0:
					LogUtil.e("case 0", "-------------");
					lv.setVisibility(View.GONE);
					AbsoluteLayout4.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.VISIBLE);
					bottomPart.setVisibility(View.VISIBLE);
					absoluteLayout3.setVisibility(View.GONE);

					// Billing replies put the summary in row 0: paramValue0 to paramValue3 hold
					// name, address, arrears total and due total, and paramValue8 holds the
					// deptDetail records; with zero records the detail list is made invisible.
					Map<String, Object> map = list_Info.get(0);
					listData =(List<JSONObject>)map.get("paramValue8");

				
					LogUtil.d("case 0", "-----listData--------" + listData.size());
					if(listData.size()==0){
						linear_list.setVisibility(View.INVISIBLE);
					}else{
						
						linear_list.setVisibility(View.VISIBLE);
						}
					
					partname1.setText("  用户名称");
					partname2.setText("  用户地址");

					partvalue1.setText(map.get("paramValue0").toString());
					partvalue2.setText(map.get("paramValue1").toString());
					partvalue3.setText(map.get("paramValue2").toString());
					partvalue4.setText(map.get("paramValue3").toString());

					// Billing runs from onQueryData at page 1, so this path normally creates a new
					// SearchOweAdapter over listData.
					if (pageNum != 1) {
						searchOweAdapter.setPageNum(pageNum);
						searchOweAdapter.notifyDataSetChanged();
					} else {
						searchOweAdapter = new SearchOweAdapter(
								MSearchActivity.this, listData, pageNum, 1);
						LogUtil.e("case 0", "-----searchOweAdapter--------");
						search_owe_listview1.setAdapter(searchOweAdapter);
						search_owe_listview1.setVisibility(View.VISIBLE);
					}

					break;
				case 1:
					lv.setVisibility(View.VISIBLE);
					AbsoluteLayout4.setVisibility(View.VISIBLE);
					AbsoluteLayout5.setVisibility(View.GONE);
					bottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);

					// log and info rows use CommonListAdapter4, serv rows use CommonListAdapter7,
					// and cust, allCust, grid and work rows use CommonListAdapter3; each is
					// created at page 1 and afterwards only told the new page number.
					if ("log".equals(searchName) || "info".equals(searchName)) {
						if (pageNum != 1) {
							simpleAdapter4.setPageNum(pageNum);
							simpleAdapter4.notifyDataSetChanged();
						} else {
							simpleAdapter4 = new CommonListAdapter4(
									MSearchActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter4);
						}
					} else if ("serv".equals(searchName)) {
						if (pageNum != 1) {
							simpleAdapter7.setPageNum(pageNum);
							simpleAdapter7.notifyDataSetChanged();
						} else {
							simpleAdapter7 = new CommonListAdapter7(
									MSearchActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter7);
						}
					} else {
						if (pageNum != 1) {
							simpleAdapter3.setPageNum(pageNum);
							simpleAdapter3.notifyDataSetChanged();
						} else {
							simpleAdapter3 = new CommonListAdapter3(
									MSearchActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter3);
						}
					}

					// Set again on every code 1 result, so the listener always reads the current
					// searchName, list_Info and pageNum.
					lv.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The row at index list_Info.size() sits just past the loaded rows
							// and acts as "load more". For example, with 10 rows per page on page
							// 2 and 21 rows, position 21 fetches page 3. Every other position opens
							// the tapped record.
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == list_Info.size()) {
								showLoadProgressDialog();
								pageNum++;
								queryData(pageNum);
							} else {
								// Highlights the tapped row in whichever adapter is bound before
								// opening its detail screen.
								if ("log".equals(searchName)|| "info".equals(searchName)) {
									simpleAdapter4.setSelectItem(position); // 选中I项
									simpleAdapter4.notifyDataSetChanged();
								} else if ("serv".equals(searchName)) {
									simpleAdapter7.setSelectItem(position); // 选中I项
									simpleAdapter7.notifyDataSetChanged();
								} else {
									simpleAdapter3.setSelectItem(position); // 选中I项
									simpleAdapter3.notifyDataSetChanged();
								}

								// Each row's id is taken from paramValue0; the custId and servId
								// extras keep the two leading spaces queryData added, while grid,
								// work and info ids are trimmed.
								if ("cust".equals(searchName)) {
									Intent mIntent = new Intent(
											MSearchActivity.this,
											CustMenuActivity.class);
									mIntent.putExtra("custId", list_Info.get(
											position).get("paramValue0")
											.toString());

									mIntent.putExtra("judge", "search");// 标识
									mIntent.putExtra("paramValue", paramValue);
									// Customer details always receive imgwhich 0; the other detail
									// screens receive the current imgwhich.
									mIntent.putExtra("imgwhich", 0);
									startActivity(mIntent);
								} else if ("serv".equals(searchName)) {
									Intent mIntent = new Intent(
											MSearchActivity.this,
											ServMsgMainActivity.class);
									mIntent.putExtra("servId", list_Info.get(
											position).get("paramValue0")
											.toString());
									mIntent.putExtra("judge", "search");// 标识
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									startActivity(mIntent);
								}  else if ("grid".equals(searchName)) {
									Intent mIntent = new Intent(
											MSearchActivity.this,
											GridMsgMainActivity.class);
									mIntent.putExtra("gridId", list_Info.get(
											position).get("paramValue0")
											.toString().trim());
									mIntent.putExtra("judge", "search");// 标识
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									startActivity(mIntent);
								} else if ("work".equals(searchName)) {
									Intent mIntent = new Intent(
											MSearchActivity.this,
											MyWorkViewActivity.class);
									mIntent.putExtra("workId", list_Info.get(
											position).get("paramValue0")
											.toString().trim());
									mIntent.putExtra("judge", "search");// 标识
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									startActivity(mIntent);
								} else if ("info".equals(searchName)) {
									Intent mIntent = new Intent(
											MSearchActivity.this,
											InforViewActivity.class);
									mIntent.putExtra("infoId", list_Info.get(
											position).get("paramValue0")
											.toString().trim());
									mIntent.putExtra("judge", "search");// 标识
									mIntent.putExtra("paramValue", paramValue);
									mIntent.putExtra("imgwhich", imgwhich);
									startActivity(mIntent);
								} else if ("log".equals(searchName)) {
									// 日志项不跳转
								} else if ("allCust".equals(searchName)) {
									// Uses the manager number stored in the tapped row, replacing
									// whatever number the last parsed row left in the field.
									custManagerNbr = (String) list_Info.get(position).get("custManagerNbr");
									new AlertDialog.Builder(
											MSearchActivity.this)
											.setTitle("请选择")
											.setItems(
													items,
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent intent = null;
															// Each case either starts the dialer or shows a
															// "contact empty" toast; none places a call
															// directly.
															switch (which) {
															case 0:
																// An empty platform number falls back to the
																// built-in default before dialling.
																if (StringUtil
																		.isEmpty(serviceNbr)) {
																	serviceNbr = "118316";
																}
																if (custManagerNbr
																		.length() > 0) {

																	Log.i("model==========",
																			Build.MODEL);
																	if (StringUtil
																			.isNotEmpty(Build.MODEL)) {
																		// When Build.MODEL contains either listed marker, a
																		// notice is shown whose OK button dials only the
																		// platform number, and the break leaves the switch
																		// so the combined dial string below is skipped.
																		if (Build.MODEL
																				.indexOf("MI") >= 0
																				|| Build.MODEL
																						.indexOf("HUAWEI") >= 0) {

																			new AlertDialog.Builder(
																					MSearchActivity.this)
																					.setTitle(
																							"友情提醒")
																					.setMessage(
																							"外呼平台自动呼叫功能暂不支持小米或华为终端，请按提示信息，输入被叫号码进行外呼")
																					.setPositiveButton(
																							"确定",
																							new DialogInterface.OnClickListener() {

																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {

																									Uri uri = Uri
																											.parse("tel:"
																													+ serviceNbr);
																									Intent intent = new Intent(
																											Intent.ACTION_DIAL,
																											uri);
																									startActivity(intent);
																								}
																							})
																					.setNegativeButton(
																							"取消",
																							new DialogInterface.OnClickListener() {

																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {

																									dialog.cancel();
																								}
																							})
																					.show();
																			break;
																		}
																	}

																	// Each comma makes the dialer pause before sending
																	// the digits that follow, and "#" is percent-encoded
																	// so the URI parser does not treat it as a fragment;
																	// with platform 118316 and manager 123 the dialer
																	// receives 118316,,,123#.
																	Uri uri = Uri
																			.parse("tel:"
																					+ serviceNbr
																					+ ",,,"
																					+ custManagerNbr
																					+ Uri.encode("#"));
																	intent = new Intent(
																			Intent.ACTION_DIAL,
																			uri);
																	startActivity(intent);
																} else {
																	Toast.makeText(
																			MSearchActivity.this,
																			"联系方式为空",
																			Toast.LENGTH_SHORT)
																			.show();
																}
																break;
															// Opens the dialer with the manager's own number.
															case 1:
																if (custManagerNbr != null) {
																	Uri uri = Uri
																			.parse("tel:"
																					+ custManagerNbr);
																	intent = new Intent(
																			Intent.ACTION_DIAL,
																			uri);
																	startActivity(intent);
																} else {
																	Toast.makeText(
																			MSearchActivity.this,
																			"联系方式为空",
																			Toast.LENGTH_SHORT)
																			.show();
																}
																break;
															// Opens an SMS compose screen addressed to the
															// manager's number through ACTION_SENDTO with an
															// sms: URI.
															case 2:
																if (custManagerNbr != null) {
																	Uri uri = Uri
																			.parse("sms:"
																					+ custManagerNbr);
																	intent = new Intent(
																			Intent.ACTION_SENDTO,
																			uri);
																	startActivity(intent);
																} else {
																	Toast.makeText(
																			MSearchActivity.this,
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
				// Hides the result list, the billing panel and the keyword panel, so results from
				// an earlier search disappear along with the toast.
				case 2:
					lv.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.GONE);
					bottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					Toast.makeText(MSearchActivity.this, "未查到相关" + listName
							+ "数据", Toast.LENGTH_SHORT).show();
					break;
				// Shows the knowledge list; page 1 creates CommonListAdapter2 over list_Knowledge
				// and later pages only update its page number.
				case 3:
					lv.setVisibility(View.VISIBLE);
					AbsoluteLayout5.setVisibility(View.GONE);
					bottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					if (pageNum != 1) {
						simpleAdapter2.setPageNum(pageNum);
						simpleAdapter2.notifyDataSetChanged();
					} else {
						simpleAdapter2 = new CommonListAdapter2(
								MSearchActivity.this, list_Knowledge, pageNum);
						lv.setAdapter(simpleAdapter2);
					}
					lv.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							// The row just past the loaded items fetches the next page using the
							// current box text, which can differ from the paramValue used for page
							// 1.
							if (position == list_Knowledge.size()) {
								showLoadProgressDialog();
								pageNum++;
								String key = mEditText.getText().toString();
								if (key == null) {
									key = "";
								}
								queryKnowledge(key, pageNum);
							} else {
								simpleAdapter2.setSelectItem(position); // 选中I项
								simpleAdapter2.notifyDataSetChanged();

								Intent mIntent = new Intent(
										MSearchActivity.this,
										KnowledgeTerminalDetailActivity.class);
								// Passes the document id from paramValue3 and the plain-text
								// content from paramValue4 to the detail screen.
								mIntent.putExtra("Id", list_Knowledge.get(
										position).get("paramValue3").toString());
								mIntent.putExtra("content", list_Knowledge
										.get(position).get("paramValue4")
										.toString());
								mIntent.putExtra("paramValue", mEditText
										.getText().toString());
								mIntent.putExtra("imgwhich", imgwhich);
								mIntent.putExtra("typeWhich", 1);
								startActivity(mIntent);
							}
						}
					});
					break;
				// Reads listinfo filled by queryYeData, not msg.obj; a balance reply from
				// queryData also uses code 4, so this case serves both threads.
				case 4:
					zhye.setText(listinfo.get(0).get("paramValue1").toString());
					cbjje.setText(listinfo.get(0).get("paramValue2").toString());
					zhzye.setText(listinfo.get(0).get("paramValue3").toString());
					break;
				// Sent by queryYeData and queryKnowledge when the reply is empty or fails; it
				// changes no panels.
				case 5:
					Toast.makeText(MSearchActivity.this, "未查到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				// Hides the result panels and reports that the keyword matched nothing.
				case 8:
					lv.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.GONE);
					bottomPart.setVisibility(View.GONE);
					absoluteLayout3.setVisibility(View.GONE);
					Toast.makeText(MSearchActivity.this, "关键字错误，未取到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				default:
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
	 * Inflates the two knowledge pages, enables JavaScript in both WebViews, binds them to the
	 * ViewPager through MyPagerAdapter and fetches the search page's URL, which knowledgeHandler
	 * loads into the first WebView.
	 */
	private void initKnowledge() {

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		layout1 = mInflater.inflate(R.layout.query_knowledge, null);
		layout2 = mInflater.inflate(R.layout.knowledge_classify, null);
		// The tab labels and tab containers come from the activity layout, not from the inflated
		// pages.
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
		viewpager.setCurrentItem(0);// 默认初始
		QKnowledgeUrl("SEARCH");
	}

	/**
	 * 获取外呼平台号码
	 */
	public void getServiceNbr() {
		// Parses the first object of the reply and stores its servicenbr value (empty when
		// missing); an exception posts code 7, which only cancels the progress dialog.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
				

					String body = getBody("IMCss?sqlName=getServiceNbr");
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
	 * Fetches the knowledge page URL for the given type on a worker thread and always posts
	 * exactly one code to knowledgeHandler from finally: 2 for a successful CLASSIFY fetch, 1 for
	 * any other successful type, and 5 when the reply is empty, has no "success" Message, or the
	 * request fails.
	 */
	private void QKnowledgeUrl(final String type) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				int what = 0;
				try {
					// Sends the staff id, latn id and the relaMobile preference along with the
					// type.
					String url = "JSONSearch?QType=QKnowledgeUrl&type="+type+
					"&staffId="+getManagerId()+"&latnId="+getLatnId()+
					"&phoneNum="+getSharedPString("relaMobile");
					String body = getBody(url);
					Log.d("xxxx",body);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						if (obj != null && "success".equals(obj.getString("Message"))) {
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

	/**
	 * Maps selectedStr to searchName and listName and starts the matching query at the current
	 * pageNum, which callers set to 1 first. The keyword label goes to queryKnowledge instead and
	 * needs a non-empty paramValue. A label matching no branch leaves searchName as the previous
	 * search set it.
	 */
	private void onQueryData() {// 获取控件选中状态
		if ("请输入（关键字）".equals(selectedStr)) {
			pageNum = 1;
			if (StringUtil.isEmpty(paramValue)) {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog opened here is closed by whichever message the query thread posts,
				// since mHandler cancels it on every message.
				showLoadProgressDialog();
				queryKnowledge(paramValue, pageNum);
			}
		} else {
			showLoadProgressDialog();
			if ("搜索客户(客户名称)".equals(selectedStr) ) {
				searchName = "cust";
				listName = "客户信息";
			} else if ("搜索全市客户(客户号码)".equals(selectedStr)) {
				searchName = "allCust";
				listName = "全市客户信息";
			} else if ("BSS查询(用户号码)".equals(selectedStr)) {// 全网用户查询
				searchName = "serv";
				listName = "用户信息";
			} else if ("搜索网格(网格名称)".equals(selectedStr)) {
				searchName = "grid";
				listName = "网格信息";
			} else if ("搜索信息(信息标题)".equals(selectedStr) ) {
				searchName = "info";
				listName = "竞争信息";
			} else if ("搜索日志(用户号码)".equals(selectedStr) ) {
				searchName = "log";
				listName = "日志信息";
			} else if ("搜索工单(工单标题)".equals(selectedStr)) {
				searchName = "work";
				listName = "工单信息";
			} else if ("计费查询(用户号码)".equals(selectedStr)) {// 实时计费
				// Billing starts two threads: queryYeData fetches the balance (code 4 or 5) while
				// queryData fetches arrears (code 0 or 2), so two messages arrive and either may
				// come first.
				searchName = "billing";
				listName = "实时计费";
				queryYeData(1);
			} else if ("余额查询(用户号码)".equals(selectedStr)) {// 余额查询
				searchName = "balance";
				listName = "余额查询";
			}
			queryData(pageNum);
		}
	}

	/**
	 * Fetches the account balance for paramValue; the pageNum parameter shadows the field, and
	 * page 1 starts listinfo anew. Each of the three amounts is stored as two spaces, the value
	 * and " 元", so a missing key gives "   元". It posts 4 on data and 5 on an empty reply or any
	 * failure.
	 */
	public void queryYeData(final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					listinfo = (pageNum == 1) ? new ArrayList<Map<String, Object>>()
							: listinfo;

					String jsonUrl = "JSONData?queryType=Q_B_FEE&sType=ios&accNbr="
						+ paramValue +"&latnId="+ getLatnId();
					String body = getBody(jsonUrl);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						Map<String,Object> item = new HashMap<String, Object>();
						String paramValue1 = "";
						String paramValue2 = "";
						String paramValue3 = "";

						paramValue1 = "  "+obj.optString("BALANCE")+" 元";
						paramValue2 = "  "+obj.optString("RETURNED_BALANCE")+" 元";
						paramValue3 = "  "+obj.optString("GROUP_BALANCE")+" 元";

						paramValue1 = StringUtil.isNotNullOrEmpty(paramValue1) ? paramValue1
								: "";
						item.put("paramValue1", paramValue1);
						paramValue2 = StringUtil.isNotNullOrEmpty(paramValue2) ? paramValue2
								: "";
						item.put("paramValue2", paramValue2);
						paramValue3 = StringUtil.isNotNullOrEmpty(paramValue3) ? paramValue3
								: "";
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
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 按当前搜索类型查询数据
	 */
	public void queryData(final int pageNum) {
		LogUtil.e("查询接口", "查询接口--queryData-----pageNum" + pageNum);
		new Thread() {
			public void run() {
				super.run();
				try {
					String QType = "";
					String pararmName = "";
					String managerId = getManagerId();
					String servletName = "JSONSearch";

					// The page's rows go to mHandler, which starts list_Info anew for page 1 and
					// appends later pages to the list the page-1 adapter already holds.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					if ("cust".equals(searchName)) {
					
						QType = "QCustMsg";
						pararmName = "custName";
					} else if ("allCust".equals(searchName)) {
						// The citywide customer search sends an empty managerId instead of the
						// current manager's.
						QType = "QAllCustMsg";
						pararmName = "accNbr";
						managerId = "";
					} else if ("serv".equals(searchName)) {
						// BSS user search is the only one sent to the JSONHomePage servlet.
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

					paramValue = StringUtil.isNullOrEmpty(paramValue) ? ""
							: paramValue;
					// With searchName grid, value abc and page 2 this gives
					// JSONSearch?QType=QGridMsg&latnId=…&pageNum=2&managerId=…&QGridName= followed
					// by toStringJCE of abc, then &areaId=….
					String jsonUrl = servletName + "?QType=" + QType
							+ "&latnId=" + getLatnId() + "&pageNum="
							+ pageNum + "&managerId=" + managerId + "&"
							+ pararmName + "=" + toStringJCE(paramValue)+ "&areaId="+getAreaID();
					// Billing and balance replace the whole URL, so the QType and parameter name
					// chosen above do not apply to them.
					if ("billing".equals(searchName)) {// 实时计费
						jsonUrl = "JSONOperHomePage?sType=ios&QType=queryUserDeptDetail&accNbr="
								+ paramValue + "&latnId=" + getLatnId();
						LogUtil.e("实时欠费", "jsonUrl===" + jsonUrl);
					}

					if ("balance".equals(searchName)) {// 余额查询
						jsonUrl = "JSONData?queryType=Q_B_FEE&sType=ios&accNbr="
								+ paramValue + "&latnId=" + getLatnId();
						LogUtil.e("余额查询", "jsonUrl===" + jsonUrl);
					}
					String body = getBody(jsonUrl);
					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String,Object> item = new HashMap<String, Object>();
							String paramValue0 = "";
							String paramValue1 = "";
							String paramValue2 = "";
							String paramValue3 = "";
							String paramValue4 = "";
							String paramValue5 = "";
							String paramValue6 = "";
							String paramValue7 = "";
							List<JSONObject> billList = new ArrayList<JSONObject>();
							// Rows whose managerID equals the current manager show full name and
							// address; every other row has them masked by desensitization.
							String selectMId=obj.optString("managerID");
							if ("billing".equals(searchName)) {// 实时计费
								LogUtil.e("实时欠费", "数据封装---");
								if(StringUtil.isNotEmpty(selectMId)&&selectMId.equals(managerId)){
									paramValue0 = "  " + obj.getString("serv_name");// 用户名称
									paramValue1 = "  " + obj.getString("serv_addr");// 用户地址
								}else{
									String str = obj.getString("serv_name");// 用户名称
									if(StringUtil.isEmpty(str)){
										paramValue0 = "  " + str;// 用户名称
									}else{
										paramValue0 = "  " + desensitization(str.trim());// 用户名称

									}
									str = obj.getString("serv_addr");// 用户地址
									 if(StringUtil.isEmpty(str)){
									paramValue1 = "  " + str;// 用户地址
								}else{
									paramValue1 = "  " + desensitization(str.trim());// 用户地址
								}

								}
								// getJsonString falls back to "0", so a missing total reads as "
								// 0 元".
								paramValue2 = "  "+StringUtil.getJsonString(obj, "deptTotal", "0")+" 元";
								paramValue3 = "  "+StringUtil.getJsonString(obj, "dueTotal", "0")+" 元";// 实时欠费
								JSONArray arrayitem = new JSONArray();// 欠费明细
								JSONObject objitem = new JSONObject();
								// optJSONArray returns null when deptDetail is absent or not an
								// array; the empty array keeps billList empty in that case.
								arrayitem = obj.optJSONArray("deptDetail");
								if(arrayitem == null){
									arrayitem=new JSONArray();
								}
								for (int j = 0; j < arrayitem.length(); j++) {
									LogUtil.e("实时欠费", "数据封装---arrayitem----" +arrayitem.length());
									objitem = arrayitem.getJSONObject(j);
									billList.add(objitem);
								}
							} else if ("balance".equals(searchName)) {// 余额查询
								LogUtil.e("余额查询", "数据封装---");
								paramValue1 = "  "+obj.getString("BALANCE")+" 元";
								paramValue2 = "  "+obj.getString("RETURNED_BALANCE")+" 元";
								paramValue3 = "  "+obj.getString("GROUP_BALANCE")+" 元";
								
							} else if ("cust".equals(searchName)) {
								paramValue0 = "  " + obj.getString("custId");
								paramValue1 = "  " + obj.getString("custName");
								paramValue2 = "  " + obj.getString("custAddr");
								// org.json getString throws when a key is missing. One incomplete
								// row aborts parsing of the whole page, which is then reported as
								// empty (code 2).
								String lickman = StringUtil.isNotNullOrEmpty(obj.getString("linkMan"))?obj.getString("linkMan"):"";
								paramValue3 = "  ["+obj.getString("custType") + "]"+" - "+lickman;
							} else if ("allCust".equals(searchName)) {
								paramValue0 = "  " + obj.getString("custId");
								paramValue1 = "  " + obj.getString("custName");
								paramValue2 = "  " + obj.getString("custAddr");
								paramValue3 = "  客户经理："
										+ obj.getString("managerName") + " - "
										+ obj.getString("custManagerNbr");
								// Used by the call and SMS options in the allCust dialog, taken from the tapped row.
								custManagerNbr = obj.getString("custManagerNbr");
								item.put("custManagerNbr", custManagerNbr);
							} else if ("grid".equals(searchName)) {
								paramValue0 = "  " + obj.getString("gridId");
								paramValue1 = "  " + obj.getString("gridName");
								paramValue2 = "  "
										+ obj.getString("gridTypeName");
								paramValue3 = "  " + obj.getString("gridAddr");
							} else if ("serv".equals(searchName)) {// 全网用户查询

								// Unlike most branches, the serv fields use optString, so missing
								// keys give empty text instead of aborting the page.
								paramValue0 = "  " + obj.getString("servId");
								if(StringUtil.isNotEmpty(selectMId)&&selectMId.equals(managerId)){
									paramValue1 = "用户名称："+obj.optString("servName");
									paramValue6 = "地址：  "+StringUtil.toNotNullString(obj.optString("servAddr"));
								}else{
									paramValue1 = "用户名称："+desensitization(obj.optString("servName").trim());
									String str = obj.optString("servAddr");// 用户地址
									if(StringUtil.isEmpty(str)){
										paramValue6 = "地址：  "+StringUtil.toNotNullString(str);
									}else{
										paramValue6 = "地址：  " + desensitization(str.trim());// 用户地址
									}
								}
								paramValue2 = "电话号码： " + obj.optString("accNbr");
								paramValue3 = "客户经理：  " + obj.optString("managerName");
								paramValue4 = "竣工时间：  " + StringUtil.toNotNullString(obj.optString("effDateMsg"));
								paramValue5 = "主销售品：  " + obj.optString("offerSpecNm");

							} else if ("work".equals(searchName)) {
								paramValue0 = "  " + obj.getString("workId");
								paramValue1 = "  " + obj.getString("workTitle");
								paramValue2 = "  "
										+ obj.getString("createManager");
								paramValue3 = "  "
										+ obj.getString("createDate");
							} else if ("info".equals(searchName)) {
								paramValue0 = "  " + obj.getString("infoId");
								paramValue1 = "  " + obj.getString("infoName");
								paramValue2 = "  " + obj.getString("gridName");
								paramValue3 = "  "
										+ obj.getString("managerName");
								paramValue4 = "  "
										+ obj.getString("createDate");
							} else if ("log".equals(searchName)) {
								// obj.get throws on a missing key like getString, and the
								// concatenation turns its value into text.
								paramValue0 = "  " + obj.getString("serialId");
								paramValue1 = "  "
										+ obj.getString("createdDate");
								paramValue2 = "  " + obj.getString("custName");
								paramValue3 = "  "
										+ obj.get("relaServName")
										+ "-"
										+ obj.get("relaAccNbr"); // 用户名称-电信号
								paramValue4 = "  "
										+ obj.getString("workDetail");
							}

							// Replaces null with an empty string so that every paramValue key is
							// present in each row map.
							paramValue0 = StringUtil
									.isNotNullOrEmpty(paramValue0) ? paramValue0
									: "";
							item.put("paramValue0", paramValue0);
							paramValue1 = StringUtil
									.isNotNullOrEmpty(paramValue1) ? paramValue1
									: "";
							item.put("paramValue1", paramValue1);
							paramValue2 = StringUtil
									.isNotNullOrEmpty(paramValue2) ? paramValue2
									: "";
							item.put("paramValue2", paramValue2);
							paramValue3 = StringUtil
									.isNotNullOrEmpty(paramValue3) ? paramValue3
									: "";
							item.put("paramValue3", paramValue3);
							paramValue4 = StringUtil
									.isNotNullOrEmpty(paramValue4) ? paramValue4
									: "";
							item.put("paramValue4", paramValue4);
							
							paramValue5 = StringUtil
									.isNotNullOrEmpty(paramValue5) ? paramValue5
									: "";
							item.put("paramValue5", paramValue5);
							paramValue6 = (StringUtil
									.isNotNullOrEmpty(paramValue6) ? paramValue6
									: "");
							item.put("paramValue6", paramValue6);
							paramValue7 = StringUtil
									.isNotNullOrEmpty(paramValue6) ? paramValue7
									: "";
							item.put("paramValue7", paramValue7);

							// Every row carries a billing list; it is empty unless searchName is
							// billing.
							item.put("paramValue8", billList);
							rows.add(item);
						}
						// Code 0 for billing, 4 for balance and 1 for every list search; arg1
						// tells mHandler whether to start list_Info anew or append.
						Message msg = new Message();
						msg.obj = rows;
						msg.arg1 = pageNum;
						if ("billing".equals(searchName)) {// 实时计费
							msg.what = 0;

						} else if ("balance".equals(searchName)) {// 余额查询
							msg.what = 4;
						} else {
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
					// A failed request or reply is reported like an empty one, so the dialog closes.
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 知识库查询
	 */
	public void queryKnowledge(final String Key, final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {

					// Same paging rule as list_Info: mHandler starts list_Knowledge anew with
					// page 1's rows and appends later pages to it.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// start is the 1-based offset of the page; if JsonAConUtil.pageNums were 10,
					// page 3 would start at 21, while limit stays 15.
					int start = (pageNum - 1) * JsonAConUtil.pageNums + 1;
					int limit = 15;
					areaCode = StringUtil.isEmpty(areaCode) ? "0"
							: areaCode;
					String body = getBody("JSONSearch?QType=QKnowT&start="
							+ start + "&limit=" + limit + "&key="
							+ toStringJCE(Key) + "&area=" + areaCode);
					JSONArray array = new JSONArray(body);
					// The first array element is skipped; items are read from index 1, so a reply
					// of length 1 counts as no match.
					if (array.length() > 1) {// 首项之后为知识条目
						for (int i = 1; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String,Object> item = new HashMap<String, Object>();
							// Html.fromHtml turns the title and content into plain text; a
							// non-string DOCTITLE throws and ends up as code 5.
							String title = (String) obj.get("DOCTITLE");
							title = Html.fromHtml(title).toString();
							item.put("paramValue1", title);
							item.put("paramValue2", "");
							item.put("paramValue3", obj.get("DOCID"));
							String content = Html
									.fromHtml(obj.get("CONTENT").toString())
									.toString();
							item.put("paramValue4", content);// CONTENT
							item.put("paramValue5", obj.get("CRTIME"));// CRTIME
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
						mHandler.sendMessage(msg);// 未查到相关知识
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed request or reply posts code 5 (no data), so the dialog closes.
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Serves the two pages in pageViews; instantiateItem adds the view to the pager and returns
	 * that view as the page key, which is why isViewFromObject compares identity.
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

	/**
	 * Registers the page-change listener on every resume, then exits the process when
	 * ApplicationGlobal.isFinishing is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Selecting a page refetches its URL: page 0 asks for SEARCH and loads into
				// knowledgeContent, page 1 asks for CLASSIFY and loads into knowledgeClassContent.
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
		
		// finish alone would leave the process running; System.exit(0) then ends it.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/** 初始化弹出窗口 */
	public void initPopWindow(int x, int y) {
		View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow, null);
		GridView gridView = (GridView) contentView
				.findViewById(R.id.gridview1);
		adapter = new SimpleAdapter(MSearchActivity.this, list,
				R.layout.popupwindow_gridview_item, new String[] { "title",
						"img" }, new int[] { R.id.search_tv, R.id.search_iv });
		gridView.setAdapter(adapter);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable with outside touch enabled, so a tap outside the popup or the back key can
		// close it.
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		showPopupWindow(select_linearlayout);

		// 搜索条件项目点击监听器
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.e("搜索项目点击","gridView.setOnItemClickListener-----onItemClick--position" + position);
				LogUtil.e("搜索项目点击", position + "");
				// 终端窗体(ifComputer "0")的两项是 搜索客户、搜索用户; otherwise BSS and billing.
				imgwhich = getifComputer().equals("0") ? new int[] { 2, 0 }[position] : position;

				// The same index also picks the icon from ImageResources.
				mEditText.setHint(search_select[imgwhich]);
				// selectedStr must change together with the hint, because onQueryData reads only
				// selectedStr.
				selectedStr = search_select[imgwhich];
				LogUtil.e("搜索项目点击", "selectedStr-------" + selectedStr);
				
				search_button1.setImageResource(ImageResources[imgwhich]);
				lv.setVisibility(View.GONE);
				// The keyword type shows absoluteLayout3 and hides the result and billing panels;
				// every other type shows the result container, with the list itself hidden until
				// results arrive.
				if ("请输入（关键字）".equals(search_select[imgwhich])) {
					absoluteLayout3.setVisibility(View.VISIBLE);
					AbsoluteLayout4.setVisibility(View.GONE);
					AbsoluteLayout5.setVisibility(View.GONE);
					bottomPart.setVisibility(View.GONE);
				} else {
					absoluteLayout3.setVisibility(View.GONE);
					AbsoluteLayout4.setVisibility(View.VISIBLE);
					AbsoluteLayout5.setVisibility(View.GONE);
					bottomPart.setVisibility(View.GONE);
				}
				// Clearing the field makes the next selector tap build a new popup.
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new OnKeyListener() {// 菜单栏中，后退

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

				// Returning false lets the back key event continue after the popup closes.
				if (arg1 == KeyEvent.KEYCODE_BACK && popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/** 获取控件宽高 */
	private void getWidth_Height(final View v) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Returning true lets the draw pass continue.
				height = v.getMeasuredHeight();
				width = v.getMeasuredWidth();
				return true;
			}
		});
	}

	/** 显示弹出窗口 */
	private void showPopupWindow(View view) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(select_linearlayout, 0, 10);
		}
	}

	/**
	 * Stores the screen size in pixels in width and height.
	 */
	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		System.out.println("屏幕宽高：" + width + "," + height);
	}

	/** 按480宽度基准换算 */
	public int getValues_x(int value_x) {
		float temp = (value_x / 480.0F * width);
		return (int) (temp);
	};

	/** 按800高度基准换算 */
	public int getValues_y(int value_y) {
		float temp = (value_y / 800.0F * height);
		return (int) (temp);
	};

	/** areaCodeList 编码 ***/
	private String[] latnNames;
	private String[] areaCodes;

	/**
	 * Runs its request on the calling thread; for each entry it saves latnName mapped to areaCode
	 * in settings, adds the name to list and fills latnNames and areaCodes by index. Any exception
	 * stops it silently and leaves the arrays partly filled.
	 */
	private void getAreaCodeList(final ArrayList list) {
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
	 * Masks a name down to its first character, a star and, when longer than two characters, its
	 * last character: "abcd" gives "a*d", "ab" and "a" give "a*", and "" is returned unchanged.
	 */
	private String desensitization(String name){

		String outString="";
		int length = name.length();
		if (length == 0) {
			return name;
		}
		if(length>2){
			outString = name.substring(0,1)+"*"+name.substring(length-1);
		}else{
			outString =name.substring(0,1)+"*";
		}
		return outString;
		
	}
	/**
	 * Waits 500 ms on its own thread, then posts code 1 to handler so the popup opens on the UI
	 * thread; an interrupt skips the post.
	 */
	public class MyThread extends Thread {

		public void run() {
			try {
				Thread.sleep(500);// 暂停500毫秒
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);// 发送消息
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	

	/**
	 * When launch is "thirdparty", back closes every activity registered with ExitApplication and
	 * consumes the key; any other key, or back in any other launch mode, goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("thirdparty".equals(launch)) {
				ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
				ExitApplication.getInstance().exit(am);
				finish();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
