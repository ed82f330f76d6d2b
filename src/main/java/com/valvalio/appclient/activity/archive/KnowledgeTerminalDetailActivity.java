/*
 * Shows the details of one knowledge item whose Id and content arrive in the launching Intent.
 * Each onResume shows a progress dialog and starts getKnowledgeInfo. On a worker thread it
 * requests QKnowTD for the Id, copies each JSON object's fields into paramValue1–5 maps, and posts
 * the list to mHandler. The handler, created in onCreate before any resume, cancels the dialog and
 * fills the text views from the first entry.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识查询
 *
 */
public class KnowledgeTerminalDetailActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{

	private TextView tv_local_show;
	private TextView tv_title_show;
	private TextView tv_content_show;
	private TextView tv_channel_show;
	private TextView tv_cust_show;
	private TextView tv_source_show;
	private Handler mHandler ;
	/**
	 * Holds the last list received; only its first entry is displayed.
	 */
	private List<Map<String,Object>> list_Knowledge;
	private String Id;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//抢占式销毁入口
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge_terminal_detail);
		init();
		initMenu(this,2);

		Id = getIntent().getStringExtra("Id");
		content = getIntent().getStringExtra("content");
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The dialog is cancelled for every message, including code 0 posted on failure,
				// which then matches no case and leaves the views unchanged.
				progressDialog.cancel();
				switch (msg.what) {
				case 1:
					list_Knowledge = (List<Map<String,Object>>) msg.obj;
					// An empty reply array leaves the views with their layout text.
					if (list_Knowledge.isEmpty()) {
						break;
					}
					// The worker stores either the JSON value or "" for each key, so toString has
					// a non-null value here.
					tv_local_show.setText(list_Knowledge.get(0).get("paramValue1").toString());
					tv_title_show.setText(list_Knowledge.get(0).get("paramValue2").toString());
					// The body text comes from the Intent extra, not from the query reply.
					tv_content_show.setText(content);
					tv_channel_show.setText(list_Knowledge.get(0).get("paramValue3").toString());
					tv_cust_show.setText(list_Knowledge.get(0).get("paramValue4").toString());
					tv_source_show.setText(list_Knowledge.get(0).get("paramValue5").toString());
					break;
				case 3:
					ToastUtil.showShortToast(getApplicationContext(),"未取到相关图片!");
					break;
				}
			}
		};
		
	}

	/**
	 * 查询知识详情
	 */

	public void getKnowledgeInfo() {
		new Thread() {
			public void run() {
				super.run();
				try {

					List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
					// If the Intent carried no Id, the concatenation inserts the text "null".
					String QKnowTDStr = "JSONSearch?QType=QKnowTD&Id="+Id+"";
					String str = getBody(QKnowTDStr);
					JSONArray jsArray = new JSONArray(str);
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject jsObject = jsArray.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						// Each server field goes to a fixed display slot, and missing or JSON-null
						// fields become "". For example, an object with a title but no 适用渠道 gives
						// paramValue2 the title and paramValue3 "".
						map.put("paramValue1",jsObject.isNull("适用地域") ? "" : jsObject
								.get("适用地域"));
						map.put("paramValue2",jsObject.isNull("title") ? ""
								: jsObject.get("title"));
						map.put("paramValue3",jsObject.isNull("适用渠道") ? ""
								: jsObject.get("适用渠道"));
						map.put("paramValue4",jsObject.isNull("适用客户") ? ""
								: jsObject.get("适用客户"));
						map.put("paramValue5",jsObject.isNull("知识来源") ? ""
								: jsObject.get("知识来源"));
						list.add(map);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	public void init(){
		tv_local_show = (TextView) findViewById(R.id.tv_local_show);
		tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_content_show = (TextView) findViewById(R.id.tv_content_show);
		tv_channel_show = (TextView) findViewById(R.id.tv_channel_show);
		tv_cust_show = (TextView) findViewById(R.id.tv_cust_show);
		tv_source_show = (TextView) findViewById(R.id.tv_source_show);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the global finishing flag is set, the screen closes and the process exits before
		// any dialog or query starts.
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
		// Runs on every resume, so the details are fetched again whenever the screen returns to
		// the foreground.
		showLoadProgressDialog();
		getKnowledgeInfo();

	}
}
