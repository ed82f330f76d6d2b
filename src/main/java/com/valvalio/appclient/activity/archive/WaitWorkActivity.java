/*
 * Shows one work order's details, fetched from the server by its workId, and lets the user reply
 * to it or reassign it. onCreate reads the intent extras, binds the views in init, then starts
 * background requests that report back as numbered messages to mHandler. mHandler fills the text
 * views or opens the next screen on the main thread. The reply and reassign buttons first ask the
 * server whether this manager may act, and only a ResultNum of "1" stores workFlowId and opens the
 * matching screen. onResume closes the screen when the global flags in ApplicationGlobal are set.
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
 * 工单信息页面
 */

public class WaitWorkActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {
	// 工单ID
	private String workId;
	// 工单标题	
	private String workTitle;
	// 服务种类
	private String serveType;
	// 工单类型
	private String workType;
	// 优先级别
	private String workLevel;
	// 工单状态
	private String auditFlagValue;
	// 完成期限
	private String finishDate;
	// 工单内容
	private String workContent;
	// 工单创建人
	private String createManager;
	/**
	 * Raw flag from the detail response, passed on to the reply and reassign screens;
	 * auditFlagValue is the text shown on screen.
	 */
	private String auditFlag;
	// 创建时间
	private String createDate;

	private TextView work_title_show;

	private TextView tv_serve_type_show;

	private TextView tv_work_type_show;

	private TextView tv_grade_show;

	private TextView tv_confirm_show;

	private TextView tv_finish_time_show;

	private TextView tv_work_content_show;

	private TextView tv_create_manager_show;

	private TextView tv_create_time_show;

	/** 回复 */
	private Button button_replyMyWork;
	
	/** 转办 */
	private Button button_reassignMyWork;

	/**
	 * Written only by getQMyWorkIs; getData declares its own locals with these names, so its
	 * threads never touch these fields.
	 */
	private JSONArray array;
	private JSONObject obj;
	private List<Map<String, Object>> list_custInfo;
	private Handler mHandler;
	private String judge;
	/**
	 * "2" hides the reply and reassign bar and also starts the UpdateMyWorkFLOW request.
	 */
	private String workFlag;
	private String flowId;
	/**
	 * Set by the getQMyWorkIs thread before it sends message 2 or 3, and read by mHandler when it
	 * builds the next screen's intent.
	 */
	private String workFlowId;
	/**
	 * Defaults to true when the extra is absent; false hides the reply and reassign bar.
	 */
	private Boolean isShowing;  
	/** 底部菜单的几个按钮 */
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;

	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;

	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;

	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;

	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;
	
	/** 底部回复和转办按钮所在的布局 */
	private RelativeLayout responseRela;
	
