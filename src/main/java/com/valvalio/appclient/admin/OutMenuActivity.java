/*
 * Shows the external-network main menu: a two-tile grid, two shortcut panels and a profile button
 * that each start another activity. onCreate builds the tile data in arrayList, and onResume wraps
 * it in CommonListThreeAdapter and attaches the tile click handler, which picks a target by
 * matching the tile's text against string resources. The map tile goes through mHandler, which
 * scans installed packages, sets the shared flag and then either launches the companion app
 * through MoveProject or offers a download. Horizontal flings on the grid area, measured by
 * gestureDetector, switch to neighbouring screens, and Back asks for confirmation before ending
 * the whole process.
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
import com.valvalio.appclient.activity.archive.PublicShowActivity;
import com.valvalio.appclient.activity.archive.VisitMainActivity;
import com.valvalio.appclient.activity.archive.WaitDealActivity;
import com.valvalio.appclient.activity.archive.ZqServiceActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;
import com.valvalio.appclient.activity.opportunity.BusinessOpportunityManagerActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.MoveProject;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能概要：外网Main
 */
public class OutMenuActivity extends JSONWadeActivity implements View.OnTouchListener,
		MenuItem.OnMenuItemClickListener {
	private JSONArray array;
	private JSONObject obj;
	private ArrayList<Map<String, Object>> arrayList;
	private List<Map<String, Object>> list_custInfo;
	private GridView mGridView;
	private TextView gridview_tt;
	private ImageView btn_mine;
	private SimpleAdapter competitionAdapter;
	private CommonListThreeAdapter adapter;
	private MoveProject moveProject;
	private List<PackageInfo> packageInfos;
	private PackageManager pm;
	/**
	 * Shared between the map tile click and mHandler: the click resets it to false, the package
	 * scan sets it true when the target package is installed, and confirming the download dialog
	 * also sets it true.
	 */
	private Boolean flag = false;
	private int count_;

	private LinearLayout compe_info;
	private LinearLayout sweep_floor;

	private RelativeLayout imageView_home;
	private RelativeLayout imageView_more;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_show;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ExitApplication, whose exit call in onKeyDown is used to
		// close the application.
		ExitApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView; Android rejects the request
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.out_show);

		// login_in提示
		if (!isLogin()) {
			// Only starts the login screen; setup below still runs, so this menu stays beneath the
			// login activity in the back stack.
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
		}

		compe_info = (LinearLayout) findViewById(R.id.compe_info);
		sweep_floor = (LinearLayout) findViewById(R.id.sweep_floor);

		compe_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(OutMenuActivity.this,
						InforMainActivity.class);
				// Tells InforMainActivity it was opened from this menu rather than from another
				// entry point.
				mIntent.putExtra("flag", "outMenu");
				startActivity(mIntent);

			}
		});

		sweep_floor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(OutMenuActivity.this,
						SweepFloorActivity.class);
				startActivity(mIntent);

			}
		});

		LinearLayout nine_linearlayout = (LinearLayout) super
				.findViewById(R.id.nine_linearlayout);
		mGridView = (GridView) findViewById(R.id.gridview1);
		pm = this.getPackageManager(); // 获得PackageManager对象
		arrayList = new ArrayList<Map<String, Object>>();
		// Runs for i = 1 and i = 2 only, giving exactly two tiles: i = 1 is the gridview_3 text
		// with the knowledge icon and i = 2 is the gridview_15 text with the product-show icon.
		// Images are stored as resource ids, which the adapter later turns back into ints.
		for (int i = 1; i < 3; i++) {
			// 获得数据并封装成Map
			Map<String, Object> map = new HashMap<String, Object>();

			if (i == 1) {
				map.put("itemImage", R.drawable.my_knowledge_148);
				map.put("itemText", getResources().getString(R.string.gridview_3));
			}
			if (i == 2) {
				map.put("itemImage", R.drawable.product_show);
				map.put("itemText",
						getResources().getString(R.string.gridview_15));
			}
			// 添加数据
			arrayList.add(map);
		}

		// Marking the views long-clickable makes them consume the down event, so the later move
		// and up events keep reaching onTouch and the gesture detector can recognise a fling.
		nine_linearlayout.setOnTouchListener(this);
		nine_linearlayout.setLongClickable(true);
		mGridView.setLongClickable(true);
		mGridView.setOnTouchListener(this);
		
		btn_mine = (ImageView)findViewById(R.id.btn_mine);
		btn_mine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the application context, so OutMain_more is started outside this activity's
				// own context.
				Intent integral = new Intent(getApplicationContext(), OutMain_more.class);
				startActivity(integral);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is intercepted and always reported as handled, so the activity is not finished by
		// the default Back behaviour; only the dialog's confirm button ends the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(OutMenuActivity.this).setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Caches are cleared and registered activities are closed before the
							// process is killed, because killProcess ends everything at once and
							// nothing after it runs.
							cleanAllCache();
							ExitApplication.getInstance().exit(am);
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 判断程序是否已经安装
	 */
	private Boolean isExistSoft(String pkgName) {
		// Reads packageInfos, which is assigned only inside mHandler cases 14 and 1, so those must
		// have run first. It returns true on the first matching package name and false after a
		// full pass without one.
		Boolean isExist = false;
		Iterator itor = packageInfos.iterator();
		while (itor.hasNext()) {
			PackageInfo info = (PackageInfo) itor.next();
			if (pkgName.equals(info.packageName)) {
				isExist = true;
				return isExist;
			}
		}
		return isExist;

	}

	/**
	 * Created as a field during construction on the main thread, so its messages are handled on
	 * the UI thread after the current event finishes rather than inline with the sender.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				// Fetches the full installed-package list each time and keeps it in packageInfos,
				// where isExistSoft can read it later. The loop does not stop at the first match;
				// it only ever raises flag to true.
				packageInfos = pm.getInstalledPackages(0);
				Iterator itor = packageInfos.iterator();
				while (itor.hasNext()) {
					PackageInfo info = (PackageInfo) itor.next();
					// 判断是否存在该程序，存在这调用启动程序名称，com.valvalio.maplocation是程序包的名称
					if ("com.valvalio.maplocation".equals(info.packageName)) {
						flag = true;
						System.out.println("@:" + flag.toString());
					}
				}
				System.out.println("***:" + flag.toString());

				// flag is still false only when no installed package matched; otherwise the
				// companion app is launched by package name. moveProject must already be set,
				// because this branch dereferences it in both outcomes.
				if (flag == false) {
					new AlertDialog.Builder(OutMenuActivity.this)
							.setTitle("提示")
							.setMessage("该功能需下载数据包，请选择是否下载!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// flag is set before the download starts, so a later
											// scan in the same session begins from whatever value
											// the next click resets it to.
											flag = true;
											moveProject.DownloadProgram();
										}
									}).setNegativeButton("取消", null).show();
				} else {
					moveProject.startProgram("com.valvalio.maplocation");
				}

				break;
			// Sent by the map tile click, which always resets flag and creates moveProject
			// immediately before sending. The logic matches case 14, but it checks for com.gis.
			case 1:
				packageInfos = pm.getInstalledPackages(0);
				Iterator itor1 = packageInfos.iterator();
				while (itor1.hasNext()) {
					PackageInfo info = (PackageInfo) itor1.next();
					// 判断是否存在该程序，存在这跳转程序名称，com.gis是程序包的名称
					if ("com.gis".equals(info.packageName)) {
						flag = true;
						System.out.println("@:" + flag.toString());
					}
				}
				System.out.println("***:" + flag.toString());

				if (flag == false) {
					new AlertDialog.Builder(OutMenuActivity.this)
							.setTitle("提示")
							.setMessage("该功能需下载数据包，请选择是否下载!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											flag = true;
											moveProject.DownloadProgram();
										}
									}).setNegativeButton("取消", null).show();
				} else {
					moveProject.startProgram("com.gis");
				}
				break;
			// Rebuilds the grid adapter from the current arrayList and list_custInfo, the same
			// work onResume does.
			case 4:
				adapter = new CommonListThreeAdapter(OutMenuActivity.this,
						arrayList, list_custInfo);
				mGridView.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		// Returning false leaves menu item clicks to the default handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the two registered views goes to the detector, and its result decides
		// whether the view's own handling is skipped.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Threshold example: on a 1080-pixel-wide display, screen / 3 is 360, so a swipe more than 360
	 * pixels to the right opens SearchActivity and one more than 360 pixels to the left opens
	 * Main_more. Either way this activity finishes.
	 */
	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					int screen = getWindowManager().getDefaultDisplay()
							.getWidth();
					// The two checks are opposite in sign, so at most one of them is true for a
					// single fling.
					if (e2.getX() - e1.getX() > screen / 3) {
						Intent mIntent = new Intent(OutMenuActivity.this,
								SearchActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						finish();
					}
					if (e1.getX() - e2.getX() > screen / 3) {
						Intent mIntent = new Intent(OutMenuActivity.this,
								Main_more.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}
					// The superclass result is returned whether or not a screen switch happened.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not just once, so a fresh adapter and item listener are attached
		// each time the screen returns to the foreground.
		adapter = new CommonListThreeAdapter(OutMenuActivity.this, arrayList,
				list_custInfo);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> itemMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);// 获取gridview中的值
				// Each branch is a separate if rather than an else-if, so every comparison runs;
				// if two resources held the same text, one tap would start several activities.
				// With the two tiles built in onCreate, only the gridview_3 branch
				// (KnowledgeInfoInvokActivity) and the gridview_15 branch (PublicShowActivity) can
				// match.
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_1))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							QueryCommonActivity.class);
					mIntent.putExtra("urlName", "我的客户");
					mIntent.putExtra("url", "QCustMsg");
					mIntent.putExtra("urlParamName", "客户名称");
					mIntent.putExtra("urlParamValue", "custName");
					mIntent.putExtra("judge", "Main_");
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_2))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							WaitDealActivity.class);
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_3))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							KnowledgeInfoInvokActivity.class);
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_4))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							InforMainActivity.class);
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_5))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							MyLogsActivity.class);
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_6))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							VisitMainActivity.class);
					mIntent.putExtra("if_Visit", "1");
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_7))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							ProblemActivity.class);
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_15))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							PublicShowActivity.class);
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.opp_manager))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							BusinessOpportunityManagerActivity.class);
					startActivity(mIntent);
				}
				// 进行判断，电子地图是否下载还是加载
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_8))) {
					// flag and moveProject are prepared here, before the message is sent, because
					// mHandler case 1 reads both when it runs.
					flag = false;// 设置flag值
					moveProject = new MoveProject(OutMenuActivity.this,
							getPackageManager(), getLatnId(),
							isLoginManager(), "Gis", getAreaTypeID(),
							getLoginSysType()); // 实例化对象
					// The package check is queued on mHandler rather than done inline, so it runs
					// after this click callback returns.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_9))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							MyGridActivity.class);
					startActivity(mIntent);
				}

				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_10))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							ZqServiceActivity.class);
					mIntent.putExtra("judge", "Main_show_nine");
					startActivity(mIntent);
				}
				// 我的用户
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_12))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							QueryCommonActivity.class);
					mIntent.putExtra("urlName", "我的用户");
					mIntent.putExtra("url", "QServMsg");
					mIntent.putExtra("urlParamName", "用户号码");
					mIntent.putExtra("urlParamValue", "accNbr");
					mIntent.putExtra("judge", "Main_");
					startActivity(mIntent);
				}
				if (itemMap.get("itemText").equals(
						getResources().getString(R.string.gridview_13))) {
					Intent mIntent = new Intent(OutMenuActivity.this,
							MenuMarketingSearchActivity.class);
					startActivity(mIntent);
				}

			}
		});
		// Checked after the grid is set up; when the global finishing flag is set, the activity
		// ends and System.exit stops the VM, so resuming any screen after an app-wide exit request
		// closes the app.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 自定义一个九宫格VIEW
	 */
	class CommonListThreeAdapter extends BaseAdapter {
		/**
		 * Used only to inflate tile layouts.
		 */
		private Context mContext;
		private List<Map<String, Object>> list;
		private List<Map<String, Object>> list_custInfo;

		public CommonListThreeAdapter(Context context,
				List<Map<String, Object>> list,
				List<Map<String, Object>> list_custInfo) {
			this.mContext = context;
			this.list = list;
			// list_custInfo is stored, but getView reads only list, so tiles come solely from the
			// itemText and itemImage entries.
			this.list_custInfo = list_custInfo;
		}

		@Override
		public int getCount() {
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
			// A new tile view is inflated on every call and convertView is ignored; the
			// gridview_tt text view is looked up but not filled.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.grid_gridview_layout, null);
			ImageView gridview_imageview = (ImageView) view
					.findViewById(R.id.gridview_imageview);
			TextView gridview_tt = (TextView) view.findViewById(R.id.gridview_tt);
			TextView gridview_tv = (TextView) view
					.findViewById(R.id.gridview_tv);

			// Guards against an empty list; when it is empty, the inflated layout is returned
			// without text or image.
			if (list.size() > 0) {
				Map<?, ?> map = list.get(position);

				if (map.get("itemText") != null) {
					String zqTitle = map.get("itemText").toString();
					if (StringUtil.isNullOrEmpty(zqTitle)) {
						zqTitle = "";
					}
					gridview_tv.setText(StringUtil.trim(zqTitle));
				}
				if (map.get("itemImage") != null) {
					String itemImage = map.get("itemImage").toString();
					if (StringUtil.isNullOrEmpty(itemImage)) {
						itemImage = "";
					}
					// itemImage holds a drawable resource id that was stored as an Integer, so
					// toString followed by parseInt recovers the same id; for example,
					// R.drawable.product_show goes to a decimal string and back to that int.
					gridview_imageview.setImageResource(Integer
							.parseInt(itemImage));
				}
			}
			return view;
		}
	}
}
