/*
 * Shows a paged list of grids with their health figures for the stat cycle passed in the
 * "statCycleId" extra, filtered by the health level chosen in a spinner. queryManagerDevelopDetail
 * fetches one page on a worker thread, turns each JSON object into a row map and posts code 2 with
 * the rows, or code 1 when the page is empty or the fetch fails. mHandler replaces the list on
 * page 1 and appends the rows on later pages. A click at the position after the loaded pages
 * requests the next page; any other row opens BranchReachHealthListActivity for that grid.
 * Changing the spinner resets pageNum to 1 and reloads.
 */
package com.valvalio.appclient.activity.archive;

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
import com.valvalio.appclient.control.CommonListAdapterH;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchReachHealthGirdActivity extends JSONWadeActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Comes from the launching Intent and is forwarded unchanged both in the query and in the
	 * detail Intent.
	 */
	private String statcycle;
	/**
	 * Read only by getDate and getMonth, and not assigned anywhere in this class.
	 */
	private int mYear;
	private int mMonth;

	private int mDay;
	private TextView title;
	private ListView listProductValue;
	private RelativeLayout relativeLayoutType;

	private JSONArray interHealthGrid;
	private JSONObject objHealthGrid;
	private List<Map<String, Object>> interHealthGridDatas;
	private CommonListAdapterH simpleAdapterProduct;
	/**
	 * 1-based page counter shared by the click listener, the spinner listener and mHandler; a
	 * click raises it before loading, and code 1 lowers it again when the extra page is empty.
	 */
	private int pageNum = 1;
	/**
	 * A label's position plus one becomes its CItem ID, and the query sends that ID minus one as
	 * the health filter.
	 */
	private static final String[] mdaySpinnerData = { "全部", "优", "良", "中",
			"差" };
	private Spinner mdaySpinner;
	private ArrayAdapter<CItem> mydayAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_reach_health_gird);
		listProductValue = (ListView) findViewById(R.id.listProductValue);
		title = (TextView) findViewById(R.id.title);
		title.setText("网格清单");
		relativeLayoutType = (RelativeLayout) findViewById(R.id.RelativeLayout_type);
		relativeLayoutType.setVisibility(View.VISIBLE);
		statcycle = this.getIntent().getStringExtra("statCycleId");
		initSpinner();
		this.initMenu(this, 0);
		queryManagerDevelopDetail(pageNum);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initSpinner(){
		mdaySpinner = (Spinner) findViewById(R.id.dayspinner);
		List<CItem> lst = new ArrayList<CItem>();
		for (int i = 1; i <= mdaySpinnerData.length; ++i) {
			CItem item = new CItem(i, mdaySpinnerData[i-1]);
			lst.add(item);
		}
		mydayAdapter = new ArrayAdapter<CItem>(this, android.R.layout.simple_spinner_item, lst);
		mydayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mdaySpinner.setAdapter(mydayAdapter);
		// Position 0, "全部", is selected by default, which maps to health=0.
		mdaySpinner.setSelection(0, true);//默认选中全部第一个
		mdaySpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		mdaySpinner.setVisibility(View.VISIBLE);
	}
	
	public void queryManagerDevelopDetail(final int pageNum) {
		this.showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					// Converts the selection to the filter value, e.g. "良" at position 2 has ID 3
					// and is sent as health=2.
					int type=((CItem)mdaySpinner.getSelectedItem()).GetID()-1;
					// Values are concatenated into the URL as they are, and sType is always ios.
					String jsonUrl = "JSONUserArriveServlet?QType=queryInterHealthGrid" + "&latnId="
							+ getLatnId() + "&statcycleId=" + statcycle
							+ "&dimsId="
							+ getAreaID() + "&pageNum=" + pageNum+ "&sType=ios&health="
							+ type;
					String body = getBody(jsonUrl);
					interHealthGrid = new JSONArray(body);
					if (interHealthGrid != null && interHealthGrid.length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Page 1 starts a new list. Later pages are appended to the same list on the
						// UI thread, so the existing adapter just shows the extra rows.
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < interHealthGrid.length(); i++) {
							objHealthGrid = interHealthGrid
									.getJSONObject(i);
							map = new HashMap<String, Object>();
							// paramValue0 holds the raw gridID that the item click sends to the
							// detail screen, while paramValue1 to paramValue5 hold labeled display
							// text.
							map.put("paramValue0",
									objHealthGrid.optString("gridID"));
							map.put("paramValue1",	"  网格名称:"+
								objHealthGrid.optString("gridName"));
							map.put("paramValue2","  非新装测速用户数:"+ 
								objHealthGrid.optString("csCnt"));
							map.put("paramValue3", "  非新装不达标用户数:"+
									objHealthGrid
									.optString("csNotPass"));
							map.put("paramValue4", "  网格总产品数:"+
								objHealthGrid
								.optString("cnt"));
							map.put("paramValue5", "  健康度:"+
									objHealthGrid
									.optString("health"));
							map.put("paramValue6", null);
							rows.add(map);
						}
						// The rows travel to the UI thread in msg.obj, and the shared list is
						// changed only in mHandler.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						// An empty later page also sends 1, which keeps the loaded list and steps the page back.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures are treated like an empty page, so the dialog is closed and the
					// page counter is corrected.
					mHandler.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			switch (msg.what) {

			case 1:
				// On page 1 the empty result hides the list; on a later page it undoes the
				// increment made by the click and keeps the rows already loaded.
				if (pageNum != 1) {
					pageNum = pageNum - 1;
				} else {
					listProductValue.setVisibility(View.GONE);
				}
				Toast.makeText(BranchReachHealthGirdActivity.this, "未查到相关数据",
						Toast.LENGTH_SHORT).show();

				break;
			case 2:
				
				
				listProductValue.setVisibility(View.VISIBLE);
				// A later page extends the existing list and tells the adapter its new page
				// number; page 1 replaces the list with a new adapter.
				if (pageNum != 1) {
					interHealthGridDatas.addAll((List<Map<String, Object>>) msg.obj);
					simpleAdapterProduct.setPageNum(pageNum);
					simpleAdapterProduct.notifyDataSetChanged();
				} else {
					interHealthGridDatas = (List<Map<String, Object>>) msg.obj;
					simpleAdapterProduct = new CommonListAdapterH(
							BranchReachHealthGirdActivity.this,
							interHealthGridDatas,pageNum);
					listProductValue.setAdapter(simpleAdapterProduct);
				}
				// The listener is set again on each load; it reads the current pageNum field
				// rather than a captured copy.
				listProductValue
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// With pageNums of 10 and two pages loaded, position 20, the index
								// right after the loaded rows, starts loading page 3.
								int lis = JsonAConUtil.pageNums * pageNum;
								if (arg2 == lis) {
									showLoadProgressDialog();
									pageNum = pageNum + 1;
									queryManagerDevelopDetail(pageNum);
								} else {
									Intent mIntent = new Intent(
											BranchReachHealthGirdActivity.this,
											BranchReachHealthListActivity.class);
									mIntent.putExtra("gridId",
											interHealthGridDatas.get(arg2)
													.get("paramValue0")
													.toString());
									mIntent.putExtra("statCycleId", statcycle);
									Log.d(interHealthGridDatas.get(arg2)
											.get("paramValue0").toString(),
											"-----------------------------------------!!");
									startActivity(mIntent);
								}
							}
						});
				
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Appends a two-digit day to getMonth's result, e.g. mDay 5 becomes "05".
	 */
	private String getDate() {
		String daystr = "";
		if (mDay <= 9)
			daystr = "0" + mDay;
		else
			daystr = String.valueOf(mDay);
		return getMonth() + daystr;
	}

	/**
	 * mMonth is 0-based, so one is added before padding: mMonth 8 gives "09" and mMonth 9 gives
	 * "10", each placed after the year.
	 */
	private String getMonth() {
		String monthstr = "";
		if (mMonth < 9)
			monthstr = "0" + (mMonth + 1);
		else
			monthstr = String.valueOf(mMonth + 1);
		return String.valueOf(mYear) + monthstr;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	private void showToast(CharSequence msg) {
		Toast.makeText(BranchReachHealthGirdActivity.this, msg,Toast.LENGTH_SHORT).show();
	}
	
	@SuppressWarnings("rawtypes")
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		@SuppressWarnings("unchecked")
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			pageNum=1;
			queryManagerDevelopDetail(pageNum);
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			showToast("Spinner: unselected");
		}
	}

/**
 * Pairs a 1-based ID with a spinner label; toString returns the label, which is what ArrayAdapter
 * displays.
 */
class CItem {
	private int ID = 0;
	private String Value = "";

	public CItem() {
		ID = 0;
		Value = "";
	}
	public CItem(int _ID, String _Value) {
		ID = _ID;
		Value = _Value;
	}
	
	@Override
	public String toString()
	{
		return Value;
	}
	
	public int GetID() {
		return ID;
	}

	public String GetValue() {
		return Value;
	}
}

}
