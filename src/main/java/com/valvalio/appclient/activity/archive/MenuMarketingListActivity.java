/*
 * Shows a paged list of marketing packages matching the filters passed in the starting Intent, and
 * opens a detail screen when a row is tapped. onCreate reads the filters, then getData runs the
 * query on a background thread and posts the parsed rows, or a status code, to the main-thread
 * handler. The handler builds or extends the list and adapter, and keeps the field pageNum in step
 * with the last page that loaded. A tap on the row just past the loaded rows asks for the next
 * page.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.MenuMarketingAdapter;
import com.valvalio.appclient.domain.MenuMarketing;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MenuMarketingListActivity extends JSONWadeActivity  implements MenuItem.OnMenuItemClickListener{
//定义全局控件

	private ImageView iv_home_z_c,iv_search_z_c,iv_set_z_c,iv_show_z_c;
	private LinearLayout iv_home_z,iv_search_z,iv_set_z,iv_show_z;
	private ImageView iv_home_l,iv_home_r,iv_search_l,iv_search_r,iv_set_l,iv_set_r,iv_show_l,iv_show_r;
	private RelativeLayout imageView_home,imageView_search,imageView_show,imageView_more;
//定义全局变量
	private ListView listData;
	//菜单营销对象集合
	private List<MenuMarketing> menuMarketings;
	//json数组对象
		private JSONArray array;
		/**
		 * These flags and the strings below are read once in init and sent unchanged as query
		 * parameters. A missing string extra is null and goes into the query as the text "null".
		 */
		private boolean chkLan,chkItv,chkCellPhone;
		//资费的最大值和最小值,家庭宽带的最大值和最小值
		private String needLanDurationMin,needLanDurationMax,needMobileDurationMin,needMobileDurationMax,needMobileFlueMax,needMobileFlueMin,needItvQty;
		//列表数据的适配器
		private MenuMarketingAdapter adapter;
		//默认显示的页数
		private int pageNum=1;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menumarketing_list);
		// init must run before getData, because the query is built from the extras that init
		// reads.
		init();
		initMenu(this, 2);
		getData(pageNum);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A global flag set elsewhere makes any resumed instance close itself and end the process.
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		}
	}
	//实例化这个页面的全局控件
	private void init() {
		listData=(ListView)findViewById(R.id.listData);
		listData.setOnItemClickListener(itemClickListener);
		
		chkLan = getIntent().getBooleanExtra("chkLan", false);
		chkItv = getIntent().getBooleanExtra("chkItv", false);
		chkCellPhone = getIntent().getBooleanExtra("chkCellPhone", false);
		needLanDurationMin = getIntent().getStringExtra("needLanDurationMin");
		needLanDurationMax = getIntent().getStringExtra("needLanDurationMax");
		needMobileDurationMin = getIntent().getStringExtra("needMobileDurationMin");
		needMobileDurationMax = getIntent().getStringExtra("needMobileDurationMax");
		needMobileFlueMax = getIntent().getStringExtra("needMobileFlueMax");
		needMobileFlueMin = getIntent().getStringExtra("needMobileFlueMin");
		needItvQty = getIntent().getStringExtra("needItvQty");
	}
		//各按钮的监听机制
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	//列表项的点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Serves taps only until the first page loads, since case 17 installs its own listener.
		// This one passes the whole object as a Serializable extra, while the later one passes
		// only offerSpecId.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int listNum=JsonAConUtil.pageNums*adapter.getPageNum();
			if(position==menuMarketings.size()){
				Toast.makeText(MenuMarketingListActivity.this, "查看更多信息", Toast.LENGTH_LONG).show();
			}else{
				Intent intent=new Intent(MenuMarketingListActivity.this, MenuMarketingDetailsActivity.class);
				MenuMarketing menuMarketing= menuMarketings.get(position);
				intent.putExtra("MenuMarketing", (Serializable)menuMarketing);
				startActivity(intent);	
			}
		}
	};
	/**
	 * 获取网络数据
	 */
	private void getData(final int pageNum) {
		// The dialog is dismissed at the end of handleMessage, whichever of the three codes
		// arrives.
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				// Rows are gathered here and merged into the shown list on the main thread.
				final List<MenuMarketing> rows=new ArrayList<MenuMarketing>();
				try {
					// Uses the parameter pageNum, which shadows the field. Callers pass the
					// field's current value, so both name the same page.
					String str = getBody("JSONMenuMarket?QType=QueryPackages&ifNeedLan="+chkLan+"&needLanDurationMin="+needLanDurationMin+
							"&needLanDurationMax="+needLanDurationMax+"&ifNeedMobile="+chkCellPhone+"&needMobileDurationMin="+needMobileDurationMin
							+"&needMobileDurationMax="+needMobileDurationMax+
							"&needMobileFlueMin="+needMobileFlueMin+"&needMobileFlueMax="+needMobileFlueMax+
							"&ifNeedItv="+chkItv+"&needItvQty="+needItvQty+"&pageNum="+pageNum);
					System.out.println("JSONMenuMarket?QType=QueryPackages&ifNeedLan="+chkLan+"&needLanDurationMin="+needLanDurationMin+
							"&needLanDurationMax="+needLanDurationMax+"&ifNeedMobile="+chkCellPhone+"&needMobileDurationMin="+needMobileDurationMin
							+"&needMobileDurationMax="+needMobileDurationMax+
							"&needMobileFlueMin="+needMobileFlueMin+"&needMobileFlueMax="+needMobileFlueMax+
							"&ifNeedItv="+chkItv+"&needItvQty="+needItvQty);
					// An empty array sends code 19. Unparsable text or a failing request falls
					// into the catch block and sends 18.
					array = new JSONArray(str);
					if(array.length()>0){
						for(int i=0;i<array.length();i++){
							MenuMarketing menuMarketing=new MenuMarketing();
							menuMarketing.JsonToField(array.getJSONObject(i));
							rows.add(menuMarketing);
						}
						// The new rows travel in msg.obj, so the shared list is changed only on
						// the main thread.
						handler.obtainMessage(17, rows).sendToTarget();
						
					}else{
						handler.sendEmptyMessage(19);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			};
		}.start();
	}
	/**
	 * Created during field setup on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 17:
				// Page 1 starts a fresh list, dropping rows from any earlier query. Later pages
				// append to the current list.
				menuMarketings=(pageNum==1)?new ArrayList<MenuMarketing>():menuMarketings;
				menuMarketings.addAll((List<MenuMarketing>)msg.obj);
				// Later pages keep the adapter and tell it the page count. Page 1 builds a new
				// adapter and attaches it.
				if(pageNum!=1){
					adapter.setPageNum(pageNum);
					adapter.notifyDataSetChanged();
				}else{
					adapter=new MenuMarketingAdapter(MenuMarketingListActivity.this, menuMarketings, 1);
					listData.setAdapter(adapter);
				}
				// Replaces the listener after every successful load, so taps now read the current
				// list and pageNum.
				listData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row after the last loaded row is taken as the "more" row and loads
						// the next page. For example, if pageNums were 10, a tap at index 20 on
						// page 2 requests page 3.
						int listNum=JsonAConUtil.pageNums*pageNum;
						if(position==menuMarketings.size()){
							showLoadProgressDialog();
							pageNum++;
							getData(pageNum);
						}else{
							Intent i=new Intent(MenuMarketingListActivity.this, MenuMarketingDetailsActivity.class);
							// Only the id is passed here, so the detail screen must load the rest
							// itself.
							i.putExtra("offerSpecId", menuMarketings.get(position).offerSpecId);
							startActivity(i);
						}
						
					}
				});
				break;
			case 18:
				// Undoes the increment made before a failed request, so the next tap retries the
				// same page. Page 1 is never decremented.
				if(pageNum>1){
					pageNum--;
				}
				ToastUtil.showLongToast(MenuMarketingListActivity.this, "获取数据网络发生异常");
				break;
			case 19:
				ToastUtil.showLongToast(MenuMarketingListActivity.this, "没查找到匹配的数据");
				// No match on the first page closes this screen and returns to the one that started it.
				if(pageNum==1){
					// On a later page, the decrement below rolls pageNum back to the last page
					// that had rows.
					finish();
				}else{
					pageNum--;
				}
				break;
			}
			
			// This runs on every path, so each getData call ends with the dialog closed.
			progressDialog.dismiss();
		}
	};

}
