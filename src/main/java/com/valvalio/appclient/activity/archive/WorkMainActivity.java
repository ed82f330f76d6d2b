/*
 * Shows the logged-in manager's work-order counts and links to the order lists, the add-order
 * screen and a keyword search. onCreate starts getData with QWorkM on a worker thread, which sends
 * code 1 after it stores the two counts; handleMessage then writes them into the two text views.
 * Tapping a count opens WorkMainInfoActivity with QMyWork or QMyWorkNo. onResume reloads the
 * counts when ApplicationGlobal.ismyWorkFinish has been set. getData also has QMyWork and
 * QMyWorkNo branches that fill list_custInfo and report codes 2, 3 or 4.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的工单模块。
 */
public class WorkMainActivity extends JSONWadeActivity {
	// 以下分别是tab的标签对应的控件。
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;

	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;

	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;

	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;

	private CommonListAdapter2 simpleAdapter2;

	private JSONArray array;
	private JSONObject obj;

	private List<Map<String, Object>> list_custInfo;

	private TextView tv_needtowork;
	private TextView tv_addworkmain;
	private TextView tv_notwork;

	private String flowId;

	private String workFlag;

	/**
	 * Set once in onCreate from getManagerId() and sent with every request made by getData.
	 */
	private String managerId;

	/**
	 * Counts taken as strings from the QWorkM reply; they stay null until the first reply that
	 * contains an element.
	 */
	private String myWorkNum;
	private String myWorkNumNo;

	private Handler mHandler;

	private String paramValue;

	private List<Map<String, Object>> searchList;

	private int pageNum = 1;
	
	
	/**
	 * 模块初始化。
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// 设置标题不可见
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workmain);

		// 获取对应的ManagerId
		managerId = getManagerId();
		// 初始化控件
		init();

		// 设置底部菜单跳转页面
		initMenu(this, 2);

		// 显示进度
		showLoadProgressDialog();

		// 初始化Handler
		mHandler = new Handler() {
			// mHandler is assigned before getData starts its thread, so that thread never sends to
			// a null handler.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every code closes the dialog opened before the request, including codes the
				// switch otherwise ignores.
				progressDialog.cancel();
				switch (msg.what) {
				case 1:
					// With myWorkNum "3", the first line reads "  待处理工单 (3个)"; the second line
					// uses myWorkNumNo the same way.
					tv_needtowork.setText("  待处理工单" + " ("
							+ myWorkNum + "个)");
					tv_notwork.setText("  已派出未处理工单" + " ("
							+ myWorkNumNo + "个)");
					break;
				case 5:
					Toast.makeText(WorkMainActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
					break;
				// Only code 1 updates the screen and code 5 shows an error. Codes 2, 3 and 4
				// from the list queries change nothing here.
				default:
					break;
				}
			}
		};

		// 获取对应的数据。
		getData(pageNum, "QWorkM");

		tv_needtowork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WorkMainActivity.this,
						WorkMainInfoActivity.class);
				// The QType extra tells WorkMainInfoActivity which order list to query: pending
				// orders here and dispatched-but-unhandled orders below.
				i.putExtra("QType", "QMyWork");
				startActivity(i);
			}
		});
		tv_notwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WorkMainActivity.this,
						WorkMainInfoActivity.class);
				i.putExtra("QType", "QMyWorkNo");
				startActivity(i);
			}
		});
		
		
		tv_addworkmain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WorkMainActivity.this, AddWorkActivity.class);
				startActivity(mIntent);
				// finish() removes this screen after the add screen opens, so going back from it
				// does not return here.
				finish();
			}
		});
		
		
		
		
		final EditText mEditText=(EditText) findViewById(R.id.edit_param_value);
		final ImageView mImageView=(ImageView) findViewById(R.id.iVCommon);
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty keyword only shows a toast; WorkMainListActivity is opened only when
				// text was entered.
				if(StringUtil.isNullOrEmpty(mEditText.getText().toString())){

					Toast.makeText(WorkMainActivity.this, "请输入查询条件",Toast.LENGTH_SHORT).show();
				}else{
					Intent i = new Intent(WorkMainActivity.this,
							WorkMainListActivity.class);
					i.putExtra("paramValue", mEditText.getText().toString()+"");
					startActivity(i);
				}
			}
		});
	}

	/**
	 * 初始化控件。
	 */
	public void init() {

		tv_addworkmain = (TextView) findViewById(R.id.tv_addworkmain);

		tv_needtowork = (TextView) findViewById(R.id.tv_needtowork);
		tv_notwork = (TextView) findViewById(R.id.tv_notwork);

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

	}

