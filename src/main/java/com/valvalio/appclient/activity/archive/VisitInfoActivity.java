/*
 * Form for recording a customer visit or a work-log entry, prefilled from intent extras and saved
 * with one server request. When a custId arrives, the number-lookup row is hidden and the customer
 * name is locked. Otherwise the user enters a number and getCustData fills in the name, contact
 * and custId. The lookup and the save run on worker threads that write their results into fields
 * and post codes to mHandler. mHandler closes the loading dialog and updates the screen, and a
 * successful save closes it.
 */
package com.valvalio.appclient.activity.archive;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 走访记录 / 工作日志填写。
 * if_Visit："0" 客户视图里的走访（CustMenuActivity，带 custId、custName、linkMan、linkNbr），
 * "1" 走访查询列表里选中的客户（VisitMainActivity，带 custId、custName、accNbr、latnId），
 * "2" 新增工作日志（WorkLogMainActivity，只带日期，客户按号码查询）。
 * date 为 yyyy-MM-dd 的当天日期。保存与 AddWorkLogActivity 相同（JSONArchive AWorkLog），
 * 另带 custId 与 ifVisit。
 */
public class VisitInfoActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {

	private TextView tv_title;
	private EditText et_date, et_accNbr, et_custName, et_linkMan, et_linkNbr, et_detail;
	private Spinner sp_period;
	private Button btn_getCust, btn_save;
	private LinearLayout accNbrLayout;

