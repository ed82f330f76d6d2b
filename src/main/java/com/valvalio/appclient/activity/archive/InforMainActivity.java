/*
 * Shows a paged list of information records fetched as JSON from the server, with three filter
 * tabs, a name search, and links to view, evaluate or add a record. Network calls run on plain
 * background threads that turn each JSON array into row maps and post them as messages: mHandler
 * renders list and search pages, and handler drives the entry path that starts from a phone
 * number. When started with an acc_nbr_app number, the screen first checks that number's login
 * state and may send the user to CompleteUserInfo to bind it. It then logs in by the number and
 * saves the returned staff fields in shared preferences before init binds the views and page 1
 * loads. init must run before getData or searchData, because both post to mHandler, which init
 * creates; pageNum is shared by the click listeners, the adapter and both handlers.
 */
package com.valvalio.appclient.activity.archive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.admin.CompleteUserInfo;
import com.valvalio.appclient.admin.MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InforMainActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener, android.view.View.OnClickListener {	
	private LinearLayout v1, v2, v3;
	private ImageView iv_set_l, iv_set_r, iv_set_z_c, iv_show_l, iv_show_r,iv_show_z_c,
		iv_search_l, iv_search_r, iv_search_z_c, iv_home_l, iv_home_r, iv_home_z_c ;
	private LinearLayout iv_set_z, iv_search_z, iv_show_z, iv_home_z;
	private TextView tv_1, tv_2, tv_3;
	/**
	 * Filter value sent to JSONArchive. It stays "1" until a tab sets type, because getData
	 * changes it only for types "1", "2" and "3".
	 */
	private String read = "1";
	/**
	 * Set to "1", "2" or "3" by the three tabs; null until a tab is tapped.
	 */
	private String type;
	private String latnId, areaId, managerId, custId, paramValue, disNum;
	private SharedPreferences settings;
	private String tele_nbr="";
	/**
	 * Passed on unchanged to AddInfoMainActivity.
	 */
	private String flag = "";
	private String accNbr;
	/**
	 * Filled by getOthManger from the first result's managerId, then sent by do_AtOpLogin as
	 * managerID.
	 */
	private String othManagerid ;
	private ListView lv;
	/**
	 * list_custInfo backs the plain list, and searchList collects search pages; the adapter shows
	 * whichever list it was built with.
	 */
	private List<Map<String, Object>> list_custInfo, searchList;
	private CommonTwoListAdapter adapter2;
	private RelativeLayout imageView_home , imageView_more, imageView_show , imageView_search;
	private JSONObject obj;
	private JSONArray array;
	/**
	 * Last page requested, starting at 1. The next-page row raises it before fetching, a failed
	 * later page lowers it, and tab taps and new searches reset it to 1.
	 */
	private int pageNum = 1;
	private boolean isFirist = false;
	private Button tv_addinfo; 
	private ImageView img_desc;//描述 
	private ArrayList<View> pageViews;
	private ViewPager viewpager;
	private Handler mHandler;
	/**
	 * Runs on the main thread for the number entry path: 1 after a saved login, 2 and 4 end the
	 * screen with a toast, 3 starts the login by subscriber id, 12 logs in by number, and 13 opens
	 * the binding screen. The loading dialog is cancelled before any case runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelLoadProgressDialog() ;
			switch (msg.what) {
			case 1:
				// The number path skips init in onCreate, so the views and mHandler are bound
				// here, before getData needs mHandler.
				init();
				logLoginInfo = getLoginInfo() ;
				// Reload the ids that the login thread has just committed to settings; the copies
				// read in onCreate predate that login.
				latnId = settings.getString("latnId", "");
				areaId = settings.getString("areaID", "");
				managerId = settings.getString("managerID", "");
				
				showLoadProgressDialog();
				getData(1, "QInfoL");
				
				break;
			case 2:
				ToastUtil.showLongToast(InforMainActivity.this, "获取信息失败！") ;
				finish() ;
				break;
			case 3:
				do_AtOpLogin(InforMainActivity.this) ;
				break;
			case 4:
				ToastUtil.showLongToast(InforMainActivity.this, "没有对应岗位！") ;
				finish() ;
				break;
			case 12:
				getLogInfo(tele_nbr) ;
				break ;
			case 13:
				// Request code 0 links the result back to onActivityResult, which checks the
				// number again on RESULT_OK and finishes the screen otherwise.
				Intent intent = new Intent(InforMainActivity.this, CompleteUserInfo.class) ;
				intent.putExtra("telNum", tele_nbr) ;
				intent.putExtra("isfoth", true) ;
				startActivityForResult(intent, 0) ;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infomain);
		flag = getIntent().getStringExtra("flag");
		img_desc=(ImageView)this.findViewById(R.id.img_desc);
		String PREFS_NAME = "WADE_MOBILE_STORAGE";
		// Mode 0 is MODE_PRIVATE. getLogInfo and do_AtOpLogin write to this same store, and
		// handler message 1 reads it back.
		settings = getSharedPreferences(PREFS_NAME, 0);
		latnId = settings.getString("latnId", "");
		areaId = settings.getString("areaID", "");
		managerId = settings.getString("managerID", "");
		custId = getIntent().getStringExtra("custId") ;
		tele_nbr = getIntent().getStringExtra("acc_nbr_app");
		Log.d("tele_nbr", "号码"+tele_nbr);
		// Both paths end with getData for page 1, but the number path gets there only through
		// getNbrMsg, getLogInfo and handler message 1.
		if (tele_nbr !=null&&! "".equals(tele_nbr)) {// 带号码进入时显示描述
			img_desc.setVisibility(View.VISIBLE);
			isFromOther = true;
			initMenu(this, 2);
			getNbrMsg() ;
		}else {
			init();
			initMenu(this, 2);
			showLoadProgressDialog();
			getData(1, "QInfoL");
		}
	}
	
	/**
	 * Binds the tabs, list, search box and bottom bar, and creates mHandler, which must exist
	 * before any getData or searchData thread posts to it. Calling it again replaces mHandler and
	 * every listener it sets.
	 */
	public void init() {
		pageViews = new ArrayList<View>();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		v1 = (LinearLayout) findViewById(R.id.v1);
		v2 = (LinearLayout) findViewById(R.id.v2);
		v3 = (LinearLayout) findViewById(R.id.v3);
		
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		v3.setOnClickListener(this);
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_addinfo = (Button) findViewById(R.id.tv_addinfo);// 新增信息按钮

		lv = (ListView) findViewById(R.id.listView1);
		// 下面的工作条
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				switch(msg.what){
				case 1:
					// The page's rows come in msg.obj with their page in arg1: page 1 starts a
					// new list, later pages append to the shown one, here on the main thread.
					if (msg.arg1 != 1) {
						// msg.arg1 is the page the thread fetched, while the adapter gets the
						// pageNum field, which the next-page tap has already raised.
						list_custInfo.addAll((List<Map<String, Object>>) msg.obj);
						adapter2.setPageNum(pageNum);
						adapter2.notifyDataSetChanged();
					} else {
						list_custInfo = (List<Map<String, Object>>) msg.obj;
						adapter2 = new CommonTwoListAdapter(InforMainActivity.this,
								list_custInfo, pageNum);
						lv.setAdapter(adapter2);
					}
					// The listener is set again for each page, but it reads pageNum and
					// list_custInfo only when tapped. Example: with pageNums 10 and pageNum 2
					// there are 20 rows, and position 20 is the next-page row.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == listNum) {
								// 下一页按钮
								showLoadProgressDialog();
								pageNum += 1;
								getData(pageNum, "QInfoL");
							} else {
								adapter2.setSelectItem(position);
								adapter2.notifyDataSetChanged();
								Intent mIntent = new Intent(InforMainActivity.this,InforViewActivity.class);
								// paramValue3 holds the record's disNum, passed on as disNum next
								// to infoId.
								String count = list_custInfo.get(position).get("paramValue3").toString().trim() ;
								mIntent.putExtra("infoId",list_custInfo.get(position).get("infoId").toString());
								mIntent.putExtra("disNum", count) ;
								startActivity(mIntent);
							}
						}
					});
					break;
				case 2:
					// list_custInfo also holds the latest search page.
					list_custInfo = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) msg.obj);
					// A first search page builds a fresh adapter over searchList and later pages
					// append to it, so row taps in this case read searchList.
					if (msg.arg1 != 1) {
						searchList.addAll((List<Map<String, Object>>) msg.obj);
						adapter2.setPageNum(pageNum);
						adapter2.notifyDataSetChanged();
					} else {
						searchList = (List<Map<String, Object>>) msg.obj;
						adapter2 = new CommonTwoListAdapter(InforMainActivity.this,
								searchList, pageNum);
						lv.setAdapter(adapter2);
					}
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int listNum = JsonAConUtil.pageNums * pageNum;
							if (position == listNum) {
								// 下一页按钮
								showLoadProgressDialog();
								pageNum += 1;
								searchData(pageNum);
							} else {
								adapter2.setSelectItem(position);
								adapter2.notifyDataSetChanged();
								Intent mIntent = new Intent(InforMainActivity.this,InforViewActivity.class);
								String count = searchList.get(position).get("paramValue3").toString().trim() ;
								mIntent.putExtra("infoId",searchList.get(position).get("infoId").toString());
								mIntent.putExtra("disNum", count) ;
								startActivity(mIntent);
							}
						}
					});
					break;
				case 3:
					// A later page that fails or comes back empty steps back, so the next-page
					// row asks for it again.
					if (pageNum != 1) {
						pageNum -= 1;
					}
					// adapter2 is still null if no page has loaded yet, for example when the first
					// fetch threw.
					if(adapter2 != null){
						adapter2.notifyDataSetChanged() ;
					}
					Toast.makeText(InforMainActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show() ;
				}
			}
		};
		
		tv_addinfo.setOnClickListener(new View.OnClickListener() {// 新增信息
					public void onClick(View v) {
						Intent mIntent = new Intent(InforMainActivity.this,
								AddInfoMainActivity.class) ;
						mIntent.putExtra("flag", flag) ;
						// Request code 8. Any screen that returns result code 88 makes
						// onActivityResult reload page 1, whatever the request code.
						startActivityForResult(mIntent, 8) ;
					}
				});
		// ========================================================按钮监听（底栏）
		imageView_show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(InforMainActivity.this,
						MainMenuActivity.class);
				startActivity(mIntent);
				finish();
			}
		});

		final EditText mEditText = (EditText) findViewById(R.id.edit_param_value);
		ImageView mImageView = (ImageView) findViewById(R.id.iVCommon);
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is read at tap time. An empty box reloads the plain list instead of
				// searching.
				paramValue = mEditText.getText().toString();
				pageNum = 1;
				if (StringUtil.isEmpty(paramValue)) {
					showLoadProgressDialog();
					getData(1, "QInfoL");
				} else {
					showLoadProgressDialog();
					searchData(pageNum);
				}
			}

		});
	}
	/**
	 * Fetches one JSONArchive page for the current tab on a new thread. infoName becomes
	 * paramValue1, managerName and createDate joined by "-" become paramValue2 (e.g. "ab" and "cd"
	 * give "ab-cd"), and disNum becomes paramValue3. An empty array still posts message 1 with no
	 * rows; any exception, including a missing key, posts 3.
	 */
	public void getData(final int pageNum, final String QType) {
		new Thread() {
			public void run() {
				super.run();
				// type is read on the background thread: "1" maps to read "1", "2" to "0" and "3"
				// to "2", and null keeps the previous read.
				if ("1".equals(type)) {
					read = "1";
				} else if ("2".equals(type)) {
					read = "0";
				} else if ("3".equals(type)) {
					read = "2";
				}
				try {
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

					String body = getBody("JSONArchive?QType=" + QType
							+ "&latnId=" + latnId + "&pageNum=" + pageNum
							+ "&managerId=" + managerId + "&areaId=" + areaId
							+ "&read=" + read+"&staffId="+getStaffID());
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("infoId", obj.getString("infoId").trim());
							item.put("paramValue1", obj.getString("infoName")
									.trim());
							item.put("paramValue2",
									(obj.getString("managerName").trim() + "-"
											+ obj.getString("createDate")
													.trim()));
							item.put("paramValue3", obj.getString("disNum")
									.trim());
							rows.add(item);
							Log.d("list_custInfo", rows.toString());
						}
						}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rows;
					// The pageNum parameter shadows the field, so arg1 carries the page this call
					// asked for.
					msg.arg1 = pageNum;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Message 3 lowers pageNum for a later page and shows the no-data toast.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	
	protected void onActivityResult ( int requestCode, int resultCode, Intent data ){ 
		super.onActivityResult(requestCode, resultCode, data) ;
		if(requestCode == 0 && resultCode == RESULT_OK){// 绑定成功：再查号码
			getNbrMsg() ;
		}else if(requestCode == 0){// left the binding screen unbound: back to the calling app
			finish() ;
		}
		// This check runs after the request-0 branch, which may already have called finish, and a
		// reload is still started.
		if(resultCode == 88){
			pageNum = 1;
			showLoadProgressDialog();
			getData(1, "QInfoL");
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume(); 
		// Once the global isFinishing flag is set, returning to this screen finishes it and
		// System.exit ends the whole process.
		if(ApplicationGlobal.isFinishing){
			finish();
	        System.exit(0);
		}
	}
	
	/**
	 * For the three tabs, whitens the tapped one with black text, greys the other two with white
	 * text, sets type and reloads page 1. Any other view id only resets pageNum.
	 */
	public void onClick(View v) {
		pageNum = 1;
		switch (v.getId()) {
		case (R.id.v1):
			v1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			v2.setBackgroundColor(Color.parseColor("#A9A9A9"));
			v3.setBackgroundColor(Color.parseColor("#A9A9A9"));

			tv_1.setTextColor(Color.BLACK);
			tv_2.setTextColor(Color.WHITE);
			tv_3.setTextColor(Color.WHITE);
			type = "1";
			getData(1, "QInfoL");
			break;
		case (R.id.v2):
			v2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			v1.setBackgroundColor(Color.parseColor("#A9A9A9"));
			v3.setBackgroundColor(Color.parseColor("#A9A9A9"));
			tv_2.setTextColor(Color.BLACK);
			tv_1.setTextColor(Color.WHITE);
			tv_3.setTextColor(Color.WHITE);
			type = "2";
			getData(1, "QInfoL");
			break;
		case (R.id.v3):
			v2.setBackgroundColor(Color.parseColor("#A9A9A9"));
			v1.setBackgroundColor(Color.parseColor("#A9A9A9"));
			v3.setBackgroundColor(Color.parseColor("#FFFFFF"));

			tv_2.setTextColor(Color.WHITE);
			tv_1.setTextColor(Color.WHITE);
			tv_3.setTextColor(Color.BLACK);
			type = "3";
			getData(1, "QInfoL");
			break;
		default:
			break;
		}
	}
	/**
	 * Runs a name search on a new thread. Unlike getData, an empty result posts message 3, which
	 * on a first page only shows the no-data toast and leaves the current list in place.
	 */
	public void searchData(final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {
					getManagerId();

					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					String QType = "QInfoMsg";
					String pararmName = "QInfoName";
					// A null search text becomes "" before going through toStringJCE into the
					// QInfoName parameter.
					paramValue = StringUtil.isNullOrEmpty(paramValue) ? ""
							: paramValue;
					String jsonUrl = "JSONSearch?QType=" + QType + "&latnId="
							+ getLatnId() + "&pageNum=" + pageNum + "&"
							+ pararmName + "=" + toStringJCE(paramValue);
					String body = getBody(jsonUrl);

					JSONArray array = new JSONArray(body);
					if(array.length() > 0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("infoId", obj.getString("infoId").trim());
							item.put("paramValue1", obj.getString("infoName")
									.trim());
							item.put("paramValue2",
									(obj.getString("managerName").trim() + "-"
											+ obj.getString("createDate")
													.trim()));
							item.put("paramValue3", obj.getString("disNum")
									.trim());
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = rows;
						msg.arg1 = pageNum;
						mHandler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what = 3 ;
						mHandler.sendMessage(msg) ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Lists two-text rows, with an optional trailing next-page row. It keeps the list it was given
	 * rather than a copy, so rows appended to that list appear after notifyDataSetChanged.
	 */
	class CommonTwoListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> list;
		/**
		 * -1 means no row is highlighted.
		 */
		private int selectItem = -1;
		/**
		 * 1 paints the first text red and 2 the second. Only the four-argument int constructor
		 * sets it.
		 */
		private int redRow = 0;
		private int pageNum = 1;
		private int listNum = 0;
		/**
		 * false removes the next-page row. Only the boolean constructor changes it.
		 */
		private boolean ifPage = true;
		private int height = 0;
		
		public CommonTwoListAdapter(Context mContext,
				List<Map<String, Object>> list, int pageNum) {
			this.mContext = mContext;
			this.list = list;
			this.pageNum = pageNum;
			// height counts 15 per row, so 12 rows give 180, and an empty list gives 1.
			if (list.size() > 0) {
				this.height = 15 * list.size();
			} else {
				this.height = 1;
			}
		}

		public CommonTwoListAdapter(Context mContext,
				List<Map<String, Object>> list, int pageNum, int redRow) {
			this.mContext = mContext;
			this.list = list;
			this.redRow = redRow;
			this.pageNum = pageNum;
			if (list.size() > 0) {
				this.height = 15 * list.size();
			} else {
				this.height = 1;
			}
		}

		public CommonTwoListAdapter(Context mContext,
				List<Map<String, Object>> list, int pageNum, boolean ifPage) {
			this.mContext = mContext;
			this.list = list;
			this.pageNum = pageNum;
			this.ifPage = ifPage;
			if (list.size() > 0) {
				this.height = 15 * list.size();
			} else {
				this.height = 1;
			}
		}

		public int getHeight() {
			return this.height;
		}

		@Override
		public int getCount() {
			int count;
			if (ifPage) {
				listNum = JsonAConUtil.pageNums * pageNum;
				if (list.size() < listNum) {
					count = list.size();
				} else {
					// 最后一个为下一页按钮
					count = list.size() + 1;
				}
			} else {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The position equal to pageNums*pageNum is the next-page row. Each call inflates a
			// new view and never reuses convertView.
			listNum = JsonAConUtil.pageNums * pageNum;
			// The single & evaluates both sides; with ifPage false the next-page layout is never
			// used.
			if (position == listNum & ifPage) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.nextpage_list_layout, null);
				// height is reset to 15 per expected row, e.g. 150 for a listNum of 10.
				this.height = 15 * listNum;
			} else if (position != list.size()) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_common_listview_layout_two, null);
				if (list.size() > 0) {
					this.height = 15 * listNum;
				}
				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.RelativeLayout_listview_layout_2_);
				TextView tv1 = (TextView) convertView
						.findViewById(R.id.tv_commonparam1);
				TextView tv2 = (TextView) convertView
						.findViewById(R.id.tv_commonparam2);
				TextView tv3 = (TextView) convertView
						.findViewById(R.id.tv_commonparam3);
				// Tapping the third text opens EvaluationListActivity for this row's infoId;
				// position is captured for each inflated view.
				tv3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_commonparam3:
								Intent intent_ = new Intent(InforMainActivity.this, EvaluationListActivity.class) ;
								intent_.putExtra("infoId", list.get(position).get("infoId").toString());
								startActivity(intent_);
							break;
						default:
							break;
						}
					}
				});
				if (list.size() > 0) {
					Map<String, Object> item = list.get(position);
					if (item.get("paramValue1") != null) {
						String paramValue1 = item.get("paramValue1").toString();
						paramValue1 = StringUtil.isNullOrEmpty(paramValue1) ? ""
								: paramValue1;
						tv1.setText("   " + StringUtil.trim(paramValue1));
					}
					if (item.get("paramValue2") != null) {
						String paramValue2 = item.get("paramValue2").toString();
						paramValue2 = StringUtil.isNullOrEmpty(paramValue2) ? ""
								: paramValue2;
						tv2.setText("   " + StringUtil.trim(paramValue2));
					}
					if (item.get("paramValue3") != null) {
						String paramValue3 = item.get("paramValue3").toString();
						paramValue3 = StringUtil.isNullOrEmpty(paramValue3) ? ""
								: paramValue3;
						tv3.setText("" + StringUtil.trim(paramValue3));
					}
					// With redRow left at 0, as the three-argument constructor used here does,
					// neither text is painted red.
					if (redRow == 1) {
						tv1.setTextColor(Color.RED);
					} else if (redRow == 2) {
						tv2.setTextColor(Color.RED);
					}
					// The highlight is drawn only once: selectItem goes back to -1, so the next
					// redraw of this row uses the layout's colours.
					if (position == selectItem) {
						tv1.setTextColor(Color.rgb(41, 41, 41));
						tv2.setTextColor(Color.rgb(255, 255, 255));
						selectItem = -1 ;
					}
				}
			}
			return convertView;
		}

	}
	// 按手机号登录并保存岗位信息
	private void getLogInfo(final String tele) {
		// The login thread posts handler message 1 once both preference stores are committed, and
		// 2 on an empty array or any exception.
		showLoadProgressDialog() ;
		new Thread() {
			public void run() {
				super.run();
				String body;
				Message msg = handler.obtainMessage() ;
				try {
					PackageManager pm = getPackageManager();
					String url = "JSONLogin?sType=android&relaMobile="+tele;
					body = getBody(url);
					JSONArray log_array = new JSONArray(body);
					if(log_array.length() > 0){
						JSONObject log_obj = log_array.getJSONObject(0);
						// staffCode and managerTypeID use getString, so a record missing either
						// one throws and posts 2. The other fields use optString and store "" when
						// absent.
						String staffCode = log_obj.getString("staffCode");
						String managerTypeID = log_obj.getString("managerTypeID");

						// Staff code, manager type, manager id and latn id also go to the separate
						// WADE_MOBILE_STORAGE_APP store, besides the full set written to settings.
						String PREFS_NAME = "WADE_MOBILE_STORAGE_APP";
						SharedPreferences	settings_app = getSharedPreferences(
								PREFS_NAME, 0);
						SharedPreferences.Editor editorApp = settings_app.edit();
						editorApp.putString("staffCode",staffCode );
						editorApp.putString("managerTypeID",managerTypeID );
						editorApp.putString("managerID", log_obj.optString("managerID"));
						editorApp.putString("latnId",log_obj.optString("latnId"));
						// commit writes synchronously on this background thread, so the values are
						// stored before message 1 makes the main thread read them.
						editorApp.commit();
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("staffCode",staffCode);
						editor.putString("managerID", log_obj.optString("managerID"));
						editor.putString("managerTypeID", managerTypeID);
						editor.putString("SID", log_obj.optString("SID"));
						editor.putString("staffID", log_obj.optString("staffID"));
						editor.putString("areaID", log_obj.optString("areaID"));
						editor.putString("staffName", log_obj.optString("staffName"));
						editor.putString("areaName", log_obj.optString("areaName"));
						editor.putString("fullAreaName", log_obj.optString("fullAreaName"));
						editor.putString("ifComputer", log_obj.optString("ifComputer"));
						editor.putString("managerTypeName", log_obj.optString("managerTypeName"));
						editor.putString("latnId", log_obj.optString("latnId"));
						editor.putString("sumAreaId", log_obj.optString("sumAreaId"));
						editor.putString("areaTypeId", log_obj.optString("areaTypeId"));
						editor.putString("ifContract", log_obj.optString("ifContract"));
						editor.putString("relaMobile", log_obj.optString("relaMobile"));
						// salesManagerType is always written, as "" when absent, so a value from
						// an earlier login is replaced.
						if(log_obj.has("salesManagerType")) {
							editor.putString("salesManagerType", log_obj.optString("salesManagerType"));
						} else {
							editor.putString("salesManagerType", "");
						}
						
						editor.putInt("managerIdNum", 1);
						
						// Example: areaName "A", managerTypeName "B" and managerID "7" give
						// "A_B(7)". That string is stored under managerTypeName0 and also as a key
						// whose value is "7".
						String name = log_obj.optString("areaName") + "_" + log_obj.optString("managerTypeName") + "(" + log_obj.optString("managerID") + ")";
						editor.putString("managerTypeName0", name);
						editor.putString(name, log_obj.optString("managerID"));
						editor.commit();
						msg.what = 1 ;
						handler.sendMessage(msg) ;
					}else {
						msg.what = 2 ;
						handler.sendMessage(msg) ;
					}
				} catch (Exception e) {
					msg.what = 2 ;
					handler.sendMessage(msg) ;
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns the subscriber id from TelephonyManager. do_AtOpLogin reads it on the main thread
	 * before starting its own thread.
	 */
	public String getImsi() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSubscriberId();
	}
	/**
	 * Assigns the shared progressDialog field, which mHandler dismisses when its messages arrive.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在验证登录中,请稍后..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	/**
	 * Logs in with the app version, subscriber id and othManagerid, writes the returned staff
	 * fields, and posts handler message 1 on success or 2 on an empty array or an exception.
	 */
	private void do_AtOpLogin(Context context ) {
		final String imsi = getImsi();
		showProgressDialog() ;
		new Thread(){
			public void run() {
				super.run();
				try {
					String body;
					// Same store name as settings from onCreate, so handler message 1 picks up
					// these values.
					SharedPreferences setting = getSharedPreferences("WADE_MOBILE_STORAGE", 0);
					PackageManager pm = getPackageManager();
					String url = "JSONLogin?sType=Android&tType=android&sVersion="
							+ getVersionName(pm) + "&imsi=" + imsi + "&managerID="+othManagerid;
					body = getBody(url);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
								String staffCode = obj.optString("staffCode");
								String managerTypeID = obj.optString("managerTypeID");
								String password = obj.optString("passWord");
								SharedPreferences.Editor editor = setting.edit();
								editor.putString("SID", obj.optString("SID"));
								editor.putString("areaTypeId", obj.optString("areaTypeId"));
								editor.putString("ifContract", obj.optString("ifContract"));
								editor.putString("staffID", obj.optString("staffID"));
								editor.putString("areaID", obj.optString("areaID"));
								editor.putString("staffName", obj.optString("staffName"));
								editor.putString("fullAreaName", obj.optString("fullAreaName"));
								editor.putString("ifComputer", obj.optString("ifComputer"));
								editor.putString("managerTypeName", obj.optString("managerTypeName"));
								editor.putString("areaName", obj.optString("areaName"));
								editor.putString("latnId", obj.optString("latnId"));
								editor.putString("sumAreaId", obj.optString("sumAreaId"));
								editor.putString("relaMobile", obj.optString("relaMobile"));
								if (obj.has("salesManagerType") ) {
									editor.putString("salesManagerType",obj.optString("salesManagerType"));
								}
								else
								{
									editor.putString("salesManagerType", "");
								}

								editor.putInt("managerIdNum", 1);

								// Same naming as in getLogInfo: areaName, managerTypeName and
								// managerID give a key such as "A_B(7)" that maps to the manager
								// id.
								String name = obj.optString("areaName") + "_" + obj.optString("managerTypeName") + "(" + obj.optString("managerID") + ")";
								editor.putString("managerTypeName0", name);
								editor.putString(name, obj.optString("managerID"));
								
								editor.commit();
								Message msg = new Message() ;
								msg.what = 1 ;
								handler.sendMessage(msg) ;
						
					} else {
						Message msg = new Message() ;
						msg.what = 2 ;
						handler.sendMessage(msg) ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}

		}.start();

	}
	
	/**
	 * Looks up the manager for tele_nbr. A first record posts 3, which starts do_AtOpLogin with
	 * that managerId; an empty array or an exception posts 4, which ends the screen with a toast.
	 */
	private void getOthManger(){
		new Thread(){
			public void run() {
				try {
					String body = getBody("JSONUserArriveServlet?QType=queryOperationMaintenance&mobile="
							+ tele_nbr);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = (JSONObject) array.get(0);
						othManagerid = obj.optString("managerId").trim();
						Message msg = new Message() ;
						msg.what = 3 ;
						handler.sendMessage(msg) ;
					}else{
						Message msg = new Message() ;
						msg.what = 4 ;
						handler.sendMessage(msg) ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message() ;
					msg.what = 4 ;
					handler.sendMessage(msg) ;
				}
			};
		}.start();
	}
	// 查询手机号的登录状态，code为0时需补全用户信息
	private void getNbrMsg(){
		// Only a code of "0" on the first record opens the binding screen. Any other code, an
		// empty array or an exception falls through to getLogInfo via message 12.
		new Thread(){
			public void run() {
				try {
					String body = getBody("JSONLogin?loginType=codeLogin&sType=android&relaMobile=" + tele_nbr);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						JSONObject obj = (JSONObject) array.get(0);
						String returnCode = obj.optString("code") ;
						if("0".equals(returnCode)){
							Message msg = new Message() ;
							msg.what = 13 ;	
							handler.sendMessage(msg) ;
						}else {
							Message msg = new Message() ;
							msg.what = 12 ;
							handler.sendMessage(msg) ;
						}
					}else {
						Message msg = new Message() ;
						msg.what = 12 ;
						handler.sendMessage(msg) ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message() ;
					msg.what = 12 ;
					handler.sendMessage(msg) ;
				}
			};
		}.start();
	}
	
}
