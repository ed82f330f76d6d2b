/*
 * Shows one day's figures for the user's area: two charges and three counts, one for added, one
 * for removed and one for service records. The day is yesterday unless the user picks another.
 * onCreate binds the views and seeds mYear, mMonth and mDay through initDate, then calls getData.
 * getData builds a yyyyMMdd cycle on a worker thread, fetches the figures and posts a Message
 * tagged with loadSeq. BranchViewHandler drops stale replies and fills the text views through
 * FillingValue, which also records the three counts. Tapping a panel opens
 * BranchViewServListActivity for that count and day, unless the count is "0" or null.
 */
package com.valvalio.appclient.activity.archive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchViewActivity extends JSONWadeActivity implements OnClickListener {
	private TextView tv2Label;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private LinearLayout newserv, delserv, comserv;
	private Button gotoBranchMain;
	/**
	 * Counts from the last applied reply, kept as strings. They are null until a reply arrives and
	 * "0" after an empty or failed one; onClick reads them to decide between a toast and opening
	 * the list.
	 */
	private String index1 = null, index2 = null, index3 = null;
	private JSONArray arrayBranchView;
	/**
	 * Raised on the main thread by each getData call. Each worker stamps its message with the
	 * value it was given, and the handler applies only a message whose stamp still matches.
	 */
	private int loadSeq = 0;

	// 时间控件

	private Button dateButton;
	/**
	 * The chosen day. mMonth is zero-based as in Calendar and DatePickerDialog. initDate and the
	 * picker write these fields, and getDate reads them.
	 */
	private int mYear;//时间
	private int mMonth;
	private int mDay;

	/**
	 * Appends a two-digit day to getMonth's yyyyMM, giving yyyyMMdd. For example, mDay 5 becomes
	 * "05" and mDay 12 stays "12".
	 */
	private String getDate(){
		String dateString;
		if(mDay <= 9){
			dateString = "0" + mDay;
		}
		else{
			dateString = String.valueOf(mDay);
		}
		return getMonth() + dateString;
	}
	/**
	 * mMonth below 9 means indexes 0 to 8, which are months 1 to 9 and need a leading zero. Index
	 * 8 gives "09", and index 9 gives "10" with no padding.
	 */
	private String getMonth() {
		String monthString;
		if(mMonth < 9){
			monthString = "0" + (mMonth + 1);
		}
		else{
			monthString = String.valueOf((mMonth + 1));
		}
		return String.valueOf(mYear) + monthString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen so that ExitApplication.exit can close it with the rest.
		ExitApplication.getInstance().addActivity(this);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.branch_view);
		initView();
		// initView has to run first, or these fields are still null.
		newserv.setOnClickListener(BranchViewActivity.this);
		delserv.setOnClickListener(BranchViewActivity.this);
		comserv.setOnClickListener(BranchViewActivity.this);

		//时间表格
		initDate("yyyy-MM-dd");
		// This must run after initDate, which sets mMonth. mMonth is zero-based, so the label
		// shows mMonth + 1, the calendar month of the date. The date picker never updates
		// this label.
		tv2Label.setText((mMonth + 1) + "月收入  : ");
		initMenu(this, 0);
		gotoBranchMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent branchMainView = new Intent(BranchViewActivity.this, BranchMainActivity.class);
				startActivity(branchMainView);
			}
		});

		// 时间按钮监听
		dateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.date_button:
					LogUtil.e("时间按钮", "----date_button-----");
					// The dialog opens on the current fields. mMonth is passed unchanged because
					// the dialog also counts months from zero.
					DatePickerDialog mDialog = new DatePickerDialog(BranchViewActivity.this, mDateSetListener, mYear, mMonth, mDay);
					mDialog.show();
					break;
				default:
					break;
				}
			}
		});
		// 数据
		getData();
	}

	/** 时间月份设置 */

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked day and shows it on the button as yyyy-MM-dd, the same form initDate
		// uses, then reloads. For example, monthOfYear 8 gives "09" and dayOfMonth 3 gives "03".
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			LogUtil.d("点击日期 ","----支局长视图 -----");
			mYear = year;
			String mm = "";
			if(monthOfYear < 9){
				mMonth = monthOfYear;
				mm = "0" + (monthOfYear + 1);
			}
			else{
				mMonth = monthOfYear;
				mm = String.valueOf((monthOfYear + 1));
			}
			String dd = "";
			if(dayOfMonth <= 9){
				mDay = dayOfMonth;
				dd = "0" + mDay;
			}
			else{
				mDay = dayOfMonth;
				dd = String.valueOf(mDay);
			}
			dateButton.setText(new StringBuilder().append(String.valueOf(mYear)).append("-").append(mm).append("-").append(dd));
			LogUtil.d("点击日期 ","----支局长视图 -----" + dateButton.getText());
			getData();
		}
	};

	/** 时间格式设置 */
	private void initDate(String dateParten) {
		LogUtil.e(this.getClass() + ".initDate ","---------" + dateParten);
		//获取当前日期

		Date currentTime = new Date();
		Calendar initcalendar = new GregorianCalendar();
		initcalendar.setTime(currentTime);
		//取前一天的日期信息


		initcalendar.add(Calendar.DATE, -1);
		currentTime = initcalendar.getTime();

		//设置时间内容
		SimpleDateFormat formatter;
		if (StringUtil.isNotNullOrEmpty(dateParten)) {
			//日期自定义
			formatter = new SimpleDateFormat(dateParten);
		}
		else {
			//默认日期格式
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		}
		String time = formatter.format(currentTime);
		mYear = initcalendar.get(Calendar.YEAR);
		mMonth = initcalendar.get(Calendar.MONTH);
		mDay = initcalendar.get(Calendar.DAY_OF_MONTH);

		//设置时间

		dateButton.setText(time);
	}

	/** view初始化 */
	private void initView() {
		LogUtil.e(this.getClass() + ".initView ", "---------");
		tv2Label = (TextView) findViewById(R.id.tv_2_label);
		newserv = (LinearLayout) findViewById(R.id.newserv);
		delserv = (LinearLayout) findViewById(R.id.delserv);
		comserv = (LinearLayout) findViewById(R.id.comserv);
		tv2 = (TextView) findViewById(R.id.tv_2);
		tv3 = (TextView) findViewById(R.id.tv_3);
		tv4 = (TextView) findViewById(R.id.tv_4);
		tv5 = (TextView) findViewById(R.id.tv_5);
		tv6 = (TextView) findViewById(R.id.tv_6);
		gotoBranchMain = (Button) findViewById(R.id.gotobranchmain);
		//时间
		dateButton = (Button) findViewById(R.id.date_button);
	}

	/** 填充值 */
	private void FillingValue(JSONObject obj) {
		try {
			if (obj != null) {
				index1 = obj.get("SERV_ADD_CNT").toString();
				index2 = obj.getString("SERV_DEL_CNT");
				index3 = obj.getString("SERVICE_CNT");
				tv2.setText(obj.getString("LAST_CHRG") + " 元");
				tv3.setText(obj.getString("ALL_CHRG") + " 元");
				tv4.setText(obj.get("SERV_ADD_CNT") + " 个");
				tv5.setText(obj.getString("SERV_DEL_CNT") + " 个");
				tv6.setText(obj.getString("SERVICE_CNT") + " 个");
			}else{
				index1 = "0";
				index2 = "0";
				index3 = "0";
				tv2.setText("0" + " 元");
				tv3.setText("0" + " 元");
				tv4.setText("0" + " 个");
				tv5.setText("0" + " 个");
				tv6.setText("0" + " 个");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler BranchViewHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies from loads started before the latest one are ignored.
			if (msg.arg1 != loadSeq) {
				return;
			}
			switch (msg.what) {
			// Only the first element of the array is shown. If getJSONObject(0) throws, obj is
			// still null, so zeros are shown with a toast.
			case 1:
				JSONObject obj = null;//出现异常，本级赋值为null
				try {
					arrayBranchView = (JSONArray) msg.obj;
					obj = arrayBranchView.getJSONObject(0);
					FillingValue(obj);
				} catch (JSONException e1) {
					FillingValue(obj);
					ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
					e1.printStackTrace();
				}
				break;
			// Sent when the array is empty or when the fetch or parse threw.
			case 7:
				obj = null;
				FillingValue(obj);
				ToastUtil.showShortToast(getApplicationContext(), "未找到相关数据!");
				break;
			}
		}
	};

	/**
	 * Each call starts a new worker. Earlier workers are not stopped, but their replies no longer
	 * match loadSeq.
	 */
	private void getData() {
		LogUtil.d(".getData ", "---------");
		// Network work runs off the UI thread. The parsed array is passed to the handler, which
		// stores it in arrayBranchView on the main thread. getDate runs when the thread starts, so it uses the date
		// chosen last.
		final int seq = ++loadSeq;
		new Thread() {
			public void run() {
				super.run();
				//添加时间
				String statCycle = getDate();
				LogUtil.e(".getData ", "---statCycle------" + statCycle);


				try {
					// statCycle is the yyyyMMdd day. Area and latn ids come from the base
					// activity.
					String branchViewJson = getBody("JSONOperHomePage?" + "sType=ios&QType=queryOperHomePage" + "&areaId=" + getAreaID() + "&latnId=" + getLatnId()
							+ "&statCycle=" + statCycle + "&ePageNum=20&bPageNum=0");
					JSONArray array = new JSONArray(branchViewJson);
					if (array.length() > 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = seq;
						msg.obj = array;
						BranchViewHandler.sendMessage(msg);
					}
					else {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = seq;
						BranchViewHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 7;
					msg.arg1 = seq;
					BranchViewHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Back is consumed and a dialog asks to confirm. Confirming clears the cache, closes every
	 * registered activity and ends the process. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cleanAllCache();
					ExitApplication.getInstance().exit(am);
					Process.killProcess(Process.myPid());
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			return true;
		}

		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View arg0) {
		String statCycle = getDate();

		switch (arg0.getId()) {
		case R.id.newserv:
			if ("0".equals(index1) || index1 == null) {
				toast();
			}
			else {
				Intent i = new Intent(BranchViewActivity.this, BranchViewServListActivity.class);
				i.putExtra("flag", "1");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			}
			break;
		case R.id.delserv:
			if ("0".equals(index2) || index2 == null) {
				toast();
			}
			else {
				Intent i = new Intent(BranchViewActivity.this, BranchViewServListActivity.class);
				i.putExtra("flag", "2");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			}
			break;
		case R.id.comserv:
			if ("0".equals(index3) || index3 == null) {
				toast();
			}
			else {
				Intent i = new Intent(BranchViewActivity.this, BranchViewServListActivity.class);
				i.putExtra("flag", "3");
				i.putExtra("statCycleId", statCycle);
				startActivity(i);
			}
			break;

		}
	}

	public void toast() {
		Toast.makeText(BranchViewActivity.this, "无清单数据", Toast.LENGTH_SHORT).show();
	}

}
