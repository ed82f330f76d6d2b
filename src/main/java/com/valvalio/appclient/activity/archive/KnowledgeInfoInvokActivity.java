/*
 * A two-page screen where each page holds a WebView for searching knowledge or browsing its
 * categories. The tab headers v1/v2 and swipes both switch the ViewPager, and selecting a page
 * starts QKnowledgeUrl for that page's URL. QKnowledgeUrl queries on a worker thread and posts the
 * result to mHandler, which loads the URL into the matching WebView on the main thread or shows an
 * error toast. The back key walks back through the current page's WebView history. init must run
 * before onResume, because the page listener reads pageViews and the tab views.
 */
package com.valvalio.appclient.activity.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识搜索
 */
public class KnowledgeInfoInvokActivity extends JSONWadeActivity implements View.OnClickListener{
	private ViewPager viewpager;
	private ArrayList<View> pageViews;
	private LayoutInflater mInflater;//创建xml中布局的对象
	private MyPagerAdapter myAdapter;
	private View layout1 = null; //知识搜索页面
	private View layout2 = null;//知识分类页面
	private TextView tv_1;
	private TextView tv_2;
	private LinearLayout v1;
	private LinearLayout v2;
	private WebView knowledgeContent;
	private WebView knowledgeClassContent;
	/**
	 * Holds the URL from the last successful query and is written from the worker thread.
	 */
	private String knowledgeUrl = "";
	/**
	 * Message codes come from QKnowledgeUrl: 1 loads the URL carried in the message into the search page,
	 * 2 into the classify page, and 5 reports a failed query.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Loading happens here, on the main thread that owns the WebViews, which is why
				// the worker posts a message instead of calling loadUrl itself.
				knowledgeContent.loadUrl((String) msg.obj);
				break;
			case 2:
				knowledgeClassContent.loadUrl((String) msg.obj);
				break;
			case 5:
				Toast.makeText(KnowledgeInfoInvokActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_info_invok);
		init();
		initMenu(this,2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Page 0 is the search WebView; any other index maps to the classify WebView.
		int currentTab = viewpager.getCurrentItem();
		WebView currentWeb = currentTab == 0 ? knowledgeContent : knowledgeClassContent;
		// The inherited key handling is skipped only for Back when the current page has history,
		// so Back leaves the screen only once the page cannot go back further; every other key
		// always reaches super.
		if (!(KeyEvent.KEYCODE_BACK == keyCode && null != currentWeb && currentWeb.canGoBack())) {
			super.onKeyDown(keyCode, event);
		}
		if(null != knowledgeContent && currentTab == 0){
			if (KeyEvent.KEYCODE_BACK == keyCode){
				if(knowledgeContent.canGoBack()) { 
					knowledgeContent.goBack();
				}
			}
		}else if(null != knowledgeClassContent && currentTab == 1){
			if (KeyEvent.KEYCODE_BACK == keyCode){
				if(knowledgeClassContent.canGoBack()) { 
					knowledgeClassContent.goBack();
				}
			}
		}
		// Returning true regardless of what super returned marks every key as consumed.
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The pager keeps a single listener, so setting it again on each resume replaces the old
		// one rather than adding another.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageSelected(int arg0) {
				@SuppressWarnings("unused")
				View v = pageViews.get(arg0);
				if (arg0 == 0) {
					v1.setBackgroundResource(R.drawable.p_select_01);
					v2.setBackgroundResource(R.drawable.p_select_12);
					
					tv_1.setTextColor(Color.WHITE);
					tv_2.setTextColor(Color.BLACK);
					
					// The URL is queried again on every selection, so a page reloads each time it
					// is shown.
					QKnowledgeUrl("SEARCH");
				}else {
					v2.setBackgroundResource(R.drawable.p_select_02);
					v1.setBackgroundResource(R.drawable.p_select_11);
					
					tv_2.setTextColor(Color.WHITE);
					tv_1.setTextColor(Color.BLACK);
					
					QKnowledgeUrl("CLASSIFY");
				}
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	/**
	 * Both pages are inflated without a parent and their WebViews are found inside them, while the
	 * tab headers come from the activity layout. pageViews must be filled before setAdapter, since
	 * getCount reads its size.
	 */
	private void init(){
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		//将要分页显示的View装入数组中
		layout1 = mInflater.inflate(R.layout.query_knowledge, null);
		layout2 = mInflater.inflate(R.layout.knowledge_classify, null);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		knowledgeContent = (WebView) layout1.findViewById(R.id.knowledgeContent);
		knowledgeClassContent = (WebView) layout2.findViewById(R.id.knowledgeClassContent);
		//支持javascript
		knowledgeContent.getSettings().setJavaScriptEnabled(true); 
		knowledgeClassContent.getSettings().setJavaScriptEnabled(true); 
		// 设置可以支持缩放 
		knowledgeContent.getSettings().setSupportZoom(true); 
		knowledgeClassContent.getSettings().setSupportZoom(true); 
		knowledgeContent.getSettings().setDomStorageEnabled(true);
		knowledgeClassContent.getSettings().setDomStorageEnabled(true);

		// Loading the link in the same view and returning true keeps navigation inside this
		// WebView, building the history that onKeyDown steps back through.
		knowledgeContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		knowledgeClassContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		v1 = (LinearLayout) findViewById(R.id.v1);
		v2 = (LinearLayout) findViewById(R.id.v2);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		pageViews.add(layout1);
		pageViews.add(layout2);
		myAdapter= new MyPagerAdapter();
		//绑定适配器
		viewpager.setAdapter(myAdapter);
		// The page listener is not attached until onResume, so the first page's URL is requested
		// explicitly here.
		viewpager.setCurrentItem(0);
		QKnowledgeUrl("SEARCH");
	}

