/*
 * Shows a paged list of user-change detail rows or user complaints for one statistics cycle,
 * fetched as JSON arrays from a servlet. onCreate reads the intent extras and picks which query
 * runs. Each query builds its URL, parses the reply into maps keyed paramValueN on a new thread,
 * and posts a coded message to mHandler. On the UI thread the handler installs a new adapter for
 * page 1 or appends to listProductInfo for later pages. The field pageNum is shared state: a click
 * at the position equal to the list size raises it before fetching, an empty or failed later page
 * lowers it again, and each spinner choice resets it to 1. The two spinners set the bigProdSpec
 * and busiSt filters that the detail query sends.
 */
package com.valvalio.appclient.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.control.CommonListAdapter6;
import com.valvalio.appclient.control.CommonListAdapterThree;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ManagerChangeDetailActivity
 * @Description: 户变详情界面
 */
public class ManagerChangeDetailActivity extends JSONWadeActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Page last requested. The click handlers raise it before fetching, and codes 1 and 6 lower it
	 * again when it is above 1. A spinner choice sets it back to 1, so results are appended only
	 * while it stays above 1.
	 */
	private int pageNum = 1;
	private ListView listProductValue;
	private TextView product_title;
	private TextView txtView_SubTitle;
	/**
	 * Fixed query type for the detail query; the complaints query names its own type inline.
	 */
	private String queryType = "queryProductDetail";
	/**
	 * Read from the statCycleId extra in init, and read again by each complaints query, then sent
	 * as statcycleId.
	 */
	private String statcycle; // 统计月
	/**
	 * Change-type code from the if_in_out extra; onCreate maps "2", "3", "4", "5", "6" and "10" to
	 * titles.
	 */
	private String in_out = "";
	/**
	 * From the "type" extra; only "userComplaints" switches the screen to the complaints query.
	 */
	private String Type;
	private JSONArray arrayProduct;
	private JSONObject objProduct;
	private Map<String, Object> itemProduct;
	/**
	 * The list the current adapter holds: replaced by each page-1 result and extended in place by
	 * later pages.
	 */
	private List<Map<String, Object>> listProductInfo;
	/**
	 * Detail-row adapter, rebuilt on each page-1 result of code 2.
	 */
	private CommonListAdapter6 simpleAdapterProduct;
	/**
	 * Complaint-row adapter, rebuilt on each page-1 result of code 5.
	 */
	private CommonListAdapterThree Adapter;
	/**
	 * Read only by getDate and getMonth, which treat mMonth as zero-based.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private Spinner mdaySpinner;
	private Spinner mstopSpinner;
	RelativeLayout developDesLayout;
	private ArrayAdapter<CItem> mydayAdapter;
	private ArrayAdapter<CItem> mystopAdapter;
	private TextView title;
	private TextView textview2;
	/**
	 * Set by SpinnerSelectedListener; the "全部" choice leaves it empty.
	 */
	private String bigProdSpec = "";// 大品类
	/**
	 * Set by SpinnerstopSelectedListener to "", "D" or "S".
	 */
	private String busiSt = "";// 停机类型
	private String strSubTitle;
	private RadioGroup groupProductType;

	private JSONArray arrayMaxVals;
	private JSONObject objMaxVal;

	/**
	 * Category labels; each item's ID is its index plus 1, which the listener's if-chain matches.
	 */
	private static final String[] mdaySpinnerData = { "全部", "天翼", "宽带", "固话", "其他",
			"4G" };
	private static final String[] mstopSpinnerData = { "全部", "单停", "双停" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_change_detail);
		// init and initSpinner must run before the branches below, which use title, textview2 and
		// mstopSpinner. The complaints title is set first, so a matching if_in_out code below
		// overwrites it.
		init();
		initSpinner();
		initMenu(this, 0);
		// The literal is on the left, so a missing extra (null) falls through to the detail query
		// without an exception.
		if ("userComplaints".equals(Type)) {
			Log.d("ttttt", "--------------------------------------");
			queryUserComplaints(pageNum);
			title.setText("用户投诉");
		} else {
			queryManagerDevelopDetail(pageNum);
		}
		if ("4".equals(in_out)) {
			title.setText("落地拆机");
		} else if ("5".equals(in_out)) {
			title.setText("协销新增");
		} else if ("10".equals(in_out)) {
			title.setText("复机");
		} else if ("2".equals(in_out)) {
			title.setText("迁入");
		} else if ("3".equals(in_out)) {
			title.setText("迁出");
		} else if ("6".equals(in_out)) {
			title.setText("停机");
			// Only the stop-type code shows the stop spinner and its label.
			mstopSpinner.setVisibility(View.VISIBLE);
			textview2.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the three intent extras and binds the views; this activity is the radio group's
	 * listener.
	 */
	private void init() {
		listProductValue = (ListView) findViewById(R.id.listProductValue);
		product_title = (TextView) findViewById(R.id.product_title);
		txtView_SubTitle = (TextView) findViewById(R.id.txtView_SubTitle);
		statcycle = getIntent().getStringExtra("statCycleId");
		Log.d(statcycle, "-------------------------------------------------------------");
		in_out = getIntent().getStringExtra("if_in_out");
		Type = getIntent().getStringExtra("type");
		title = (TextView) findViewById(R.id.title);
		textview2 = (TextView) findViewById(R.id.textView2);
		developDesLayout = (RelativeLayout) findViewById(R.id.developDesLayout);
		groupProductType = (RadioGroup) findViewById(R.id.groupProductType);
		groupProductType.setOnCheckedChangeListener(this);
	}

	/**
	 * Fills both spinners from the label arrays and selects index 0 ("全部") in each before the
	 * listeners are attached.
	 */
	private void initSpinner() {
		mdaySpinner = (Spinner) findViewById(R.id.dayspinner);
		mstopSpinner = (Spinner) findViewById(R.id.stopspinner);
		List<CItem> lst = new ArrayList<CItem>();
		List<CItem> lststop = new ArrayList<CItem>();
		// i runs from 1 to length, so item i holds label i-1: in the category array ID 2 is "天翼"
		// and ID 6 is "4G".
		for (int i = 1; i <= mdaySpinnerData.length; i++) {
			CItem item = new CItem(i, mdaySpinnerData[i - 1]);
			lst.add(item);
		}
		for (int i = 1; i <= mstopSpinnerData.length; i++) {
			CItem item = new CItem(i, mstopSpinnerData[i - 1]);
			lststop.add(item);
		}
		mydayAdapter = new ArrayAdapter<CItem>(this,
				android.R.layout.simple_spinner_item, lst);
		mystopAdapter = new ArrayAdapter<CItem>(this,
				android.R.layout.simple_spinner_item, lststop);
		mydayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mystopAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mdaySpinner.setAdapter(mydayAdapter);
		mstopSpinner.setAdapter(mystopAdapter);
		mdaySpinner.setSelection(0, true);
		mstopSpinner.setSelection(0, true);
		mdaySpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		mstopSpinner
				.setOnItemSelectedListener(new SpinnerstopSelectedListener());
		mdaySpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * 分页查询户变明细
	 * 
	 * @param pageNum
	 */
	public void queryManagerDevelopDetail(final int pageNum) {
		// The dialog is shown before the thread starts; mHandler cancels it for every message
		// code.
		showLoadProgressDialog();
		// Network and parsing run off the UI thread. The URL uses the parameter pageNum, not the
		// field, so raising the field later does not change a request already built.
		new Thread() {
			public void run() {
				super.run();
				try {
					getDate();
					// Every load builds a fresh list of its own, so two loads in flight never mix.
					// The handler shows page 1 as is and, on the UI thread, appends later pages to
					// the list the adapter already holds, so notifyDataSetChanged shows the new rows.
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 每次创建新的List，后续页由主线程追加到原List
					// Filter values are concatenated as they are; an empty bigProdSpec or busiSt
					// sends the parameter with no value.
					String jsonUrl = "JSONUserChangesServlet?queryType="
							+ queryType
							+ "&latnId="
							+ getLatnId()
							+ "&statcycleId=" + statcycle + "&areaId="
							+ getAreaID() + "&if_in_out=" + in_out + "&pageNum="
							+ pageNum + "&bigProdSpec=" + bigProdSpec
							+ "&busiSt=" + busiSt;
					// getBody comes from JSONWadeActivity. A body that is not a JSON array makes
					// the JSONArray constructor throw, and the catch posts code 6.
					String body = getBody(jsonUrl);
					JSONArray arrayProduct = new JSONArray(body);
					// An empty array on any page posts code 1. The handler hides the whole list
					// only on page 1 and otherwise steps pageNum back.
					if (arrayProduct.length() > 0) {
						for (int i = 0; i < arrayProduct.length(); i++) {
							JSONObject objProduct = arrayProduct.getJSONObject(i);
							Map<String, Object> itemProduct = new HashMap<String, Object>();
							// getString throws when "type" is absent, which turns the whole page
							// into code 6. The other fields use optString and become "" when
							// absent. Every value gets two leading spaces.
							String type = "  "
									+ StringUtil.toNotNullString(objProduct
											.getString("type"));
							String name = "  "
									+ objProduct.optString("servName");
							String number = "  "
									+ objProduct.optString("number");
							String specName = "  "
									+ objProduct.optString("specName");
							String offerName = "  "
									+ objProduct.optString("offerName");
							String address = "  "
									+ objProduct.optString("address");
							String servId = "  "
									+ objProduct.optString("servId");
							// servId under paramValue0 is the value the item click reads back to
							// open the service screen.
							itemProduct.put("paramValue0", servId);
							itemProduct.put("paramValue1", type);
							itemProduct.put("paramValue2", name);
							itemProduct.put("paramValue3", number);
							itemProduct.put("paramValue5", specName);
							itemProduct.put("paramValue6", offerName);
							itemProduct.put("paramValue4", address);

							list.add(itemProduct);

						}
						Message msg = new Message();
						msg.what = 2;
						msg.obj = list;
						// The list is handed to the UI thread through msg.obj; this thread does
						// not touch it again.
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure here, network or JSON, reaches the UI only as code 6; the stack
					// trace is printed.
					mHandler.sendEmptyMessage(6);
				}
			};
		}.start();

	}

	/**
	 * Complaints version of the detail query: same servlet, no category or stop filters, three
	 * fields per row, and code 5 on success. It sets statcycle again from the intent on the worker
	 * thread.
	 */
	public void queryUserComplaints(final int pageNum) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					statcycle = getIntent().getStringExtra("statCycleId");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 每次创建新的List，后续页由主线程追加到原List
					String jsonUrl = "JSONUserChangesServlet?queryType=queryUserComplaints"
							+ "&latnId=" + getLatnId()
							+ "&statcycleId=" + statcycle + "&areaId="
							+ getAreaID() + "&pageNum=" + pageNum;
					String body = getBody(jsonUrl);
					JSONArray arrayProduct = new JSONArray(body);
					if (arrayProduct.length() > 0) {
						for (int i = 0; i < arrayProduct.length(); i++) {
							JSONObject objProduct = arrayProduct.getJSONObject(i);
							Map<String, Object> itemProduct = new HashMap<String, Object>();
							String name = "  "
									+ objProduct.optString("name");
							String reason = "  "
									+ objProduct.optString("reason");
							String content = "  "
									+ objProduct.optString("content");
							// Complaint rows carry no servId, so their click handler only loads
							// more pages.
							itemProduct.put("paramValue1", name);
							itemProduct.put("paramValue2", reason);
							itemProduct.put("paramValue3", content);
							list.add(itemProduct);

						}
						Message msg = new Message();
						msg.what = 5;
						msg.obj = list;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			};
		}.start();

	}

	/**
	 * This handler is created on the UI thread, so worker threads post to it. Codes used: 1 is an
	 * empty result, 2 is a detail page, 5 is a complaints page, 3 sets the subtitle, 4 reports no
	 * max-value data, 6 is a failed load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before dispatch, for every code, including codes that leave the
			// list unchanged.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				// On a later page the field was raised before the fetch, so stepping it back lets
				// the next click ask for that page again. For example, if page 3 comes back empty,
				// pageNum returns to 2 and the next click requests 3. On page 1 the list is
				// hidden.
				if (pageNum != 1) {
					pageNum--;
				} else {
					listProductValue.setVisibility(View.GONE);
				}
				Toast.makeText(ManagerChangeDetailActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				listProductValue.setVisibility(View.VISIBLE);
				if (pageNum != 1) {
					// The cast relies on the worker posting a list of maps in obj for codes 2 and
					// 5.
					listProductInfo.addAll((List<Map<String, Object>>) msg.obj);
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				} else {
					// A page-1 result replaces the shared list and the adapter, dropping rows
					// loaded under earlier filters.
					listProductInfo = (List<Map<String, Object>>) msg.obj;
					simpleAdapterProduct = new CommonListAdapter6(ManagerChangeDetailActivity.this,
							listProductInfo, pageNum);
					listProductValue.setAdapter(simpleAdapterProduct);
				}
				// The listener is set again on every page. It reads the field pageNum and
				// listProductInfo when clicked, not values captured here.
				listProductValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A click only loads more at the position right after the last row, once
						// pageNums * pageNum rows are in. For example, with 10 per page on page 2
						// and 21 rows, position 21 fetches page 3. pageNum here is the activity
						// field, not the query parameter.
						int listNum = JsonAConUtil.pageNums * pageNum;// 得出当前大小
						if (position == listProductInfo.size()) {
							showLoadProgressDialog();
							// The field is raised before the query, which matches the step-back in
							// codes 1 and 6.
							pageNum++;
							queryManagerDevelopDetail(pageNum);
						} else {
							Intent mIntent = new Intent(
									ManagerChangeDetailActivity.this,
									ServMsgMainActivity.class);
							// trim strips the two spaces the worker put before servId, so the
							// service screen gets the bare id.
							mIntent.putExtra("servId",
									listProductInfo.get(position).get(
											"paramValue0").toString().trim());
							Log.d(listProductInfo.get(position).get(
									"paramValue0").toString(),
									"-----------------------------------------!!");
							startActivity(mIntent);

						}
					}
				});
				break;
			case 3:
				txtView_SubTitle.setText(strSubTitle);
				break;
			case 4:
				Toast.makeText(ManagerChangeDetailActivity.this,
						"未查到最大值相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				listProductValue.setVisibility(View.VISIBLE);
				// Same paging as code 2, with the complaints adapter.
				if (pageNum != 1) {
					listProductInfo.addAll((List<Map<String, Object>>) msg.obj);
					Adapter.setPageNum(pageNum);
					Adapter.notifyDataSetChanged();
				} else {
					listProductInfo = (List<Map<String, Object>>) msg.obj;
					Adapter = new CommonListAdapterThree(ManagerChangeDetailActivity.this,
							listProductInfo, pageNum);
					listProductValue.setAdapter(Adapter);
				}
				listProductValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						int listNum = JsonAConUtil.pageNums * pageNum;// 得出当前大小
						// There is no else branch, so clicking a complaint row opens nothing.
						if (position == listProductInfo.size()) {
							showLoadProgressDialog();
							pageNum++;
							queryUserComplaints(pageNum);
						}
					}
				});
				break;
			case 6:
				// Like code 1, a failure on a later page steps pageNum back, but on page 1 the
				// list stays visible.
				if (pageNum != 1) {
					pageNum--;
				}
				Toast.makeText(ManagerChangeDetailActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	// 当前日期
	private String getDate() {
		// Joins mYear, a two-digit month and a two-digit day; days 0 to 9 get a leading zero, so
		// mDay 7 gives "07" and 12 gives "12".
		String day = null;
		if (mDay <= 9) {
			day = "0" + mDay;
		} else {
			day = String.valueOf(mDay);
		}
		return getMonth() + day;
	}

	private String getMonth() {
		String mm = null;
		// mMonth is zero-based: values below 9 are months 1 to 9 and need padding, so 8 gives "09"
		// and 9 gives "10".
		if (mMonth < 9) {
			mm = "0" + (mMonth + 1);
		} else {
			mm = String.valueOf(mMonth + 1);
		}
		return String.valueOf(mYear) + mm;
	}

	/**
	 * Spinner item pairing a 1-based ID with a label; toString returns the label, which
	 * ArrayAdapter shows as the item text.
	 */
	class CItem {
		private String Value = "";
		private int ID = 0;

		public CItem() {
			ID = 0;
			Value = "";
		}

		public CItem(int _ID, String _Value) {
			ID = _ID;
			Value = _Value;
		}

		public String toString() {
			return Value;
		}

		public int GetID() {
			return ID;
		}

		public String GetValue() {
			return Value;
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long id) {

			// ID mapping: 全部 → "" (no filter), 天翼 → "3", 宽带 → "2", 固话 → "1", 其他 → "4", 4G → "5".
			// Each choice re-queries from page 1, which rebuilds the list.
			pageNum = 1;
			// The filter follows the selected CItem's ID, which initSpinner made equal to position
			// plus 1.
			int ids = ((CItem) mdaySpinner.getSelectedItem()).GetID();
			System.out.println("==================" + Integer.toString(ids));
			if (ids == 1) {
				bigProdSpec = "";
				queryManagerDevelopDetail(pageNum);

			} else if (ids == 2) {
				bigProdSpec = "3";
				queryManagerDevelopDetail(pageNum);

			} else if (ids == 3) {
				bigProdSpec = "2";
				queryManagerDevelopDetail(pageNum);

			} else if (ids == 4) {
				bigProdSpec = "1";
				queryManagerDevelopDetail(pageNum);
			} else if (ids == 5) {
				bigProdSpec = "4";
				queryManagerDevelopDetail(pageNum);
			} else if (ids == 6) {

				bigProdSpec = "5";
				queryManagerDevelopDetail(pageNum);
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {
			showToast("Spinner: unselected");
		}
	}

	class SpinnerstopSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long id) {

			pageNum = 1;
			// ID 1 ("全部") clears busiSt, ID 2 ("单停") sends "D" and ID 3 ("双停") sends "S". Page 1
			// is then queried again, keeping the current bigProdSpec.
			int ids = ((CItem) mstopSpinner.getSelectedItem()).GetID();
			System.out.println("==================" + Integer.toString(ids));
			if (ids == 1) {
				busiSt = "";
				queryManagerDevelopDetail(pageNum);

			} else if (ids == 2) {
				busiSt = "D";
				queryManagerDevelopDetail(pageNum);

			} else if (ids == 3) {
				busiSt = "S";
				queryManagerDevelopDetail(pageNum);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			showToast("Spinner: unselected");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

	/**
	 * Short toast helper used by both spinner listeners' onNothingSelected.
	 */
	private void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
