/*
 * Runs a two-page feedback screen. The first page is a JavaScript-enabled WebView that loads a
 * configured problem URL, carrying the phone type, latnId, managerId and app version. The second
 * page is a ListView of feedback records, fetched a page at a time on worker threads through
 * getBody. Worker threads report only through mHandler, which updates the list and shows toasts on
 * the UI thread. The tab views v1/v2 move the ViewPager, and the page-change listener reloads the
 * content of the page it lands on. init must run before onResume, because the listener uses
 * viewpager and the version that init fills in.
 */
package com.valvalio.appclient.admin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewTestActivity extends JSONWadeActivity implements View.OnClickListener{
	private View layout1=null;
	private View layout2=null;
	private ViewPager viewpager;
	private ArrayList<View> pageViews;
	private MyPagerAdapter myAdapter;
	private LayoutInflater mInflater;
	private ListView listView;
	private WebView knowledgeContent;
	private CommonListAdapter3 adapter3;
	private List<Map<String, Object>> list;
	private Map<String, Object> item;
	/**
	 * Last requested page of the feedback list, starting at 1: a row click raises it, a failed
	 * fetch (case 5) lowers it again, and selecting the list page resets it.
	 */
	private int pageNum=1;
	/**
	 * array and obj are scratch fields written by both worker threads, not state read elsewhere.
	 */
	private JSONArray array;
	private JSONObject obj;
	private TextView tv_1,tv_2;
	private LinearLayout v1,v2;
	private TextView save_btn;
	private RelativeLayout imageView_search,imageView_more,imageView_home,imageView_show;
	private ImageView iv_search_l,iv_search_r,iv_show_l,iv_show_r,iv_home_l,iv_home_r, iv_set_l, iv_set_r;
	private LinearLayout iv_search_z,iv_home_z,iv_show_z, iv_set_z;
	private ImageView iv_search_z_c,iv_home_z_c,iv_show_z_c, iv_set_z_c;
	private PackageInfo packageInfo;
	private PackageManager pm;
	/**
	 * Stays null if the package lookup fails, and string concatenation then puts the text "null"
	 * into the URLs.
	 */
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		init();
		initMenu(this, 3);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set here rather than in init, so each resume installs a fresh listener; it relies on
		// init having already built viewpager and pageViews.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				View view = pageViews.get(position);
				if(position==0){
					v1.setBackgroundResource(R.drawable.p_select_01);
					v2.setBackgroundResource(R.drawable.p_select_12);
					tv_1.setTextColor(Color.WHITE);
					tv_2.setTextColor(Color.BLACK);
					String phoneType = PhonePackageUtil.getMmtyp();
					// Same URL as the one built at the end of init, so returning to the first page
					// reloads the form from scratch.
					String url = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/PROBLEM") + "?type=insert&problemTitle="+toStringJCE(phoneType)+"&latnId="+getLatnId()+"&managerId="+getManagerId()+"&version="+version;
					knowledgeContent.loadUrl(url);
				}else{
					v2.setBackgroundResource(R.drawable.p_select_02);
					v1.setBackgroundResource(R.drawable.p_select_11);
					tv_2.setTextColor(Color.WHITE);
					tv_1.setTextColor(Color.BLACK);
					showLoadProgressDialog();
					// Restarting at page 1 makes the handler replace the list rather than append
					// to it, since msg.arg1 will be 1.
					pageNum=1;
					QProblem(pageNum);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	};

	/**
	 * The two layouts are inflated before any view is looked up inside them, and pageViews is
	 * filled before setAdapter, because getCount reads its size.
	 */
	private void init() {
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();
		mInflater=this.getLayoutInflater();
		layout1 = mInflater.inflate(R.layout.query_knowledge, null);
		layout2 = mInflater.inflate(R.layout.problem_replyed, null);
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		
		// The WebView belongs to the inflated layout1, not to the activity's content view, so it
		// is looked up through layout1.
		knowledgeContent = (WebView) layout1.findViewById(R.id.knowledgeContent);
		WebSettings settings = knowledgeContent.getSettings();
		settings.setJavaScriptEnabled(true);
	
		// The version name is read once here and reused by every URL built later, including the
		// one in saveProblem.
		try {
			pm = getPackageManager();
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
		listView = (ListView) layout2.findViewById(R.id.listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		v1 = (LinearLayout) findViewById(R.id.v1);
		v2 = (LinearLayout) findViewById(R.id.v2);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);

		pageViews.add(layout1);
		pageViews.add(layout2);
		
		myAdapter = new MyPagerAdapter();
		viewpager.setAdapter(myAdapter);
		// No page listener exists yet at this point (onResume adds it), so the first page's URL is
		// loaded explicitly below.
		viewpager.setCurrentItem(0);
		String phoneType = PhonePackageUtil.getMmtyp();
		String url = MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/PROBLEM") + "?type=insert&problemTitle="+toStringJCE(phoneType)+"&latnId="+getLatnId()+"&managerId="+getManagerId()+"&version="+version;
		knowledgeContent.loadUrl(url);
	}
	
	/**
	 * Serves the fixed two-view list: instantiateItem attaches the stored view and returns that
	 * same view as the page key, and destroyItem detaches it again.
	 */
	public class MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView(pageViews.get(arg1));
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
			((ViewPager)arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the page view itself as its
			// key.
			return arg0==(arg1);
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

	@Override
	public void onClick(View v) {
		// Only moves the highlight and the pager; fetching is left to onPageSelected.
		switch (v.getId()) {
		case R.id.v1:
			v1.setBackgroundResource(R.drawable.p_select_01);
			v2.setBackgroundResource(R.drawable.p_select_12);
			tv_1.setTextColor(Color.WHITE);
			tv_2.setTextColor(Color.BLACK);
			viewpager.setCurrentItem(0);
			break;
		case R.id.v2:
			v2.setBackgroundResource(R.drawable.p_select_02);
			v1.setBackgroundResource(R.drawable.p_select_11);
			tv_2.setTextColor(Color.WHITE);
			tv_1.setTextColor(Color.BLACK);
			viewpager.setCurrentItem(1);
			break;
		}
		
	}
	
	/**
	 * Built as a field initializer, so it binds to the thread that creates the activity and
	 * handleMessage runs on the UI thread. It dismisses progressDialog for every message,
	 * including the save results 3, 4 and -1.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case 3:
				Toast.makeText(WebViewTestActivity.this, "保存使用反馈成功，谢谢您的使用和反馈", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(WebViewTestActivity.this, "保存使用反馈失败", Toast.LENGTH_SHORT).show();
				break;
				
			case -1:
				Toast.makeText(WebViewTestActivity.this, "保存使用反馈系统错误", Toast.LENGTH_SHORT).show();
				break;
				
			case 5:
				// a failed later page steps back, so its next-page row asks for it again
				if(pageNum>1){
					pageNum--;
				}
				Toast.makeText(WebViewTestActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				listView.setVisibility(View.VISIBLE);
				// page 1 starts the list anew, later pages append to it
				if(msg.arg1==1){
					list=(List<Map<String, Object>>) msg.obj;
				}else{
					list.addAll((List<Map<String, Object>>) msg.obj);
				}
				// A new adapter is built from the whole accumulated list on every page, and
				// setSelection(0) then scrolls back to the top.
				adapter3 = new CommonListAdapter3(WebViewTestActivity.this, list,pageNum);
				listView.setAdapter(adapter3);
				listView.setSelection(0);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						// the row after the last loaded item requests the next page
						int listNum=JsonAConUtil.pageNums*pageNum;
						// Example: page 1 fills list with 10 rows, so a click at position 10 sets
						// pageNum to 2 and calls QProblem(2).
						if(arg2==list.size()){
							showLoadProgressDialog();
							pageNum=pageNum+1;
							QProblem(pageNum);
						}
					}
				});
				break;
			}
		}
	};
	/**
	 * 保存使用反馈的线程
	 * @param phoneType
	 * @param desc
	 */
	public void saveProblem(final String phoneType,final String desc) {

		// Result codes sent to mHandler: 3 when ResultNum is "1", 4 for any other value, and -1
		// for any exception, including network or JSON parse failures.
		new Thread(){
			public void run() {
				super.run();
				try {
					String latnId = getLatnId();
					String managerId = getManagerId();
					// phoneType is sent twice, as problemTitle and as mobileType, while desc
					// becomes problemDesc; the user-entered values go through toStringJCE before
					// being appended.
					String path ="JSONData?sType=android&queryType=AProblem&problemTitle="+toStringJCE(phoneType)+"&problemDesc="+toStringJCE(desc)+"&latnId="+latnId+"&managerId="+managerId+"&version="+version+"&terminalType=android&mobileType="+toStringJCE(phoneType);
					String str = getBody(path);
					
					array=new JSONArray(str);
					// Only the first object of the response array is examined.
					obj=array.getJSONObject(0);
					String ResultNum = obj.getString("ResultNum");
					if("1".equals(ResultNum)){
						Message msg = new Message();
						msg.what=3;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what=4;
						mHandler.sendMessage(msg);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=-1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	
	}
	/**
	 * 使用反馈列表查询线程
	 * @param pageNum2
	 */
	private void QProblem(final int pageNum2) {
		new Thread(){
			public void run() {
				super.run();
				try {
					String latnId = getLatnId();
					String managerId = getManagerId();
					// The request carries the page number and no user identifiers.
					String path ="JSONData?"+"queryType=QProblem&sType=ios&pageNum="+pageNum2;
					String str = getBody(path);
					List<Map<String, Object>> rows=new ArrayList<Map<String, Object>>();
					array=new JSONArray(str);
					// Each JSON object becomes one row map for CommonListAdapter3. paramValue3
					// joins two fields with two spaces, so secondKey "a" and threeKey "b" give "a
					// b". A missing key throws, and the request then ends as case 5.
					for(int i=0;i<array.length();i++){
						obj=array.getJSONObject(i);
						item=new HashMap<String, Object>();
						item.put("paramValue1",obj.get("fourKey"));
						item.put("paramValue2", obj.get("sevenKey"));
						item.put("paramValue3", obj.get("secondKey")+"  "+obj.get("threeKey"));
						rows.add(item);
					}
					
					Message msg = new Message();
					msg.what=2;
					msg.obj=rows;
					// arg1 carries the requested page so the handler can tell a fresh list (page
					// 1) from an appended page.
					msg.arg1=pageNum2;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
}