	/**
	 * 子线程中访问接口获取对应的json串。
	 * 
	 */
	public void getData(final int pageNum, final String QType) {
		// The HTTP call and JSON parsing run on a new thread each time; results go back only
		// through mHandler messages.
		new Thread() {
			public void run() {
				super.run();
				try {
					// 查询当前用户的工单数(待处理工单条数，未处理工单条数)
					if ("QWorkM".equals(QType)) {
						// The count query sends no page number, only the manager.
						String jsonUrl = "JSONArchive" + "?QType=" + QType
								+ "&managerId=" + managerId;
						String body = getBody(jsonUrl);
						array = new JSONArray(body);

						// Each element overwrites both counts, so with two elements the second
						// one's values are shown. An empty array keeps the previous values and
						// still sends code 1.
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							// 保存待处理及已派出未处理的工单数。
							myWorkNum = obj.getString("myWorkNum");
							myWorkNumNo = obj.getString("myWorkNumNo");
						}

						// 通知Handler 更新数据信息
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else if ("QMyWork".equals(QType)) {

						// A fresh list per request. QMyWork rows also keep flowId and workFlag,
						// which the QMyWorkNo rows below do not.
						list_custInfo = new ArrayList<Map<String, Object>>();
						String jsonUrl = "JSONArchive" + "?QType=" + QType
								+ "&managerId=" + managerId + "&pageNum="
								+ pageNum;
						String body = getBody(jsonUrl);
						array = new JSONArray(body);

						if (array.length() > 0) {
							// 使用JSONArray处理，存在list_custInfo中
							for (int i = 0; i < array.length(); i++) {

								obj = array.getJSONObject(i);
								Map<String, Object> listString = new HashMap<String, Object>();// 每次循环都初始化一个新的Map

								listString.put("paramValue1",
										obj.getString("workTitle"));
								listString.put("paramValue2",
										obj.getString("createManager") + "-"
												+ obj.getString("createDate"));

								listString.put("workId",
										obj.getString("workId"));
								listString.put("flowId",
										obj.getString("flowId"));
								listString.put("workFlag",
										obj.getString("workFlag"));

								list_custInfo.add(listString); // 将Map存入List
							}

							// 通知Handler 更新数据信息
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else {

							// 通知Handler 不更新数据信息
							Message msg = new Message();
							// Code 4 marks an empty reply for either list query.
							msg.what = 4;
							mHandler.sendMessage(msg);
						}

					} else if ("QMyWorkNo".equals(QType)) {
						list_custInfo = new ArrayList<Map<String, Object>>();
						String jsonUrl = "JSONArchive" + "?QType=" + QType
								+ "&managerId=" + managerId + "&pageNum="
								+ pageNum;
						String body = getBody(jsonUrl);
						array = new JSONArray(body);
						if (array.length() > 0) {
							// 使用JSONArray处理，存在list_custInfo中
							for (int i = 0; i < array.length(); i++) {

								obj = array.getJSONObject(i);
								Map<String, Object> listString = new HashMap<String, Object>();// 每次循环都初始化一个新的Map

								listString.put("paramValue1",
										obj.getString("workTitle"));
								listString.put("paramValue2",
										obj.getString("createManager") + "-"
												+ obj.getString("createDate"));
								listString.put("workId",
										obj.getString("workId"));

								list_custInfo.add(listString); // 将Map存入List
							}

							// 通知Handler 更新数据信息
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {

							// 通知Handler 不更新数据信息
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a failed request or a missing key, becomes code 5,
					// which shows a failure toast.
					mHandler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	/**
	 * 重写方法。检查是否需要刷新工单数。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 是否需要刷新我的工单页面
		if (ApplicationGlobal.ismyWorkFinish) {
			// The flag is cleared before reloading, so one request to refresh causes exactly one
			// reload.
			ApplicationGlobal.ismyWorkFinish = false;
			showLoadProgressDialog();
			getData(pageNum, "QWorkM");
		}
		// A set exit flag ends this screen and the whole process on resume.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

}
