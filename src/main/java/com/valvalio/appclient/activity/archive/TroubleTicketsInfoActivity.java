/*
 * Shows one fault ticket from the intent extras set by TroubleTicketsActivity. Five header values
 * go straight into text views. Five more each get a fixed label and fill a single-row ListView
 * through a SimpleAdapter. That list is made visible when info_bug is tapped. Like the search
 * screen, onResume ends the process when ApplicationGlobal.isFinishing is set.
 */
package com.valvalio.appclient.activity.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 故障单详情
 *
 */
public class TroubleTicketsInfoActivity extends JSONWadeActivity{
	private String billSn; //故障单号
	private String title; // 标题
	private String userLinkMan;
	private String specialtyName; // 故障类型
	private String billStatusName; // 目前状态
	private TextView title_bug;
	private TextView id_bug;
	private TextView category_bug;
	private TextView contact_bug;
	private TextView status_bug;
	private TextView info_bug;
	
	private Bundle bundle;
	private ListView listView_bug;
	private ArrayList<HashMap<String, String>> arraylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trouble_tickets_info);
		initwidget();
	}

	public void initwidget() {
		// Each key read below is put by TroubleTicketsActivity; a missing extra makes the toString
		// call throw and onCreate fails.
		bundle = this.getIntent().getExtras();
		title = bundle.get("title").toString(); 
		billSn = bundle.get("billSn").toString();
		userLinkMan = bundle.getString("userLinkMan").toString();
		specialtyName = bundle.get("specialtyName").toString();
		billStatusName = bundle.get("billStatusName").toString();
		
		title_bug = (TextView) findViewById(R.id.title_bug);
		id_bug = (TextView) findViewById(R.id.id_bug);
		category_bug = (TextView) findViewById(R.id.category_bug);
		contact_bug = (TextView) findViewById(R.id.contact_bug);
		status_bug = (TextView) findViewById(R.id.status_bug);
		info_bug = (TextView) findViewById(R.id.info_bug);
		listView_bug = (ListView) findViewById (R.id.listView_bug);
		listView_bug.setCacheColorHint(Color.TRANSPARENT);
		arraylist = new ArrayList<HashMap<String, String>>();
		// One map becomes the single list row; each value is a fixed label followed by the extra,
		// and the keys must match the from array of the adapter below.
		HashMap<String, String> hashMap1 = new HashMap<String,String>();
		hashMap1.put("process_chain", "处理环节     " +bundle.getString("billDeclareRemark").toString());
		hashMap1.put("acquiring", "收单人         " + bundle.getString("CreateOperName").toString());
		hashMap1.put("back_single", "回单人         "+bundle.getString("answerManager").toString());
		hashMap1.put("status_item", "故障状态     "+bundle.getString("causeName").toString());
		hashMap1.put("finish_time", "完成时间     "+bundle.getString("finishDT").toString());
		arraylist.add(hashMap1);
		title_bug.setText(title);
		id_bug.setText(billSn);
		category_bug.setText(specialtyName);
		contact_bug.setText(userLinkMan);
		status_bug.setText(billStatusName);
		//listView_bug Adapter
		SimpleAdapter listAdapter = new SimpleAdapter(this, arraylist, R.layout.trouble_tickets_item,
				new String[]{"process_chain","acquiring","back_single","status_item","finish_time"},
				new int[]{R.id.process_chain,R.id.acquiring,R.id.back_single,R.id.status_item,R.id.finish_time}
				);
		// From keys and view ids pair by position, e.g. "acquiring" fills R.id.acquiring and
		// "finish_time" fills R.id.finish_time.
		listView_bug.setAdapter(listAdapter);
		info_bug.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only shows the list; nothing on this screen hides it again.
				listView_bug.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// When the global flag is set, coming back here finishes the screen and ends the whole
		// process.
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		}
	}
}
