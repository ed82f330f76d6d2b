/*
 * Lists the circuits of one service object a page at a time and opens the route screen for a
 * tapped circuit. initWidget reads the sid and cid extras and wires the list. onQueryData runs one
 * worker thread per request; it fetches the page named by PageNum, turns each JSON object into a
 * five-field row map and posts the rows to the main-thread handler. The handler appends them to
 * list and calls adapterData, which builds MyAdapter on page 1 or refreshes it later. MyAdapter
 * adds a trailing row once the loaded count fills every requested page; tapping that row raises
 * PageNum and queries again.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务对象下的电路清单类
 */
public class SerivceObjectCircuitInventory extends JSONWadeActivity {
	/**
	 * Message codes: FIRST carries a page of rows in msg.obj and SECOND means an empty reply; code
	 * 0 signals a failure.
	 */
	private final static int FIRST = 1;
	private final static int SECOND = 2;

	private Bundle bundle;
	private String sid;
	private String cid;

	private ListView lv;
	private MyAdapter adapter;
	private JSONArray array;
	private List<Map<String, String>> list;
	/**
	 * Scratch holders reused for each parsed object; each row still gets its own new map.
	 */
	private Map<String, String> map;
	private JSONObject obj;
	/**
	 * Non-empty as declared and never reassigned, so onQueryData always copies it into QType and
	 * allocates jsonValue.
	 */
	private String invenNameType = "QServObjCirI";
	private String[] jsonValue;
	private String QType;
	/**
	 * Remembers the running request so a second call made while it is alive does not start
	 * another.
	 */
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is the order a window
		// feature request needs.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		this.setContentView(R.layout.inventorylist);
		initWidget();
		onQueryData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
	}

	private void initWidget() {
		bundle = this.getIntent().getExtras();
		// Both extras must be present; a missing one gives null and trim throws.
		sid = bundle.getString("sid").trim();
		cid = bundle.getString("cid").trim();
		lv = (ListView) findViewById(R.id.list_inventory);
		lv.setOnItemClickListener(itemClickListener);
		lv.setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Page number starting at 1 and sent as PageNum; the footer tap raises it, and it is lowered
	 * again when that page comes back empty.
	 */
	public int PageNum = 1; // 链接请求的页数

	// 查询电路清单数据
	private void onQueryData() {
		showLoadProgressDialog();
		// Only one fetch runs at a time: while the previous thread is alive, the call only shows
		// the progress dialog.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread its own Looper; results still go to the handler
					// field, which was built on the main thread.
					Looper.prepare();
					try {
						if (invenNameType != null && !invenNameType.equals("")) {
							QType = invenNameType;
							jsonValue = new String[5];
						}
						String param = "JSONPFIntfWS?" + "QType=" + QType
								+ "&service_id=" + sid + "&circuitTypeId=" + cid
								+ "&PageNum=" + PageNum;
						String dateResult = getBody(param);
						// Rows go into a local list passed through msg.obj, so the shared list is
						// only touched on the main thread.
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						array = new JSONArray(dateResult);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								map = new HashMap<String, String>();
								
								// getString throws for any missing key, which abandons the whole
								// page and sends code 0.
								jsonValue[0] = obj.getString("circuitName");
								jsonValue[1] = obj.getString("circuitCd");
								jsonValue[2] = obj.getString("circuitSpeed");
								jsonValue[3] = obj.getString("addressA");
								jsonValue[4] = obj.getString("addressZ");
								// Values that StringUtil does not treat as non-empty are stored as
								// empty strings.
								map.put("jsonValue0",StringUtil.isNotNullOrEmpty(jsonValue[0])?jsonValue[0]:"");	
								map.put("jsonValue1",StringUtil.isNotNullOrEmpty(jsonValue[1])?jsonValue[1]:"");	
								map.put("jsonValue2",StringUtil.isNotNullOrEmpty(jsonValue[2])?jsonValue[2]:"");	
								map.put("jsonValue3",StringUtil.isNotNullOrEmpty(jsonValue[3])?jsonValue[3]:"");	
								map.put("jsonValue4",StringUtil.isNotNullOrEmpty(jsonValue[4])?jsonValue[4]:"");	
								rows.add(map);
							}
							Message msg = new Message();
							msg.what = FIRST;
							msg.obj = rows;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = SECOND;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Code 0 falls to the handler's default branch.
						handler.sendEmptyMessage(0);
					}
				}
			});
			thread.start();
		}
	}
	
	
	/**
	 * 点击listView里面的item事件，进入电路路由
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row sits right after the loaded pages. For example, if pageNums were 10
			// and one page is shown, position 10 is the footer, so tapping it loads page 2 instead
			// of opening a circuit.
			int listNum = JsonAConUtil.pageNums * adapter.getPageNum();
			if (position == listNum) {
				PageNum++;
				onQueryData();
			} else {
				//此处去拿电路路由
				if (list.size() != 0) {
					Intent mIntent = new Intent(SerivceObjectCircuitInventory.this,
							SerivceObjectTextRoutActivity.class);
					mIntent.putExtra("cid", cid);
					// jsonValue1 holds the circuitCd field, which the route screen receives as cd.
					mIntent.putExtra("cd", list.get(position).get("jsonValue1"));
					startActivity(mIntent);
				}
			}
		}
	};
	

	// 对handler 发送过来的msg值，做处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each reply closes the dialog opened by showLoadProgressDialog before acting.
			progressDialog.cancel();
			switch (msg.what) {
			case FIRST:
				// Page 1 starts a new list so a fresh query does not keep old rows; later pages
				// append.
				if (PageNum == 1) {
					list = new ArrayList<Map<String, String>>();
				}
				list.addAll((List<Map<String, String>>) msg.obj);
				adapterData();
				break;
			case SECOND:
				// An empty later page undoes the increment made by the footer tap, so the next tap
				// asks for the same page again; an empty first page hides the list.
				if (PageNum > 1) {
					PageNum--;
				} else {
					lv.setVisibility(View.GONE);
				}
				Toast.makeText(SerivceObjectCircuitInventory.this, "未查到相关电路清单数据", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				Toast.makeText(SerivceObjectCircuitInventory.this,
						"关键字错误，未取到相关数据", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	// list列表适配器
	public void adapterData() {
		lv.setVisibility(View.VISIBLE);
		// Later pages keep the adapter, which already shares list, and only update its page count
		// so that getCount and the footer position move forward.
		if (PageNum != 1) {
			adapter.setPageNum(PageNum);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MyAdapter(this, list,PageNum);
			lv.setAdapter(adapter);
		}
	}

	/**
	 * list数据适配器
	 */
	private class MyAdapter extends BaseAdapter {

		public Context context;
		private List<Map<String, String>> list;
		public int pageNum;
		public int num;

		public int getPageNum() {
			return pageNum;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public MyAdapter(Context context, List<Map<String, String>> list,
				int pageNum) {
			this.context = context;
			this.list = list;
			this.pageNum = pageNum;
		}

		@Override
		public int getCount() {
			// num is the row count that all loaded pages would have if full. Example with a page
			// size of 10 on page 2: 20 rows give 21 items, the last being the footer, while 15
			// rows give 15 items and no footer because the last page was short.
			num = JsonAConUtil.pageNums * pageNum;
			return list.size() < num ? list.size() : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			num = JsonAConUtil.pageNums * pageNum;
			// The footer view is inflated without a tag, so the tag check below keeps it from
			// being reused as a data row.
			if (position == num) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.nextpage_list_layout, null);
			} else {
				// A recycled view is reused only when it carries a ViewHolder tag.
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(context).inflate(
						R.layout.inventory_item, null);
					// New rows get a holder that caches the five text views, so later reuse skips
					// findViewById.
					holder = new ViewHolder();
					holder.tv1 = (TextView) convertView.findViewById(R.id.tv1_invent);
					holder.tv2 = (TextView) convertView.findViewById(R.id.tv2_invent);
					holder.tv3 = (TextView) convertView.findViewById(R.id.tv3_invent);
					holder.tv4 = (TextView) convertView.findViewById(R.id.tv4_invent);
					holder.tv5 = (TextView) convertView.findViewById(R.id.tv5_invent);
					// 将viewHolder设置为Tag
					convertView.setTag(holder);
				} else {
					// 根据Tag找到其ViewHolder
					holder = (ViewHolder) convertView.getTag();
				}
				Map<String, String> map = list.get(position);
				holder.tv1.setText(map.get("jsonValue0"));
				holder.tv2.setText(map.get("jsonValue1"));
				holder.tv3.setText(map.get("jsonValue2"));
				holder.tv4.setText(map.get("jsonValue3"));
				holder.tv5.setText(map.get("jsonValue4"));
			}
			return convertView;
		}

		/**
		 * 代表每一列的数据，方便取值
		 */
		public final class ViewHolder {
			public TextView tv1;
			public TextView tv2;
			public TextView tv3;
			public TextView tv4;
			public TextView tv5;
		}

		/**
		 * One holder field shared by all getView calls; it only carries the holder from lookup to
		 * binding within a single call.
		 */
		public ViewHolder holder;
	}
}
