/*
 * Shows one work order whose id and flags come from the launching intent, and lets the user reply
 * to it or reassign it. Background threads call the JSONArchive endpoint and post a numeric `what`
 * code to `mHandler`, which dismisses the progress dialog and then fills the text views or opens
 * the next screen on the UI thread. Threads write the order fields and `workFlowId`, and the
 * handler reads them, so each thread sets these fields before it sends its message. `onResume`
 * closes the screen when the global flags ask for it.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的工单查看
 */
public class MyWorkViewActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {

	/**
	 * Bound to the main thread's looper because it is created in `onCreate`; every worker thread
	 * posts its result code here.
	 */
	private Handler mHandler;
	private TextView tv_confirm_show, tv_finish_time_show,
			tv_work_content_show, tv_create_manager_show, tv_create_time_show,
			tv_serve_type_show, tv_work_type_show, tv_grade_show,
			work_title_show;

	private List<Map<String, Object>> list_custInfo;

	private RelativeLayout imageView_search, imageView_home, imageView_show,
			imageView_more, responseRela;

	/**
	 * All set from intent extras in `onCreate`; `workFlag` and `isShowing` must be read before
	 * `init()` uses them.
	 */
	private String workId, judge, paramValue, workFlag, flowId;

	private ImageView iv_home_l, iv_home_r, iv_search_l, iv_search_r,
			iv_show_l, iv_show_r, iv_set_l, iv_set_r, iv_home_z_c,
			iv_search_z_c, iv_show_z_c, iv_set_z_c;
	private LinearLayout iv_home_z, iv_search_z, iv_show_z, iv_set_z;

	private int imgwhich = 0;

	private Button button_replyMyWork, button_reassignMyWork;

	/**
	 * Used only by `getQMyWorkIs`; `getData` declares locals of the same names instead.
	 */
	private JSONArray array;
	private JSONObject obj;

	/**
	 * Written by the detail or `QMyWorkIs` thread and read by the handler; `auditFlag` and
	 * `workFlowId` are passed on to the reply and reassign screens.
	 */
	private String workTitle, serveType, workType, workLevel, auditFlagValue,
			finishDate, workContent, createManager, createDate, workFlowId,
			auditFlag;

