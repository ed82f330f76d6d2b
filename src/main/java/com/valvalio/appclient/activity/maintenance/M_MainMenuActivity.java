/*
 * Builds a maintenance main menu: a grid of feature tiles whose count depends on getifComputer(),
 * plus two shortcut panels, and sends each tap to another screen. onCreate fills arrayList with
 * one map per tile but leaves the grid empty; onResume attaches a fresh adapter and tap listener
 * every time the screen comes back. The back key asks for confirmation before shutting the whole
 * app down. mHandler answers messages that look for companion packages through the PackageManager
 * and either start them or offer a download, or that rebind the grid; packageInfos and flag are
 * shared between the handler and isExistSoft.
 */
package com.valvalio.appclient.activity.maintenance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.valvalio.appclient.activity.archive.MenuMarketingSearchActivity;
import com.valvalio.appclient.activity.archive.MyReprotListActivity;
import com.valvalio.appclient.activity.archive.ZqServiceActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;
import com.valvalio.appclient.admin.LoginActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.MoveProject;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class M_MainMenuActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{
	
	private RelativeLayout imageView_more,imageView_search,imageView_home,imageView_show;

	private ImageView iv_home_l, iv_home_r, iv_home_z_c, iv_search_l, iv_search_r, iv_search_z_c, iv_show_l, iv_show_r, iv_show_z_c , iv_set_l, iv_set_r,iv_set_z_c ;
	
	private LinearLayout iv_home_z, iv_search_z, iv_show_z, iv_set_z;
	
	/**
	 * Replaced with a new instance in onResume and on handler message 4, always wrapping the same
	 * arrayList.
	 */
	private CommonListThreeAdapter adapter;

	private SimpleAdapter competitionAdapter;

	private int count_;
	
	private TextView gridview_tt;
	
	private JSONObject obj;

	/**
	 * One HashMap per tile with keys itemImage (an Integer drawable id) and itemText (the label);
	 * filled once in onCreate and read by every adapter and by the tap listener.
	 */
	private ArrayList<Map<String, Object>> arrayList;
	private List<Map<String, Object>> list_custInfo;
	private JSONArray array;
	
	private GridView mGridView;
	private LinearLayout compe_info,sweep_floor;

	private MoveProject moveProject;
	private PackageManager pm;
	/**
	 * Null until handler message 1 or 14 loads the installed packages.
	 */
	private List<PackageInfo> packageInfos;

	/**
	 * Set to true when a wanted package is found or a download is accepted, and never set back to
	 * false in this class, so after that any later message 1 or 14 takes the start branch.
	 */
	private Boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets ExitApplication.exit close this screen together with the others
		// when the user confirms leaving.
		ExitApplication.getInstance().addActivity(this);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_main_show);
		isGongFang = true;
		isFromOther = false;
		initMenu(M_MainMenuActivity.this,2);
		//判断是否已经登录，如果没有登陆，则跳转至登录画面
		if(!isLogin()){
			Intent mIntent = new Intent(M_MainMenuActivity.this,LoginActivity.class);
			startActivity(mIntent);
		}
		compe_info = (LinearLayout) findViewById(R.id.compe_info);
		// Opens the same screen, with the same flag extra, as the sixth grid tile.
		compe_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(M_MainMenuActivity.this, InforMainActivity.class);
				mIntent.putExtra("flag", "mainMenu");
				startActivity(mIntent);
			}
		});
		sweep_floor = (LinearLayout) findViewById(R.id.sweep_floor);
		// Opens the same screen as the fifth grid tile.
		sweep_floor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(M_MainMenuActivity.this, SweepFloorActivity.class);
				startActivity(mIntent);
			}
		});
		LinearLayout layout = (LinearLayout) findViewById(R.id.nine_linearlayout);
		mGridView = (GridView) findViewById(R.id.gridview1);
		pm = getPackageManager();
		arrayList = new ArrayList<Map<String, Object>>();

		int count;
		// getifComputer() must not return null here. Example: "0" gives count 3, so the loop runs
		// for i = 1 and 2 and shows two tiles; any other value gives count 10 and all nine tiles.
		if(getifComputer().equals("0")){
			count =3;
		}else{
			count = 10;
		}

		// i starts at 1 so that i matches the mgridview_i resource; the tile for i sits at grid
		// position i - 1.
		for (int i = 1; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if(i == 1){
				map.put("itemImage", R.drawable.baobiao);
				map.put("itemText", getResources().getString(R.string.mgridview_1));
			}
			if(i == 2){
				map.put("itemImage", R.drawable.xuyue);
				map.put("itemText", getResources().getString(R.string.mgridview_2));
			}
			if(i == 3){
				map.put("itemImage", R.drawable.qianshou);
				map.put("itemText", getResources().getString(R.string.mgridview_3));
			}
			if(i == 4){
				map.put("itemImage", R.drawable.bsscx);
				map.put("itemText", getResources().getString(R.string.mgridview_4));
			}
			if(i == 5){
				map.put("itemImage", R.drawable.saolouxx);
				map.put("itemText", getResources().getString(R.string.mgridview_5));
			}
			if(i == 6){
				map.put("itemImage", R.drawable.jingzhengxx);
				map.put("itemText", getResources().getString(R.string.mgridview_6));
			}
			if(i == 7){
				map.put("itemImage", R.drawable.jifeicx);
				map.put("itemText", getResources().getString(R.string.mgridview_7));
			}
			if(i == 8){
				map.put("itemImage", R.drawable.zaixianxd);
				map.put("itemText", getResources().getString(R.string.mgridview_8));
			}
			if(i == 9){
				map.put("itemImage", R.drawable.xitongsz);
				map.put("itemText", getResources().getString(R.string.mgridview_9));
			}
			arrayList.add(map);
		}

		layout.setLongClickable(true);
		mGridView.setLongClickable(true);
	}


	/**
	 * 监听后退键，捕捉返回事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Returning true for the back key consumes it, so the activity is not finished while the
		// confirmation dialog is open.
		boolean result; 
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener(){ 

				public void onClick(DialogInterface arg0, int arg1) { 
					// Order matters: the cache is cleared and every registered activity is closed
					// before the process is killed, because nothing runs after killProcess.
					cleanAllCache();
					ExitApplication.getInstance().exit(am);
					android.os.Process.killProcess(android.os.Process.myPid());
				} 
			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){ 

				public void onClick(DialogInterface arg0, int arg1) { 
					// Cancelling only closes the dialog; the app stays on this menu.
					arg0.cancel(); 
				} 
			}).show(); 

			result=true; 
		} else { 
			result = super.onKeyDown(keyCode, event); 
		} 
		return result; 
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so the grid is empty until the first onResume after onCreate.
		adapter = new CommonListThreeAdapter(M_MainMenuActivity.this, arrayList, list_custInfo);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position); 

				// Tiles are matched by label text rather than position, so the listener works for
				// both the two-tile and nine-tile grids. Each check is a separate if, so a tile
				// starts every screen whose resource string equals its label.
				if (item.get("itemText").equals(getResources().getString(R.string.gridview_1))) {
					Intent mIntent = new Intent(M_MainMenuActivity.this, QueryCommonActivity.class);
					mIntent.putExtra("urlName", "我的客户");
					mIntent.putExtra("url", "QCustMsg");
					mIntent.putExtra("urlParamName", "客户名称");
					mIntent.putExtra("urlParamValue", "custName");
					mIntent.putExtra("judge", "Main_");
					startActivity(mIntent);
				}
				
				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_1))){
					Intent mIntent = new Intent(M_MainMenuActivity.this, MyReprotListActivity.class);
					startActivity(mIntent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_2))){
					Intent mIntent = new Intent(M_MainMenuActivity.this,MDefineListActivity.class);
					// The same list screen is opened with defType 2 here and with defType 3 for
					// the next tile.
					mIntent.putExtra("defType", 2);
					startActivity(mIntent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_3))){
					Intent mIntent = new Intent(M_MainMenuActivity.this,MDefineListActivity.class);
					mIntent.putExtra("defType", 3);
					startActivity(mIntent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_4))){
					Intent intent = new Intent(M_MainMenuActivity.this,MSearchActivity.class);
					// MSearchActivity is shared by two tiles and told apart by stype, 1 here and 2
					// for the seventh tile.
					intent.putExtra("stype", 1);
					startActivity(intent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_5))){
					Intent mIntent = new Intent(M_MainMenuActivity.this, SweepFloorActivity.class);
					startActivity(mIntent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_6))){
					Intent mIntent = new Intent(M_MainMenuActivity.this, InforMainActivity.class);
					mIntent.putExtra("flag", "mainMenu");
					startActivity(mIntent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_7))){
					Intent intent = new Intent(M_MainMenuActivity.this,MSearchActivity.class);
					intent.putExtra("stype", 2);
					startActivity(intent);
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_8))){
					// The eighth tile opens no screen; it only shows a short toast.
					ToastUtil.showShortToast(getApplicationContext(), "待开发。。。");
				}

				if(item.get("itemText").equals(getResources().getString(R.string.mgridview_9))){//更多
					Intent mIntent = new Intent(M_MainMenuActivity.this, MMain_more.class);
					startActivity(mIntent);
				}

				if (item.get("itemText").equals(getResources().getString(R.string.gridview_10))) {
					Intent mIntent = new Intent(M_MainMenuActivity.this, ZqServiceActivity.class);
					mIntent.putExtra("judge", "Main_show_nine");
					startActivity(mIntent);
				}
				if (item.get("itemText").equals(getResources().getString(R.string.gridview_12))) {
					Intent mIntent = new Intent(M_MainMenuActivity.this, QueryCommonActivity.class);
					mIntent.putExtra("urlName", "我的用户");
					mIntent.putExtra("url", "QServMsg");
					mIntent.putExtra("urlParamName", "用户号码");
					mIntent.putExtra("urlParamValue", "accNbr");
					mIntent.putExtra("judge", "Main_");
					startActivity(mIntent);
				}
				if (item.get("itemText").equals(getResources().getString(R.string.gridview_13))) {
					Intent mIntent = new Intent(M_MainMenuActivity.this, MenuMarketingSearchActivity.class);
					startActivity(mIntent);
				}
			}
		});

		// Checked on every resume after the listener is set up; when the global flag is on, the
		// activity finishes and the whole VM exits.
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		}
	}

	// 自定义样式gridview
	class CommonListThreeAdapter extends BaseAdapter {
		/**
		 * Context used only to get the LayoutInflater for each tile view.
		 */
		private Context mContext;
		private List<Map<String, Object>> list;
		private List<Map<String, Object>> list_custInfo;
		public CommonListThreeAdapter(Context mContext, List<Map<String, Object>> list,
				List<Map<String, Object>> list_custInfo) {
			super();
			this.mContext = mContext;
			this.list = list;
			this.list_custInfo = list_custInfo;
		}

		/**
		 * An empty list gives a grid with no tiles.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the item id; ids carry no other meaning.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new tile view is inflated on every call and convertView is never reused, so each
			// scroll or refresh builds fresh views.
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.grid_gridview_layout, null);

			ImageView gridview_imageview = (ImageView) layout
					.findViewById(R.id.gridview_imageview);
			
			TextView gridview_tt = (TextView) layout
					.findViewById(R.id.gridview_tt);

			TextView gridview_tv = (TextView) layout
					.findViewById(R.id.gridview_tv);

			// Skips filling when the list is empty; otherwise the tile at position is read
			// straight from the list.
			if (list.size() > 0) {

				Map<String, Object> map = list.get(position);

				if (map.get("itemText") != null) {
					// The label is trimmed before display; a null or empty label is shown as an
					// empty string.
					String temp = map.get("itemText").toString();

					if (StringUtil.isNullOrEmpty(temp)) {
						temp = "";
					}
					
					gridview_tv.setText(StringUtil.trim(temp));
				}

				if (map.get("itemImage") != null) {
					// itemImage holds an Integer resource id, so toString followed by
					// Integer.parseInt gives back the same id for setImageResource.
					String temp = map.get("itemImage").toString();
					if (StringUtil.isNullOrEmpty(temp)) {
						temp = "";
					}
					gridview_imageview.setImageResource(Integer.parseInt(temp));
					
				}
				
			}

			return layout;
		}
	}

	/**
	 * Linear scan of packageInfos for an exact package name; it can only run after handler message
	 * 1 or 14 has loaded the list, because before that packageInfos is null.
	 */
	private Boolean isExistSoft(String name){
		for (PackageInfo pi : packageInfos) {
			if(name.equals(pi.packageName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; created as a field
	 * of the activity, it runs handleMessage on the UI thread, which is why it can show dialogs
	 * and set the adapter.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Flag value 0 asks for the plain list of installed packages, with no extra
				// details such as activities or permissions.
				packageInfos = pm.getInstalledPackages(0);
				// The loop keeps going after a match; it only sets flag and never clears it.
				for (PackageInfo info : packageInfos) {
					if("com.gis".equals(info.packageName)){
						flag = true;
						System.out.println("@:"+String.valueOf(flag));
					}
				}
				System.out.println("***:"+String.valueOf(flag));
				// When the package is missing, the user is asked before anything is downloaded;
				// choosing cancel leaves flag unchanged.
				if(!flag){
					new AlertDialog.Builder(M_MainMenuActivity.this).setTitle("提示").setMessage("该功能需下载数据包，请选择是否下载!").setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// flag is set before the download starts, so the next message 1 goes
							// straight to startProgram without asking again.
							flag = true;
							moveProject.DownloadProgram();
						}
					}).setNegativeButton("取消", null).show();
				}else{
					moveProject.startProgram("com.gis");
				}
				break;
			// Same flow as message 1, but for the com.valvalio.maplocation package, and it shares
			// the same flag field.
			case 14:
				packageInfos = pm.getInstalledPackages(0);
				for (PackageInfo info : packageInfos) {
					if("com.valvalio.maplocation".equals(info.packageName)){
						flag = true;
						System.out.println("@:" + String.valueOf(flag));
					}
				}
				System.out.println("***:" + String.valueOf(flag));
				if(!flag){
					new AlertDialog.Builder(M_MainMenuActivity.this).setTitle("提示").setMessage("该功能需下载数据包，请选择是否下载!").setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							flag = true;
							moveProject.DownloadProgram();
						}
					}).setNegativeButton("取消", null).show();
				}else{
					moveProject.startProgram("com.valvalio.maplocation");
				}
				break;
			case 4:
				// Rebinds the grid to a new adapter over the same arrayList, so the tiles are
				// drawn again without rebuilding their data.
				adapter = new CommonListThreeAdapter(M_MainMenuActivity.this, arrayList, list_custInfo);
				mGridView.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};
	
	
}