	//ViewPager的适配器
	public class MyPagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}
		@Override
		public void finishUpdate(View arg0) { }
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
			return arg0==arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { }
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) { }
	}
	@Override
	public void onClick(View v) {
		// Styles the headers, then switches the page; a real page change fires the listener from
		// onResume, which repeats these styles and queries the URL.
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
	 * 查询知识页面地址，结果通过mHandler加载到对应的WebView
	 */
	private void QKnowledgeUrl(final String type) {
		// Sends type, staff id, latnId and the stored relaMobile to getBody, then reads the first
		// element of the JSON array reply. A "success" Message gives its Url and code 2 for
		// CLASSIFY or 1 for any other type, e.g. "SEARCH" yields 1. An empty array, another
		// Message, or any exception gives code 5.
		new Thread() {
			public void run() {
				super.run();
				int what = 0;
				String url = null;
				try {
					String QKnowledgeUrlPhoneStr = "JSONSearch?QType=QKnowledgeUrl&type="+type+"" +"&staffId="+getManagerId() +
					"" +"&latnId="+getLatnId() +"&phoneNum="+getSharedPString("relaMobile");
					String str = getBody(QKnowledgeUrlPhoneStr);
					Log.d("xxxx",str);
					JSONArray jsArray = new JSONArray(str);
					if (jsArray.length() > 0) {
						JSONObject jsObject = jsArray.getJSONObject(0);
						if (null != jsObject && "success".equals(jsObject.getString("Message"))) {
							url = jsObject.getString("Url");
							knowledgeUrl = url;
							if("CLASSIFY".equals(type)){
								what = 2;
							}else{
								what = 1;
							}
						}else{
							what = 5;
						}
					}else{
						what = 5;
					}
				} catch (Exception e) {
					e.printStackTrace();
					what = 5;
				}finally{
					// Runs on every path, so each call posts exactly one message; on failure url
					// stays null alongside code 5.
					mHandler.obtainMessage(what, url).sendToTarget();
				}
			}
		}.start();
	}
}