	private Boolean isShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Must come before `setContentView`; Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myworkview);
		workId = getIntent().getStringExtra("workId"); // 工单ID
		judge = getIntent().getStringExtra("judge");
		imgwhich = getIntent().getIntExtra("imgwhich", 0); // 从父activity传来的值
		paramValue = getIntent().getStringExtra("paramValue");
		workFlag = getIntent().getStringExtra("workFlag"); // 我的工单是否已完成(2代表已完成)
		flowId = getIntent().getStringExtra("flowId"); // 流程id
		isShowing = getIntent().getBooleanExtra("isShowing", true);// 是否显示回复区域
		ApplicationGlobal.ismyWorkFinish = false; // a reply before this order opened closes only the order it answered
		// Runs after the extras are read, because `init` hides the reply area based on `workFlag`
		// and `isShowing`.
		this.init();
		initMenu(this, 2);
		this.showLoadProgressDialog();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Dismissed for every code, including 5 and 6 from the flow update, which have no
				// case and do nothing else.
				progressDialog.dismiss();
				switch (msg.what) {
				// Shows the fields copied from the detail query.
				case 1:
					work_title_show.setText(workTitle);
					tv_serve_type_show.setText(serveType);
					tv_work_type_show.setText(workType);
					tv_grade_show.setText(workLevel);
					tv_confirm_show.setText(auditFlagValue);
					tv_finish_time_show.setText(finishDate);
					tv_work_content_show.setText(workContent);
					tv_create_manager_show.setText(createManager);
					tv_create_time_show.setText(createDate);

					break;
				// Sent only after `QMyWorkIs` returned ResultNum "1" and `workFlowId` was stored.
				case 2:
					// 回复工单
					Intent mIntent = new Intent(MyWorkViewActivity.this,
							ReplyMyWorkActivity.class);
					mIntent.putExtra("workFlowId", workFlowId);
					mIntent.putExtra("auditFlag", auditFlag);
					startActivity(mIntent);
					break;
				case 3:
					// 重新分派
					Intent mIntent2 = new Intent(MyWorkViewActivity.this,
							ReAssignMyWorkActivity.class);
					mIntent2.putExtra("workFlowId", workFlowId);
					mIntent2.putExtra("workId", workId);
					mIntent2.putExtra("auditFlag", auditFlag);
					startActivity(mIntent2);
					break;
				// Sent when the detail query fails, or when a reply or reassign check returns
				// nothing or fails.
				case 4:
					// 未查到相关回复或派发工单信息！
					ToastUtil.showShortToast(MyWorkViewActivity.this,
							"未查到相关数据！");
					break;
				default:
					break;
				}
			}
		};
		// The detail query always runs; the flow update below runs only for a finished order
		// (workFlag "2"). Both threads report through mHandler, so they start once it exists.
		this.getData(1, "QMyWorkI");
		// 若查询为已完成，则发送已完成接口
		if ("2".equals(workFlag)) {
			// Runs on its own thread alongside the detail query, so the two messages can arrive in
			// either order.
			this.getData(1, "UpdateMyWorkFLOW");
		}

		// 重新分派
		button_reassignMyWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler dismisses this dialog whichever code comes back.
				showLoadProgressDialog();
				getQMyWorkIs("isReAssign");
			}
		});

		// 回复工单
		button_replyMyWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadProgressDialog();
				getQMyWorkIs("isReply");
			}
		});

	}

	/**
	 * Looks up the detail views and the two buttons; the bottom tab layouts are found but given no
	 * listeners here.
	 */
	public void init() {
		work_title_show = (TextView) findViewById(R.id.work_title_show);
		tv_serve_type_show = (TextView) findViewById(R.id.tv_serve_type_show);
		tv_work_type_show = (TextView) findViewById(R.id.tv_work_type_show);
		tv_grade_show = (TextView) findViewById(R.id.tv_grade_show);
		tv_confirm_show = (TextView) findViewById(R.id.tv_confirm_show);
		tv_finish_time_show = (TextView) findViewById(R.id.tv_finish_time_show);
		tv_work_content_show = (TextView) findViewById(R.id.tv_work_content_show);
		tv_create_manager_show = (TextView) findViewById(R.id.tv_create_manager_show);
		tv_create_time_show = (TextView) findViewById(R.id.tv_create_time_show);

		// 查询----
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);

		// 首页----
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);

		// 展业----
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);

		// 更多----
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

		// 按钮
		button_replyMyWork = (Button) findViewById(R.id.button_replyMyWork);
		button_reassignMyWork = (Button) findViewById(R.id.button_reassignMyWork);
		responseRela = (RelativeLayout) findViewById(R.id.responseRela);
		// A finished order (`workFlag` "2"), or an `isShowing` extra of false, hides the reply and
		// reassign buttons.
		if ("2".equals(workFlag) || !isShowing) {
			responseRela.setVisibility(View.GONE);
		}

	}

	/**
	 * 访问服务器获取数据
	 * 
	 * @param pageNum
	 * @param QType
	 */
	public void getData(final int pageNum, final String QType) {

		// Both query types run off the UI thread and report only through `mHandler`.
		new Thread() {
			public void run() {
				super.run();
				JSONArray array; JSONObject obj; // each thread its own: the detail and the flow update run together
				try {
					if ("QMyWorkI".equals(QType)) {
						String body = getBody(
								"JSONArchive?QType=" + QType + "&workId="
										+ StringUtil.trim((workId)));
						list_custInfo = new ArrayList<Map<String, Object>>();
						array = new JSONArray(body);
						// Each element overwrites the same fields, so the last object wins: with
						// two objects, the second one's values are shown. An empty array still
						// sends code 1, leaving earlier values (null the first time) on screen.
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							// `getString` throws on a missing key, which drops into the catch and
							// sends code 4.
							workTitle = obj.getString("workTitle");
							serveType = obj.getString("serveType");
							workType = obj.getString("workType");
							workLevel = obj.getString("workLevel");
							auditFlagValue = obj.getString("auditFlagValue");
							finishDate = obj.getString("finishDate");
							workContent = obj.getString("workContent");
							createManager = obj.getString("createManager");
							createDate = obj.getString("createDate");
							auditFlag = obj.getString("auditFlag");
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else if ("UpdateMyWorkFLOW".equals(QType)) {
						list_custInfo = new ArrayList<Map<String, Object>>();
						String body = getBody(
								"JSONArchive?" + "QType=" + QType + "&flowId="
										+ toStringJCE(flowId));
						array = new JSONArray(body);
						// An empty array makes `getJSONObject(0)` throw, and this query type sends
						// nothing from the catch.
						obj = array.getJSONObject(0);
						// `get` returns the raw value, so only the string "1" matches; a numeric 1
						// is an Integer and leads to code 6.
						if ("1".equals(obj.get("ResultNum"))) {
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only the detail query reports its failure to the user.
					if ("QMyWorkI".equals(QType)) {
						mHandler.sendEmptyMessage(4);
					}
				}
			};
		}.start();
	}

	/**
	 * 查询我的工单回复或重新分派
	 * 
	 * @param paramType
	 */
	public void getQMyWorkIs(final String paramType) {

		// Asks the server whether this manager may reply to or reassign the order; `paramType`
		// picks which check runs and which screen opens.
		new Thread() {
			public void run() {
				super.run();
				try {
					String body = getBody(
							"JSONArchive?QType=QMyWorkIs&workId="
									+ StringUtil.trim((workId)) + "&managerId="
									+ getManagerId() + "&paramType="
									+ paramType);
					list_custInfo = new ArrayList<Map<String, Object>>();
					array = new JSONArray(body);

					// An empty result and a ResultNum other than "1" both end in code 4.
					if (array.length() > 0) {
						obj = array.getJSONObject(0);
						if ("1".equals(obj.getString("ResultNum"))) {
							workFlowId = obj.getString("workFlowId");
							// Any `paramType` other than "isReply" leads to the reassign screen.
							if ("isReply".equals(paramType)) {
								Message msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Sending code 4 here also makes the handler dismiss the progress dialog.
					mHandler.sendEmptyMessage(4);
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// isFinishing finishes this screen and ends the whole process; ismyWorkFinish only closes
		// it, back to the list.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
		if (ApplicationGlobal.ismyWorkFinish) {
			finish();
		}
	}

}
