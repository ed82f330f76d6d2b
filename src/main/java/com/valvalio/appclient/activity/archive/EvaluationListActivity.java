/*
 * Shows a paged list of evaluations for the item identified by infoId, with a button that opens
 * the form for adding one. queryEvaluationList fetches a page on a background thread, fills
 * listProductInfo and posts a code to mHandler. On the main thread, mHandler closes the progress
 * dialog and then shows the rows, or a toast when nothing came back. Pages after the first update
 * the adapter created for page 1 rather than replacing it.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListTwoAnotherAdapter;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价列表
 * 
 * */
public class EvaluationListActivity extends JSONWadeActivity implements OnClickListener{ 
	private TextView title;
	private Button tv_addinfo;
	private String statCycle,flageType;
	private ListView listProductValue;
	private List<Map<String, Object>> listProductInfo;
	private JSONObject objProduct;
	private JSONArray arrayProduct;
	private Map<String, Object> itemProduct;
	private CommonListTwoAnotherAdapter simpleAdapterProduct;
	private String infoId;
	private int pageNum=1;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.evaluation_list);
		initMenu(this, 2);
		infoId = this.getIntent().getStringExtra("infoId");
		// Loading starts before init() finds the views. This works because the result arrives
		// through mHandler on the main thread, which can only run after onCreate returns.
		queryEvaluationList(pageNum);
		init();
	}

	private void init(){
		listProductValue=(ListView)findViewById(R.id.listProductValue);
		title=(TextView)findViewById(R.id.title);
		tv_addinfo = (Button)findViewById(R.id.tv_addinfo);
		tv_addinfo.setOnClickListener(this);
	}
	/**
	 * 查询评价列表
	 * */
	public void queryEvaluationList(final int pageNum) {
		showLoadProgressDialog();
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					// Page 1 replaces the list. Later pages append to the same list object, which
					// the existing adapter keeps reading.
					listProductInfo = pageNum==1?new ArrayList<Map<String, Object>>():listProductInfo;
					String jsonUrl = "JSONArchive?QType=QInfoDisL&latnId=" + getLatnId()+ 
							"&pageNum="+ pageNum+
							"&infoId="+infoId +
							"&staffId="+getStaffID();
					String str = getBody(jsonUrl);
					arrayProduct = new JSONArray(str);
					if (arrayProduct.length() > 0) {
						for (int i = 0; i < arrayProduct.length(); i++) {
							objProduct = arrayProduct.getJSONObject(i);
							itemProduct = new HashMap<String, Object>();
							// Missing keys give empty strings, so a row with no content still
							// appears, showing only the two leading spaces.
							String disCont = "  " + objProduct.optString("disCont");
							String staffName = "  " + objProduct.optString("staffName");
							String disTime = "  " + objProduct.optString("disTime");
							
							itemProduct.put("paramValue1", disCont);
							itemProduct.put("paramValue2", staffName);
							itemProduct.put("paramValue3", disTime);
							
							listProductInfo.add(itemProduct);
						}
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request or an unreadable response is reported the same way as an
					// empty page, with what=1.
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				// Only an empty first page hides the list; an empty later page keeps the loaded rows.
				if (pageNum == 1) {
					listProductValue.setVisibility(View.GONE);
				}
				Toast.makeText(EvaluationListActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				listProductValue.setVisibility(View.VISIBLE);
				// Later pages reuse the adapter built for page 1. It always exists at this point,
				// because the page number only grows from the click listener set after that first
				// success.
				if (pageNum != 1) {
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				} else {
					simpleAdapterProduct = new CommonListTwoAnotherAdapter(
							EvaluationListActivity.this, listProductInfo,pageNum);
					listProductValue.setAdapter(simpleAdapterProduct);
				}
				// The listener is set again on every successful load, replacing the previous one.
				listProductValue.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row after the last loaded row is the "load more" row. For example,
						// if pageNums is 10, position 10 on page 1 loads page 2.
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == listProductInfo.size()) {
							pageNum = pageNum + 1;
							queryEvaluationList(pageNum);
						} 
					}
				});
			break;
			}
		}
	};

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_addinfo:
				// The form receives the same infoId. This list is finished because a successful
				// submission opens a fresh list.
				Intent mIntent = new Intent(EvaluationListActivity.this,EvaluationDetailActivity.class);
				mIntent.putExtra("infoId", infoId);
				startActivity(mIntent);
				EvaluationListActivity.this.finish();
			break;
		}
	}

}
