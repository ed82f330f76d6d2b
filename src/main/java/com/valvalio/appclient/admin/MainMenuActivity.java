/*
 * Shows the main menu as a grid of feature entries, opens the matching screen when an entry is
 * tapped, and moves to a neighbouring screen on a horizontal swipe. onCreate builds the grid data
 * as label/image maps, fewer of them when getifComputer returns "0". onResume binds that data
 * through the inner adapter and installs a click dispatcher that picks the target screen by
 * comparing each entry's label text. The GIS entry instead sends a Handler message that scans the
 * installed packages and either launches the companion app or offers to download it through
 * MoveProject; it shares the flag and moveProject fields with the click code. The back key asks
 * for confirmation, then clears the cache and kills the process.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.InforMainActivity;
import com.valvalio.appclient.activity.archive.KnowledgeInfoInvokActivity;
import com.valvalio.appclient.activity.archive.MenuMarketingSearchActivity;
import com.valvalio.appclient.activity.archive.MyGridActivity;
import com.valvalio.appclient.activity.archive.MyLogsActivity;
import com.valvalio.appclient.activity.archive.MyReprotListActivity;
import com.valvalio.appclient.activity.archive.ThematicActivity;
import com.valvalio.appclient.activity.archive.VisitMainActivity;
import com.valvalio.appclient.activity.archive.WaitDealActivity;
import com.valvalio.appclient.activity.archive.ZdQueryActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityManagerActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.MoveProject;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主菜单界面：以九宫格展示各功能入口，左右滑动切换到相邻页面
 */
