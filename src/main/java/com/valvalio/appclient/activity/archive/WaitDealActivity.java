/*
 * Shows the work-order menu for a front-line user and fills in how many maintenance orders are
 * waiting. onCreate binds the views and the link listeners, then quertNum shows the progress
 * dialog and fetches the count for the current manager on a worker thread, storing it in counts.
 * mHandler runs on the main thread and closes the dialog. It then writes the count into the
 * waiting-orders label (what 1), or shows a toast when the reply is an empty array (what 2).
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一线：待办维系页面
 *
 */

public class WaitDealActivity extends JSONWadeActivity {
	// 底部控件
	private ImageView iv_show_l, iv_show_r, iv_home_l, iv_home_r, iv_set_l,
			iv_set_r, iv_search_l, iv_search_r, iv_show_z_c, iv_home_z_c,
			iv_set_z_c, iv_search_z_c;
	private LinearLayout iv_show_z, iv_home_z, iv_set_z, iv_search_z;
	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more;
	// 控件
	private TextView tv_mywork, tv_salelist, tv_definelist, tv_waitingTasklist,
			tv_buildflow;

	
	/**
	 * Written by the fetch thread before it posts message 1, and read by the handler on the main
	 * thread.
	 */
	private String counts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wait_deal);

		init();
		initMenu(this, 2);

		quertNum();

	}

	private void quertNum() {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {			
					// The request sends sType=android along with the manager id, and the full
					// reply is logged before parsing.
					String data =getBody("JSONUserArriveServlet?QType=queryUpcomingMaintainSingleCounts&managerId="
							+ getManagerId()+"&sType=android");
					Log.e("wolf-------->", "quertNum data = " + data);
					JSONArray dataArray = new JSONArray(data);
					if (dataArray.length() > 0) {
						// Only the first row is read; optString gives an empty string when the
						// counts key is absent, so the label then shows empty parentheses.
						JSONObject obj = dataArray.getJSONObject(0);
						counts = obj.optString("counts");
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure posts what 0, which falls to the default branch: the dialog closes
					// but no toast appears.
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Built as a field initializer, so it exists before onCreate calls quertNum; it is tied to the
	 * main thread's looper, where the label can be updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// For example, counts "3" gives the label "  待处理维系单(3)个".
				tv_waitingTasklist.setText("  待处理维系单(" + counts + ")个");
				break;
			case 2:
				Toast.makeText(WaitDealActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each of the five menu labels opens its own list screen; the bottom-bar layouts are looked up
	 * here but get no listeners in this method.
	 */
	public void init() {
		// textView
		tv_mywork = (TextView) findViewById(R.id.tv_mywork);// 我的任务
		tv_salelist = (TextView) findViewById(R.id.tv_salelist);// 营销活动单
		tv_definelist = (TextView) findViewById(R.id.tv_definelist);// 定制单
		tv_waitingTasklist = (TextView) findViewById(R.id.tv_waitingTasklist);// 待处理维系单
		tv_buildflow = (TextView) findViewById(R.id.tv_buildflow);// 建立工作流

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

		// 我的任务
		tv_mywork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WaitDealActivity.this,
						WorkMainActivity.class);
				WaitDealActivity.this.startActivity(mIntent);
			}
		});
		// 营销活动单列表
		tv_salelist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WaitDealActivity.this,
						SaleListActivity.class);
				WaitDealActivity.this.startActivity(mIntent);
			}
		});
		// 定制单列表
		tv_definelist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WaitDealActivity.this,
						DefineListActivity.class);
				WaitDealActivity.this.startActivity(mIntent);
			}
		});
		// 待办维系列表
		tv_waitingTasklist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WaitDealActivity.this,
						WaitingTasklistActivity.class);
				WaitDealActivity.this.startActivity(mIntent);
			}
		});

		// 建立工作流
		tv_buildflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WaitDealActivity.this,
						BuildflowActivity.class);
				WaitDealActivity.this.startActivity(mIntent);

			}
		});
	}
}