	/** 由上一个页面传入，默认0 */
	private int imgwhich = 0;
	/** 上一个页面传过来的参数 */
	private String paramValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_wait_work);
		// The extras must be read before init(), because init() checks workFlag and isShowing to
		// decide whether the bar is shown.
		Intent intent = getIntent();
		workId = intent.getStringExtra("workId");
		judge = intent.getStringExtra("judge");
		imgwhich = intent.getIntExtra("imgwhich", 0);
		paramValue = getIntent().getStringExtra("paramValue");
		workFlag = intent.getStringExtra("workFlag");
        flowId = intent.getStringExtra("flowId");
        isShowing =  getIntent().getBooleanExtra("isShowing", true);
		ApplicationGlobal.ismyWorkFinish = false; // a reply before this order opened closes only the order it answered
		init();
		initMenu(this, 2);
		// The first message mHandler handles closes this dialog, whatever that message's number
		// is.
		showLoadProgressDialog();

		// Created in onCreate on the main thread, so handleMessage runs there; worker threads only
		// send a number and leave all view and intent work to this code.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message dismisses the dialog, so with two requests in flight the first
				// reply closes it. Messages 5 and 6 from the flow update have no case below, so
				// dismissing the dialog is all that happens for them.
				progressDialog.dismiss();
				switch (msg.what) {
					// The detail thread writes these fields before it sends message 1.
					case 1 :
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
					case 2://回复
						Intent mIntent = new Intent(WaitWorkActivity.this, ReplyMyWorkActivity.class);
						mIntent.putExtra("workFlowId", workFlowId);
						mIntent.putExtra("auditFlag", auditFlag);
						startActivity(mIntent);
						break;
					case 3://转办
						Intent nIntent = new Intent(WaitWorkActivity.this, ReAssignMyWorkActivity.class);
						nIntent.putExtra("workFlowId", workFlowId);
						nIntent.putExtra("workId", workId);
						nIntent.putExtra("auditFlag", auditFlag);
						startActivity(nIntent);
						break;
					case 4:
						// Message 4 covers a failed detail load, a denied or empty permission
						// check, and any exception in getQMyWorkIs.
						ToastUtil.showShortToast(WaitWorkActivity.this, "未查到相关数据！");
						break;
				}
			}
		};

		// Each getData call runs on its own thread and reports through mHandler, so they start
		// once it exists. With workFlag "2" the two requests are not ordered relative to each other.
		getData(1, "QMyWorkI");
		// workFlag为2时，再走UpdateMyWorkFLOW
		if("2".equals(workFlag)){
			getData(1,"UpdateMyWorkFLOW");
		}
		
		/** 转办 */
		button_reassignMyWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadProgressDialog();
				getQMyWorkIs("isReAssign");
			}
		});
		
		/** 回复 */
		button_replyMyWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadProgressDialog();
				getQMyWorkIs("isReply");
			}
		});
	}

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

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		button_replyMyWork = (Button)findViewById(R.id.button_replyMyWork);
		button_reassignMyWork = (Button)findViewById(R.id.button_reassignMyWork);
		responseRela = (RelativeLayout)findViewById(R.id.responseRela);
		// Runs after the extras are set in onCreate; for example, workFlag "2" with isShowing true
		// still hides the bar.
		if("2".equals(workFlag) || !isShowing){//隐藏底部回复、转办按钮
			responseRela.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the two QType values below do anything; any other value sends no message and leaves the
	 * progress dialog open.
	 */
	public void getData(int pageNum, final String QType) {
		new Thread() {
			public void run() {
				super.run();
				JSONArray array; JSONObject obj; // each thread its own: the detail and the flow update run together
				try {
					if ("QMyWorkI".equals(QType)) {
						String paramUrl = "JSONArchive?QType=" + QType + "&workId="
								+ StringUtil.trim(workId);
						String result = getBody(paramUrl);
						list_custInfo = new ArrayList<Map<String, Object>>();
						array = new JSONArray(result);
						// Each element overwrites the same fields, so with several rows the last
						// one is shown. An empty array skips the loop, and message 1 then shows
						// whatever the fields already held, which is null on first load.
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							// getString throws if a key is missing, which skips message 1; the catch
							// below reports it instead.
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
						String paramUrl = "JSONArchive?QType=" + QType+"&flowId="+toStringJCE(flowId);
						String result = getBody(paramUrl);
						array = new JSONArray(result);
						// An empty response throws here and is caught below, which sends
						// message 6.
						obj = array.getJSONObject(0);
						//ResultNum为"1"时表示成功
						if("1".equals(obj.get("ResultNum"))){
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
					// The message number follows the request type: the detail load reports 4 (a
					// toast) and the flow update reports 6.
					mHandler.sendEmptyMessage("QMyWorkI".equals(QType) ? 4 : 6);
				}
			}
		}.start();
	}
	
	/**
	 * 判断是否回复或者转办
	 * @param paramType 
	 */
	public void getQMyWorkIs(final String paramType) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// The managerId and paramType let the server decide per manager and per
					// action, reply or reassign, whether the order may be handled.
					String paramUrl = "JSONArchive?QType=QMyWorkIs&workId="
							+ StringUtil.trim(workId) + "&managerId=" 
									+ getManagerId()+"&paramType="+paramType;
					String result = getBody(paramUrl);
					list_custInfo = new ArrayList<Map<String, Object>>();
					array = new JSONArray(result);
					if(array.length() > 0){
						obj = array.getJSONObject(0);
						//ResultNum为"1"时可回复或转办
						if("1".equals(obj.getString("ResultNum"))){
							// Stored before the message is sent, so mHandler reads the value
							// returned by this check when it starts the next screen.
							workFlowId = obj.getString("workFlowId");
							//跳回复界面
							if("isReply".equals(paramType)){
    							Message msg = new Message();
    							msg.what = 2;
    							mHandler.sendMessage(msg);
							} else {//跳转办界面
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
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// isFinishing finishes this screen and ends the process as soon as it resumes;
		// ismyWorkFinish only closes it, back to the list.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
		if (ApplicationGlobal.ismyWorkFinish) {
			finish();
		}
	}
}
