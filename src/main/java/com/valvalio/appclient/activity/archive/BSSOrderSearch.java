/*
 * Searches orders by the account number typed into the field and shows the results as a list that
 * grows one page at a time. The search button checks the text, resets to page 1 and calls getData.
 * getData fetches and parses the rows on a worker thread and posts 17 (rows), 18 (empty) or 19
 * (failure) to mHandler. The handler then builds or extends the list on the UI thread, and tapping
 * the row past the last loaded one asks for the next page. acc_nbr and pageNum are shared between
 * the listener, the handler and the worker.
 */
package com.valvalio.appclient.activity.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: Bss订单查询界面
 */
public class BSSOrderSearch extends JSONWadeActivity {
	private TextView tv;
	private RelativeLayout imageView_search, imageView_home, imageView_show, imageView_more;
	private ListView lv;
	private EditText s_edit;
	private JSONObject obj;
	private JSONArray array;
	private List<Map<String, Object>> list;
	private String acc_nbr;
	private ImageView s_imageView, iv_search_l, iv_search_r, iv_search_z_c, iv_home_l, iv_home_r, iv_home_z_c,
			iv_show_l, iv_show_r, iv_show_z_c, iv_set_l, iv_set_r, iv_set_z_c;
	private Map<String, Object> item;
	/**
	 * Current page, where 1 means a new search: the search button resets it to 1 and the
	 * item-click handler adds one before each further request.
	 */
	private int pageNum = 1;
	private LinearLayout iv_search_z, iv_home_z, iv_show_z, iv_set_z;
	/**
	 * Created in onCreate, so it exists before any click can start getData; it runs the worker's
	 * results on the UI thread, where the views and list are touched.
	 */
	private Handler mHandler;
	private CommonListAdapter4 simpleAdapter4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bss_order_search);
		init();
		initMenu(this, 2);
		s_imageView.setOnClickListener(new clickListener());
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every outcome closes the loading dialog first, including the error path.
				cancelLoadProgressDialog();
				switch (msg.what) {
				// 有值
				case 17: {
					lv.setVisibility(View.VISIBLE);
					// Page 1 starts a fresh list, and every other page keeps adding to the current
					// one, here on the UI thread.
					list = (pageNum == 1) ? new ArrayList<Map<String, Object>>() : list;
					list.addAll((List<Map<String, Object>>) msg.obj);
					// Page 1 gets a new adapter over the new list. Later pages reuse the adapter,
					// because the rows are appended to the same list object for any page above 1.
					if (pageNum == 1) {
						simpleAdapter4 = new CommonListAdapter4(BSSOrderSearch.this, list, pageNum);
						lv.setAdapter(simpleAdapter4);
					} else {
						simpleAdapter4.setPageNum(pageNum);
						simpleAdapter4.notifyDataSetChanged();
					}
					// A new listener is set after each page; it reads list and pageNum only when
					// tapped, so it always sees the latest values.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// 点击列表末尾时加载下一页
							int listNum = JsonAConUtil.pageNums * pageNum;
							// This is the position right after the loaded rows. For example, with
							// pageNums 10 and pageNum 2, tapping position 20 requests page 3.
							if (position == list.size()) {
								showLoadProgressDialog();
								pageNum = pageNum + 1;
								getData(pageNum);
							}

						}
					});
				}
					break;
				// 没有值
				case 18: {
					// On a later page an empty result leaves the rows already shown in place.
					if (pageNum == 1) {
						lv.setVisibility(View.GONE);
					}
				}
					break;
				case 19: {
					ToastUtil.showShortToast(BSSOrderSearch.this, "查询失败!");
				}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * @Description:初始化
	 */
	public void init() {
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("Bss订单查询");
		lv = (ListView) findViewById(R.id.listView1);
		lv.setCacheColorHint(Color.TRANSPARENT);
		imageView_search = (RelativeLayout) this.findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) this.findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) this.findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) this.findViewById(R.id.iv_more);
		s_imageView = (ImageView) this.findViewById(R.id.s_imageView);
		s_edit = (EditText) this.findViewById(R.id.s_edit);
	}

	/**
	 * @Description:获取list数据
	 */
	public void getData(final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// The rows are collected here and added to the list on the UI thread.
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					String QType = "QBssOrder";
					// acc_nbr and the latn id pass through toStringJCE before going into the query
					// string, while pageNum is appended as a plain number.
					String url = "JSONSearch?" + "QType=" + QType + "&acc_nbr=" + toStringJCE(acc_nbr) + "&latn_id="
							+ toStringJCE(getLatnId()) + "&pageNum=" + pageNum;
					String json = getBody(url);
					array = new JSONArray(json);
					// An empty array sends 18, which hides the list on page 1.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							Iterator<String> keys = obj.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// Each JSON key becomes a map key holding its raw value, so a row
								// carries whatever fields the server returns.
								item.put(key, obj.get(key));
							}
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 17;
						msg.obj = rows;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 18;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(19);
				}
			}
		}.start();
	}

	public class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.s_imageView: {
				// Empty text is rejected with a toast and no request is made; any non-empty text,
				// even spaces alone, is used as the account number.
				if (s_edit.getText().toString().length() > 0) {
					acc_nbr = s_edit.getText().toString();
				} else {
					ToastUtil.showShortToast(BSSOrderSearch.this, "查询条件不能为空!");
					return;
				}
				pageNum = 1;
				getData(pageNum);
			}
			}
		}
	}

}