	/**
	 * Never null ("" when the extra is missing). It is sent unchanged with the save, and "2"
	 * switches the title to the work-log label.
	 */
	private String ifVisit;
	/**
	 * Taken from the extra when present, otherwise from the login; used by both the lookup and the
	 * save.
	 */
	private String latnId;
	/**
	 * Starts as "" and is set from the extra or by a successful lookup. A non-empty value at
	 * creation hides the lookup row.
	 */
	private String custId = "";
	private String custName = "";
	private String linkMan = "";
	private String linkNbr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitinfo);
		init();
		initMenu(this, 2);

		ifVisit = StringUtil.toNotNullString(getIntent().getStringExtra("if_Visit"));
		latnId = getIntent().getStringExtra("latnId");
		if (StringUtil.isNullOrEmpty(latnId)) {
			latnId = getLatnId();
		}
		String date = getIntent().getStringExtra("date");
		if (StringUtil.isNullOrEmpty(date)) {
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, and formatDate adds the one.
			date = formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		et_date.setText(date);

		tv_title.setText("2".equals(ifVisit) ? "工作日志" : "客户走访");
		et_accNbr.setText(StringUtil.toNotNullString(getIntent().getStringExtra("accNbr")));
		custId = StringUtil.toNotNullString(getIntent().getStringExtra("custId"));
		custName = StringUtil.toNotNullString(getIntent().getStringExtra("custName"));
		et_custName.setText(custName);
		et_linkMan.setText(StringUtil.toNotNullString(getIntent().getStringExtra("linkMan")));
		et_linkNbr.setText(StringUtil.toNotNullString(getIntent().getStringExtra("linkNbr")));
		// 已知客户（走访）时客户不可改，也不用按号码查询
		if (StringUtil.isNotNullOrEmpty(custId)) {
			accNbrLayout.setVisibility(View.GONE);
			et_custName.setFocusable(false);
			et_custName.setFocusableInTouchMode(false);
		}
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.visit_title);
		et_date = (EditText) findViewById(R.id.visit_date);
		sp_period = (Spinner) findViewById(R.id.visit_period);
		accNbrLayout = (LinearLayout) findViewById(R.id.visit_accnbr_layout);
		et_accNbr = (EditText) findViewById(R.id.visit_accnbr);
		btn_getCust = (Button) findViewById(R.id.visit_getcust);
		et_custName = (EditText) findViewById(R.id.visit_custname);
		et_linkMan = (EditText) findViewById(R.id.visit_linkman);
		et_linkNbr = (EditText) findViewById(R.id.visit_linknbr);
		et_detail = (EditText) findViewById(R.id.visit_detail);
		btn_save = (Button) findViewById(R.id.visit_save);

		// The selected label text is sent as workTime exactly as shown.
		sp_period.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "上午", "下午", "晚上" }));

		// 日期只能通过日期框选择
		et_date.setFocusable(false);
		// With both focus flags off, a tap reaches the click listener and opens the picker instead
		// of the keyboard.
		et_date.setFocusableInTouchMode(false);
		et_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens at today, not at the date already in the field.
				Calendar cal = Calendar.getInstance();
				new DatePickerDialog(VisitInfoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								et_date.setText(formatDate(year, monthOfYear, dayOfMonth));
							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		btn_getCust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the thread starts. An empty number still closes it
				// through message 1.
				showLoadProgressDialog();
				getCustData(et_accNbr.getText().toString().trim());
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String date = et_date.getText().toString();
				String name = et_custName.getText().toString().trim();
				String detail = et_detail.getText().toString().trim();
				if (StringUtil.isEmpty(date)) {
					ToastUtil.showShortToast(VisitInfoActivity.this, "填写日期不能为空");
				} else if (StringUtil.isEmpty(name)) {
					ToastUtil.showShortToast(VisitInfoActivity.this, "客户名称不能为空，请先填写客户号码获取");
				} else if (StringUtil.isEmpty(detail)) {
					ToastUtil.showShortToast(VisitInfoActivity.this, "内容不能为空");
				} else {
					// The edited name is copied into the field because saveVisit reads custName,
					// not the text box.
					custName = name;
					showLoadProgressDialog();
					saveVisit(sp_period.getSelectedItem().toString(), date, detail,
							et_accNbr.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * Pads month and day to two digits. Month index 8 becomes "09" and index 9 becomes "10",
	 * because the test is on the zero-based index before adding one; day 7 becomes "07".
	 */
	private static String formatDate(int year, int monthOfYear, int dayOfMonth) {
		return year + "-" + (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1) + "-"
				+ (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
	}

	/** 按客户号码查客户名称、联系人（与 AddWorkLogActivity 同一查询） */
	private void getCustData(final String accNbr) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Checked inside the thread so that message 1 still reaches the handler, which
					// closes the dialog opened by the button.
					if (StringUtil.isEmpty(accNbr)) {
						mHandler.sendEmptyMessage(1);
						return;
					}
					JSONArray array = new JSONArray(getBody("JSONArchive?QType=QCustBAccNbr&latnId="
							+ latnId + "&accNbr=" + toStringJCE(accNbr)));
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						// These fields are written on the worker thread and read by the handler
						// only after message 0, which is sent after all four writes.
						custName = obj.optString("custName");
						linkMan = obj.optString("linkMan");
						linkNbr = obj.optString("linkNbr");
						// Replacing custId means the save uses the customer that was found, not
						// the one passed in.
						custId = obj.optString("custId");
						mHandler.sendEmptyMessage(0);
					} else {
						// An empty result and an exception both end as message 2, "customer not
						// found".
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 保存走访/日志。参数与 AddWorkLogActivity 的 AWorkLog 一致：时段放在 workTime，日期放在 dayId。
	 */
	private void saveVisit(final String period, final String date, final String detail,
			final String accNbr) {
		// The contact fields are read on the UI thread before the worker starts.
		final String relaServName = StringUtil.trim(et_linkMan.getText().toString());
		final String relaAccNbr = StringUtil.trim(et_linkNbr.getText().toString());
		new Thread() {
			@Override
			public void run() {
				try {
					// The field custName, set in the save click, is sent, not the text box. custId
					// and ifVisit are appended raw, and filePath is always an empty value.
					String url = "JSONArchive?QType=AWorkLog&workTime=" + toStringJCE(period)
							+ "&workDetail=" + toStringJCE(detail)
							+ "&accNbr=" + toStringJCE(accNbr)
							+ "&custName=" + toStringJCE(custName)
							+ "&relaServName=" + toStringJCE(relaServName)
							+ "&filePath=" + toStringJCE("")
							+ "&relaAccNbr=" + toStringJCE(relaAccNbr)
							+ "&latnId=" + latnId + "&managerId=" + getManagerId()
							+ "&dayId=" + toStringJCE(date)
							+ "&custId=" + custId + "&ifVisit=" + ifVisit;
					JSONArray array = new JSONArray(getBody(url));
					// Only the first element's ResultNum equal to "1" counts as saved. An empty
					// array throws here and is reported as message -1.
					if ("1".equals(array.getJSONObject(0).optString("ResultNum"))) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	// -1 保存出错, 0 查到客户, 1 号码为空, 2 未查到客户, 3 保存成功, 4 保存失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed for every code, so each path out of the lookup or the save removes the
			// dialog.
			cancelLoadProgressDialog();
			switch (msg.what) {
			case -1:
				ToastUtil.showShortToast(VisitInfoActivity.this, "保存系统错误");
				break;
			case 0:
				et_custName.setText(custName);
				et_linkMan.setText(linkMan);
				et_linkNbr.setText(linkNbr);
				break;
			case 1:
				ToastUtil.showShortToast(VisitInfoActivity.this, "客户号码不能为空");
				break;
			case 2:
				ToastUtil.showShortToast(VisitInfoActivity.this, "未查到对应的客户信息");
				break;
			case 3:
				ToastUtil.showShortToast(VisitInfoActivity.this, "保存成功");
				// Only a successful save closes the form. On failures the user's input stays so
				// they can retry.
				finish();
				break;
			case 4:
				ToastUtil.showShortToast(VisitInfoActivity.this, "保存失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// ApplicationGlobal.isFinishing is a shared flag. When it is set, this screen finishes and
		// System.exit(0) ends the whole process on resume.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
}
