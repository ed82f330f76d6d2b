/*
 * Shows a paged list of users for a chosen date range, loaded from a server servlet, with begin
 * and end dates picked as yyyyMMdd strings. onCreate wires the views, then initData sets a default
 * last-week range and loads page 1. queryWastageUser fetches and parses a JSON array on a
 * background thread and posts the rows to mHandler. mHandler appends them to wastageUserData on
 * the UI thread and creates or refreshes the adapter. When the loaded row count reaches
 * JsonAConUtil.pageNums times pageNum, the adapter adds a footer row; tapping it raises pageNum
 * and queries the next page. pageNum, listNum and the date fields are shared by the listeners, the
 * query and the adapter.
 */
package com.valvalio.appclient.activity.archive;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潜在流失用户
 */
public class WastageUserActivity extends JSONWadeActivity implements
		View.OnClickListener {

	private Button beginButton, endButton;
	private ListView wastageUserListView;
	private List<Map<String, String>> wastageUserData = new ArrayList<Map<String, String>>();
	private WastageUserAdapt wastageUserAdapt;
	private ImageView img_search;
	/**
	 * One-based page number sent to the server; the adapter and item click also use it to find the
	 * footer position.
	 */
	private int pageNum = 1;
	/**
	 * Row count expected for all loaded pages, recomputed by the adapter on each getCount and
	 * getView call.
	 */
	private int listNum = 0;
	/**
	 * Date the pickers open on: today at start, then the last date picked in either dialog, since
	 * both listeners write these.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * yyyyMMdd strings from the pickers; endTime is set to an empty string when the chosen end is
	 * before the begin.
	 */
	private String beginTime, endTime;
	/**
	 * Range of the last query, reused when loading further pages so paging stays on the searched
	 * range even if the pickers changed since.
	 */
	private String beginTemp, endTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thematic_listview);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Same pattern compareDate parses and the server receives as bdate and edate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		// 获取当前时间
		Calendar calendar = Calendar.getInstance();
		// Captured before the calendar is shifted, so the date dialogs first open on today.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 默认显示上周时间
		calendar.add(Calendar.WEEK_OF_YEAR, -1);// 设置时间为上周
		// Which Monday and Sunday these land on follows the Calendar's locale-defined first day of
		// week. With Sunday-first weeks, the Sunday set below is the one just before this week's
		// Monday.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // 上周一
		beginTime = sdf.format(calendar.getTime());
		calendar.add(Calendar.WEEK_OF_YEAR, 1);// 在上周的基础上加一周,则为本周时间
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 这样就是上周的周日
		endTime = sdf.format(calendar.getTime());

		// Reset before querying because the request sends the current pageNum.
		pageNum = 1;
		queryWastageUser(beginTime, endTime);
		beginButton.setText(beginTime);
		endButton.setText(endTime);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		beginButton = (Button) findViewById(R.id.btn_begin);
		endButton = (Button) findViewById(R.id.btn_end);
		beginButton.setOnClickListener(this);
		endButton.setOnClickListener(this);

		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);

		wastageUserListView = (ListView) findViewById(R.id.lv_wastage_user);
		wastageUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local shadows the field. Only the footer row sits at this position: if
				// pageNums were 10 and pageNum 1, tapping position 10 sets pageNum to 2 and
				// fetches page 2.
				int listNum = JsonAConUtil.pageNums * pageNum;
				if (position == listNum) {
					pageNum = pageNum + 1;
					queryWastageUser(beginTemp, endTemp);
				}
			}
		});
	}

	/**
	 * 查询潜在流失用户数据
	 * 
	 * @param beginDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 */
	private void queryWastageUser(final String beginDate, final String endDate) {
		// The dialog is cancelled in mHandler on success or empty results, or in the catch block
		// on failure.
		showLoadProgressDialog();
		// Saved so later pages reuse this range.
		beginTemp = beginDate;
		endTemp = endDate;
		new Thread() {
			public void run() {
				super.run();
				try {
					// pageNum is read when the URL is built on the background thread.
					String data = getBody("JSONUserArriveServlet?QType=queryPotentialLossOfUsersDetail&bdate="
							+ beginDate
							+ "&edate="
							+ endDate
							+ "&latnId="
							+ getLatnId()
							+ "&areaId="
							+ getAreaID()
							+ "&pageNum="
							+ pageNum
							+ "&sType=android");

					Log.e("wolf-------->", "quertNum data = " + data);
					JSONArray dataArr = new JSONArray(data);
					// An empty array keeps the rows already shown and only shows a toast via
					// message 2.
					if (dataArr.length() > 0) {
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject json = dataArr.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("searchDt", json.optString("searchDt"));
							map.put("custName", json.optString("custName"));
							map.put("managerNm", json.optString("managerNm"));
							map.put("keyword", json.optString("keyword"));
							map.put("times", json.optString("times"));
							map.put("pospecNm", json.optString("pospecNm"));
							map.put("relaccNbr", json.optString("relaccNbr"));
							map.put("accNbr", json.optString("accNbr"));
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.cancel();
					// Toast 必须在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WastageUserActivity.this, "数据异常!",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Handler消息传递
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// Appends instead of replacing, so pages accumulate; a new search clears the list
				// first in onClick. The adapter holds this same list, so notifyDataSetChanged sees
				// the new rows.
				wastageUserData.addAll((List<Map<String, String>>) msg.obj);
				if (wastageUserAdapt == null) {
					wastageUserAdapt = new WastageUserAdapt(
							WastageUserActivity.this, wastageUserData);
					wastageUserListView.setAdapter(wastageUserAdapt);
				} else {
					wastageUserAdapt.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(WastageUserActivity.this, "未查到相关数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * @描述 ListView 的Holder
	 */
	private static class ViewHolder {
		private TextView userId; // 用户ID
		private TextView custName; // 客户名称
		private TextView relaccNbr; // relacc_nbr
		private TextView managerId; // 客户经理
		private TextView pospecId; // 产品名称
		private TextView keywordId; // 关键词
		private TextView searchTimes; // 查询次数
		private TextView searchDate; // 查询日期
	}

	/**
	 * @描述 潜在流失用户的Adapt
	 */
	class WastageUserAdapt extends BaseAdapter {

		private List<Map<String, String>> list;
		private Context mContext;

		public WastageUserAdapt(Context context, List<Map<String, String>> list) {
			this.mContext = context;
			this.list = list;
		}

		/**
		 * 重写getCount方法
		 */
		@Override
		public int getCount() {
			// A footer is counted only when every loaded page was full. If pageNums were 10 and
			// pageNum 2, 20 rows give 21 entries, while 15 rows give 15 with no footer.
			listNum = JsonAConUtil.pageNums * pageNum;
			if (list.size() < listNum) {
				return list.size();
			} else {
				return list.size() + 1;
			}
		}

		/**
		 * 重写getItem方法
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 重写getItemId方法
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			if (list.size() > 0) {
				listNum = JsonAConUtil.pageNums * pageNum;
				// The extra position counted by getCount becomes the next-page footer, which
				// onItemClick detects by the same position.
				if (position == listNum) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.nextpage_list_layout, parent, false);
					itemView = convertView;
				} else if (position != list.size()) {
					Map<String, String> map = list
							.get(position);
					itemView = LayoutInflater.from(mContext).inflate(
							R.layout.wastage_user_list_item, null);

					ViewHolder holder = new ViewHolder();
					holder.userId = (TextView) itemView
							.findViewById(R.id.tv_user_id);
					holder.custName = (TextView) itemView
							.findViewById(R.id.tv_cust_name_id);
					holder.relaccNbr = (TextView) itemView
							.findViewById(R.id.relacc_nbr_id);
					holder.managerId = (TextView) itemView
							.findViewById(R.id.tv_manager_id);
					holder.pospecId = (TextView) itemView
							.findViewById(R.id.tv_pospec_id);
					holder.keywordId = (TextView) itemView
							.findViewById(R.id.tv_keyword_id);
					holder.searchTimes = (TextView) itemView
							.findViewById(R.id.tv_search_times_id);
					holder.searchDate = (TextView) itemView
							.findViewById(R.id.tv_search_date_id);
					// The user ID field shows the accNbr value.
					holder.userId.setText(map.get("accNbr"));
					holder.custName.setText(map.get("custName"));
					holder.relaccNbr.setText(map.get("relaccNbr"));
					holder.managerId.setText(map.get("managerNm"));
					holder.pospecId.setText(map.get("pospecNm"));
					holder.keywordId.setText(map.get("keyword"));
					holder.searchTimes.setText(map.get("times"));
					holder.searchDate.setText(map.get("searchDt"));
				} else {
					// A position equal to list.size() that is not the footer position returns
					// convertView unchanged.
					itemView = convertView;
				}
			}
			return itemView;
		}
	}

	/**
	 * 开始日期选择监听
	 */
	private DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view : 该事件关联的组件 params：myyear : 当前选择的年 params：monthOfYear : 当前选择的月
		 * params：dayOfMonth : 当前选择的日
		 */
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// 修改year
			mYear = myyear;
			String mm;
			// 修改month
			mMonth = monthOfYear;
			// monthOfYear is zero-based, so indexes 0 to 8 (months 1 to 9) get a leading zero.
			// Month index 2 and day 5 give yyyy0305.
			if (monthOfYear < 9) {
				mm = "0" + (monthOfYear + 1);
			} else {
				mm = String.valueOf(monthOfYear + 1);
			}
			// 修改day
			mDay = dayOfMonth;
			String dd;
			if (dayOfMonth < 10) {
				dd = "0" + dayOfMonth;
			} else {
				dd = String.valueOf(dayOfMonth);
			}
			// Only updates the button text; no query runs until the search icon is tapped.
			beginTime = String.valueOf(mYear) + mm + dd;
			beginButton.setText(beginTime);
		}
	};

	/**
	 * 结束日期选择监听
	 */
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view : 该事件关联的组件 params：myyear : 当前选择的年 params：monthOfYear : 当前选择的月
		 * params：dayOfMonth : 当前选择的日
		 */
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// 修改year
			mYear = myyear;
			String mm;
			// 修改month
			mMonth = monthOfYear;
			if (monthOfYear < 9) {
				mm = "0" + (monthOfYear + 1);
			} else {
				mm = String.valueOf(monthOfYear + 1);
			}
			// 修改day
			mDay = dayOfMonth;
			String dd;
			if (dayOfMonth < 10) {
				dd = "0" + dayOfMonth;
			} else {
				dd = String.valueOf(dayOfMonth);
			}
			endTime = String.valueOf(mYear) + mm + dd;
			// Equal begin and end dates compare as 0 and are accepted.
			int c = compareDate(beginTime, endTime);
			if (c < 0) {
				ToastUtil.showShortToast(WastageUserActivity.this, "结束时间早于开始时间，请重新选择!");
				// Emptying endTime makes the search step ask for a new end date.
				endTime = "";
			} else {
				endButton.setText(endTime);
			}
		}
	};

	/**
	 * 按钮点击事件
	 * 
	 * @param whichButton
	 *            点击按钮
	 */
	public void onClick(View whichButton) {
		switch (whichButton.getId()) {
		case R.id.btn_begin:
			DatePickerDialog beginDialog = new DatePickerDialog(this,
					beginDateSetListener, mYear, mMonth, mDay);
			beginDialog.show();
			break;
		case R.id.btn_end:
			// The end dialog opens only once a begin date exists.
			if (StringUtil.isEmpty(beginTime)) {
				ToastUtil.showShortToast(this, "请先选择开始时间!");
			} else {
				DatePickerDialog endDialog = new DatePickerDialog(this,
						endDateSetListener, mYear, mMonth, mDay);
				endDialog.show();
			}
			break;
		case R.id.img_search:
			if (StringUtil.isEmpty(beginTime)) {
				ToastUtil.showShortToast(this, "请先选择开始时间!");
				break;
			} else if (StringUtil.isEmpty(endTime)) {
				ToastUtil.showShortToast(this, "请先选择结束时间!");
				break;
			}
			// Only a negative result is rejected, so a parse failure, which yields 0, is let
			// through.
			int c = compareDate(beginTime, endTime);
			if (c < 0) {
				ToastUtil.showShortToast(this, "结束时间早于开始时间，请重新选择!");
				endTime = "";
			} else {
				// Starts over at page 1 and empties the list at once, so new results replace the
				// old ones instead of being appended.
				pageNum = 1;
				wastageUserData.clear();
				if (wastageUserAdapt != null) {
					wastageUserAdapt.notifyDataSetChanged();
				}
				queryWastageUser(beginTime, endTime);
			}
			break;
		}

	}

	/**
	 * 比较两个yyyyMMdd格式的日期
	 * 
	 * @return 开始早于结束返回1，晚于结束返回-1，相同或解析失败返回0
	 */
	public int compareDate(String bdlts, String edlts) {
		// Compares epoch milliseconds of local midnight for each date.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		int i = 0;
		try {
			Date beginDate = df.parse(bdlts);
			Date endDate = df.parse(edlts);
			if (beginDate.getTime() > endDate.getTime()) {
				i = -1;
			} else if (beginDate.getTime() < endDate.getTime()) {
				i = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

}
