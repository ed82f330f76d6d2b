/*
 * Detail screen for a knowledge item. onCreate registers the activity with ExitApplication, hides
 * the title bar, sets the layout, binds the views in init, creates mHandler and sets up the shared
 * menu. getKnowledgeInfo builds list_Knowledge from a JSON array on a background thread and posts
 * message 3 to mHandler, which is a plain Handler. onResume ends the process when the global
 * finishing flag is set.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeInfoActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {
	
	private TextView tv_title_show,tv_local_show,tv_type_show,tv_from_show,tv_createtime_show,tv_content_show;
	/**
	 * Rebuilt from scratch on each getKnowledgeInfo call. Each map holds the title as paramValue1,
	 * the type name as paramValue2, the creation time as paramValue3 and the id as paramValue4.
	 */
	private List<Map<String, Object>> list_Knowledge;// 知识详细信息
	private Handler mHandler;
	
	private RelativeLayout imageView_search;			//搜索
	
	private RelativeLayout imageView_home;			//主页
	
	private RelativeLayout imageView_show;			//显示当前页面
	
	private RelativeLayout imageView_more;			//更多
	
	
	/*******           按钮下 children start          ********/
	
	private LinearLayout iv_set_z,iv_search_z,iv_home_z,iv_show_z;
	
	private ImageView iv_set_l,iv_set_r,iv_set_z_c,iv_search_l,iv_search_r,iv_search_z_c,
	iv_home_l,iv_home_r,iv_home_z_c,iv_show_l,iv_show_r,iv_show_z_c;
	
	/*******           按钮下 children finish          ********/
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.knowledgebaseinfo);
		init();
		// Created on the main thread in onCreate; it must exist before getKnowledgeInfo runs,
		// because that thread posts to it.
		mHandler = new Handler();
		initMenu(KnowledgeInfoActivity.this, 2);
		
	}
	
	public void getKnowledgeInfo() {
		new Thread() {
			public void run() {
				super.run();
				try {
					list_Knowledge = new ArrayList<Map<String, Object>>();
					
					// The request carries no parameters, so it does not depend on which item was
					// chosen.
					String url = "JSONSearch?QType=QKnowTD";
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					JSONObject obj;
					Map<String, Object> item;
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						item = new HashMap<String, Object>();
						// obj.get throws JSONException for a missing key. That ends the loop in
						// the catch below, and message 3 is then not sent.
						item.put("paramValue1", obj.get("Title"));
						item.put("paramValue2", obj.get("KnowlegeTypeName"));
						item.put("paramValue3", obj.get("CreateTime"));
						item.put("paramValue4", obj.get("Id"));
						list_Knowledge.add(item);
					}
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	public void init()  {
		
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show= (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more= (RelativeLayout) findViewById(R.id.iv_more);
		
		tv_title_show=(TextView) findViewById(R.id.tv_title_show);
		tv_local_show=(TextView) findViewById(R.id.tv_title_show);
		tv_type_show=(TextView) findViewById(R.id.tv_title_show);
		tv_from_show=(TextView) findViewById(R.id.tv_title_show);
		tv_createtime_show=(TextView) findViewById(R.id.tv_title_show);
		tv_content_show=(TextView) findViewById(R.id.tv_title_show);

	}
	
	
	protected void onResume() {
		super.onResume();
		// This is the same exit check as the other screens in this package: the activity is
		// finished first, then the process ends.
		if (ApplicationGlobal.isFinishing == true) {
			finish();
			System.exit(0);
		}
	}
	


}