public class MainMenuActivity extends JSONWadeActivity implements
		View.OnTouchListener, MenuItem.OnMenuItemClickListener {

	private RelativeLayout imageView_show, imageView_search, imageView_more,
			imageView_home;
	private ImageView iv_show_l, iv_show_r, iv_show_z_c, iv_search_l,
			iv_search_r, iv_search_z_c, iv_home_l, iv_home_r, iv_home_z_c,
			iv_set_l, iv_set_r, iv_set_z_c;
	private LinearLayout iv_show_z, iv_search_z, iv_set_z, iv_home_z, compe_info, sweep_floor;
	private TextView gridview_tt;
	private GridView mGridView;
	/**
	 * Grid entries in display order, each a HashMap with an "itemImage" drawable id (Integer) and
	 * an "itemText" label string; the click dispatcher relies on both keys.
	 */
	private ArrayList<Map<String, Object>> arrayList;
	private List<Map<String, Object>> list_custInfo;
	private JSONObject obj;

	private PackageManager pm;
	private List<PackageInfo> packageInfos;
	private CommonListThreeAdapter adapter;
	private JSONArray array;
	private SimpleAdapter competitionAdapter;
    /**
     * True once the target package is found among the installed packages, or once the user agrees
     * to download it; the GIS click resets it to false before each check.
     */
    private Boolean flag=false;
	/**
	 * Created by the GIS grid click just before message 1 is sent, so the handler cases that call
	 * it must only run after that click.
	 */
	private MoveProject moveProject;
	private int count_;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the same ExitApplication singleton whose exit is called when the user
		// confirms quitting in onKeyDown.
		ExitApplication.getInstance().addActivity(this);
		// Must run before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_show);
		initMenu(MainMenuActivity.this, 2);
		// When not logged in, the login screen is opened on top, but this method still goes on and
		// builds the menu underneath.
		if (!isLogin()) {
			Intent mIntent = new Intent(MainMenuActivity.this,
					LoginActivity.class);
			this.startActivity(mIntent);
		}
		compe_info = (LinearLayout) findViewById(R.id.compe_info);
		sweep_floor = (LinearLayout) findViewById(R.id.sweep_floor);
		compe_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(MainMenuActivity.this,
						InforMainActivity.class);
				// 传递所属tab页
				mIntent.putExtra("flag","mainMenu");
				MainMenuActivity.this.startActivity(mIntent);
			}
		});
		sweep_floor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(MainMenuActivity.this,
						SweepFloorActivity.class);
				MainMenuActivity.this.startActivity(mIntent);

			}
		});

		LinearLayout layout=(LinearLayout)findViewById(R.id.nine_linearlayout);
		mGridView = (GridView) findViewById(R.id.gridview1);
		
		
		pm = getPackageManager();
		arrayList = new ArrayList<Map<String, Object>>();

		// Grid size depends on getifComputer: with "0", count is 3 and the loop below yields two
		// entries (customers and users); otherwise count is 12 and it yields eleven entries.
		int count;
		if (getifComputer().equals("0")) {
			count = 3;
		} else {
			count = 12;
		}
		
		// The loop starts at 1 and stops before count, so i runs 1..2 or 1..11. The item at grid
		// position p therefore comes from i = p + 1; for example, position 3 is i = 4, the grid
		// task entry.
		for (int i = 1; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (i == 1) {
				//我的客户
				map.put("itemImage", R.drawable.my_cust_148);
				map.put("itemText", getResources().getString(R.string.gridview_1));
			}
			if (i == 2) {
				//我的用户
				map.put("itemImage", R.drawable.my_visit_148);
				map.put("itemText", getResources().getString(R.string.gridview_12));
			}
			if (i == 3) {
				//待处理
				map.put("itemImage", R.drawable.my_work_148);
				map.put("itemText", getResources().getString(R.string.gridview_2));
			}
			if (i == 4) {
				// 我的网格任务
				map.put("itemImage",  R.drawable.floor);
				map.put("itemText",  getResources().getString(R.string.gridview_9));
			}
			if (i == 5) {
				//我的日志
				map.put("itemImage", R.drawable.my_log_148);
				map.put("itemText", getResources().getString(R.string.gridview_5));
			}
			if (i == 16) {
 				map.put("itemImage", R.drawable.my_visit_148);
				map.put("itemText", getResources().getString(R.string.gridview_6));
			}
			if (i == 6) {
 				map.put("itemImage", R.drawable.my_knowledge_148);
				map.put("itemText", getResources().getString(R.string.gridview_3));
			}
			if (i == 7) {
 				map.put("itemImage", R.drawable.my_project_148);
				map.put("itemText", getResources().getString(R.string.gridview_8));
			}
			if (i == 15) {
				map.put("itemImage", R.drawable.my_web_148);
				map.put("itemText", getResources().getString(R.string.gridview_14));
			}
			// 大数据
			if (i == 11) {
				map.put("itemImage", R.drawable.big_data_012);
				map.put("itemText", getResources().getString(R.string.gridview_012));
			}
			// 其他
			if (i == 9) {
				map.put("itemImage", R.drawable.product_show);
				map.put("itemText", getResources().getString(R.string.gridview_15));
			}
			
			if (i == 10) {
				map.put("itemImage", R.drawable.p_148);
				map.put("itemText", getResources().getString(R.string.opp_manager));
			}
			if (i == 8) {
				map.put("itemImage", R.drawable.my_web_148);
				map.put("itemText", getResources().getString(R.string.gridview_10));
			}
			//营销活动查询
			if (i == 13) {
 				map.put("itemImage", R.drawable.my_project_148);
				map.put("itemText", getResources().getString(R.string.gridview_13));
			}
			if (i == 14) {
 				map.put("itemImage", R.drawable.my_bss_order);
				map.put("itemText", getResources().getString(R.string.gridview_11));
			}
			 
			// Each map goes in as soon as its branch has filled it, so list order follows i and
			// not the order of the if blocks.
			arrayList.add(map);
		}
		// Both the outer layout and the grid forward touches to the gesture detector. Making them
		// long-clickable lets them consume the down event, so the following move and up events
		// still arrive and a fling can be recognised.
		layout.setOnTouchListener(this);
		layout.setLongClickable(true);
		mGridView.setLongClickable(true);
		mGridView.setOnTouchListener(this);
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed here (ret = true) so the activity does not finish by default. It only
		// exits if the user confirms in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(MainMenuActivity.this)
					.setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Clears the cache and runs ExitApplication's exit before the
									// process is killed, because nothing after killProcess will
									// run.
									cleanAllCache();
									ExitApplication.getInstance().exit(am);

									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	/**
	 * Turns a horizontal fling on the menu into navigation. A rightward fling opens SearchActivity
	 * and a leftward fling opens Main_more, each with its matching slide animation.
	 */
	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					int Width = getWindowManager().getDefaultDisplay()
							.getWidth();

					// The threshold is a third of the display width, using integer division. For
					// example, with a width of 1080 the threshold is 360, so a fling from x=100 to
					// x=500 (difference 400) opens search, while one ending at x=400 does nothing.
					if (e2.getX() - e1.getX() > Width / 3) {
 						Intent mIntent = new Intent(MainMenuActivity.this,
								SearchActivity.class);
						MainMenuActivity.this.startActivity(mIntent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						// Finishing here replaces this screen instead of stacking it, so repeated
						// swipes do not pile up menu copies. The two checks are opposite in sign,
						// so at most one of them fires.
						finish();
					}
					if (e1.getX() - e2.getX() > Width / 3) {
						Intent mIntent = new Intent(MainMenuActivity.this,
								Main_more.class);
						MainMenuActivity.this.startActivity(mIntent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}

					// SimpleOnGestureListener's default onFling returns false, so the fling is
					// reported as not consumed.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	public boolean onTouch(View v, MotionEvent event) {
		
		// Returns the detector's verdict. For a down event this is false, so the view's own
		// long-clickable handling takes the event.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the thread that
	 * builds the activity, the main thread. Its cases may therefore touch views and show dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// 刷新gridview
			case 4:
				adapter = new CommonListThreeAdapter(MainMenuActivity.this,
						arrayList, list_custInfo);
				mGridView.setAdapter(adapter);
				break;
			case 1:
				// Rescans all installed packages on every request. The loop only ever sets flag to
				// true, so the caller must clear it first or an earlier result carries over.
				packageInfos = pm.getInstalledPackages(0);
				for (PackageInfo packageInfo : packageInfos) {
					if ("com.gis".equals(packageInfo.packageName)) {
						flag=true;	
						System.out.println("@:"+String.valueOf(flag));

					}
				}
				System.out.println("***:"+String.valueOf(flag));
				// Package not found: asks the user before downloading; choosing cancel does
				// nothing further.
				if(!flag) {
					new AlertDialog.Builder(MainMenuActivity.this).setTitle("提示")
					.setMessage("该功能需下载数据包，请选择是否下载!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {				
						// Marks the package as handled before starting the download through
						// moveProject.
						flag=true;
						moveProject.DownloadProgram();
					}
				})
				.setNegativeButton("取消", null).show();
				}else{
					// Package found: moveProject starts the installed "com.gis" app.
					moveProject.startProgram("com.gis");
				}
 
				break;
			// Same check and flow as case 1, but for the "com.valvalio.maplocation" package, and
			// it also needs moveProject to exist already.
			case 14:
				packageInfos = pm.getInstalledPackages(0);
				for (PackageInfo packageInfo : packageInfos) {
					if ("com.valvalio.maplocation".equals(packageInfo.packageName)) {
						flag=true;	
						System.out.println("@:"+String.valueOf(flag));

					}
				}
				System.out.println("***:"+String.valueOf(flag));
				if(!flag) {
					new AlertDialog.Builder(MainMenuActivity.this).setTitle("提示")
					.setMessage("该功能需下载数据包，请选择是否下载!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {				
						flag=true;
						moveProject.DownloadProgram();
					}
				})
				.setNegativeButton("取消", null).show();
				}else{
					moveProject.startProgram("com.valvalio.maplocation");
				}
 
				break;
				
 
			}
		}
	};

	/**
	 * Grid adapter over the label/image maps; each cell shows the entry's image and trimmed label.
	 */
	class CommonListThreeAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> list, list_custInfo;

		public CommonListThreeAdapter(Context mContext,
				List<Map<String, Object>> list,
				List<Map<String, Object>> list_custInfo) {
			this.mContext = mContext;
			this.list = list;
			this.list_custInfo = list_custInfo;
		}

		@Override
		public int getCount() {
			// One cell per entry, so the count is 2 or 11 depending on the branch taken in
			// onCreate.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call and does not use convertView.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.grid_gridview_layout, null);
			ImageView gridview_imageview = (ImageView) view
					.findViewById(R.id.gridview_imageview);
 			TextView titleView = (TextView) view.findViewById(R.id.gridview_tt);
  			TextView gridview_tv = (TextView) view.findViewById(R.id.gridview_tv);
 
			if (list.size() > 0) {
				Map<String, Object> item = list.get(position);
				// A missing label leaves the cell text as inflated; an empty one is set to "".
				if (item.get("itemText") != null) {
 					String itemText = item.get("itemText").toString();
					if (StringUtil.isNullOrEmpty(itemText))
						itemText = "";
 
					gridview_tv.setText(StringUtil.trim(itemText));
 
				}
			 
				if (item.get("itemImage") != null) {
 					// The stored value is an Integer drawable id from onCreate. toString followed
 					// by parseInt turns it back into the same id for setImageResource.
 					String site_photo = item.get("itemImage").toString();
					if (StringUtil.isNullOrEmpty(site_photo))
						site_photo = "";
					 gridview_imageview.setImageResource(Integer.parseInt(site_photo));

				}

			}
 			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter and reattaches the click listener on every resume, so the grid
		// always reflects the current arrayList.
		adapter = new CommonListThreeAdapter(MainMenuActivity.this, arrayList, list_custInfo);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The cast holds because every entry was created as a HashMap in onCreate and
				// getItem returns the list element itself.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				//我的客户
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_1))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							QueryCommonActivity.class);
					mIntent.putExtra("urlName", "我的客户");
					mIntent.putExtra("url", "QCustMsg");
					// 传入查询参数
					mIntent.putExtra("urlParamName", "客户名称");
					mIntent.putExtra("urlParamValue", "custName");
					mIntent.putExtra("judge", "Main_");
					MainMenuActivity.this.startActivity(mIntent);
				}
				//待处理
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_2))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
 							WaitDealActivity.class);

					MainMenuActivity.this.startActivity(mIntent);
				}
				//知识库查询
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_3))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							KnowledgeInfoInvokActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
 
				//竞争情报
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_4))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							InforMainActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				//我的日志
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_5))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							MyLogsActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_6))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							VisitMainActivity.class);
					mIntent.putExtra("if_Visit", "1");
					MainMenuActivity.this.startActivity(mIntent);
				}
				//违规问题
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_7))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							ProblemActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				
				//增值产品展示
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_15))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							com.velbelia.otherdemo.MainActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				
				//商机管理
				if (hashMap.get("itemText").equals(getResources().getString(R.string.opp_manager))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							BusinessOpportunityManagerActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				//我的报表
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_11))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							MyReprotListActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				// 启动GIS程序，未安装时提示下载
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_8))) {
					// Order matters: flag is cleared and moveProject is built before the message
					// is sent, because handler case 1 reads both.
					flag = false;
					moveProject = new MoveProject(MainMenuActivity.this,
							getPackageManager(), getLatnId(), isLoginManager(), "Gis",
							getAreaTypeID(), getLoginSysType());
					// Sending through mHandler defers the package scan and any dialog until after
					// this click callback has returned.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_10))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							ZdQueryActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}

				// 我的网格任务
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_9))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							MyGridActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				//我的用户 
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_12))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							QueryCommonActivity.class);
					mIntent.putExtra("urlName", "我的用户");
					mIntent.putExtra("url", "QServMsg");
					mIntent.putExtra("urlParamName", "用户号码");
					mIntent.putExtra("urlParamValue", "accNbr");
					mIntent.putExtra("judge", "Main_");
					MainMenuActivity.this.startActivity(mIntent);
				}
				//营销活动查询
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_13))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							MenuMarketingSearchActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
				// 专区
				if (hashMap.get("itemText").equals(getResources().getString(R.string.gridview_012))) {
					Intent mIntent = new Intent(MainMenuActivity.this,
							ThematicActivity.class);
					MainMenuActivity.this.startActivity(mIntent);
				}
			}
		});
 		// When the global finishing flag is set, this screen closes and the whole VM exits as soon
 		// as it is resumed.
 		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Linear search by exact package name over packageInfos. It relies on that list having been
	 * filled by a handler scan first.
	 */
	private Boolean isExistSoft(String s) {
		for (PackageInfo packageInfo : packageInfos) {
			if (s.equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

 
	
}
