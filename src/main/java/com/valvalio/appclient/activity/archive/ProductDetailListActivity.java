/*
 * Shows a paged list of entries for one service and product spec, taking serviceId and specId from
 * the launching intent. onCreate builds the list and adapter, then the handler; onResume starts
 * the first page request once. requestProduct fetches a page on a worker thread, turns each JSON
 * object into a bean, and posts message 6 with the beans, 7 for an empty page or 8 on failure. The
 * handler raises currentNum on 6 and passes the beans to the adapter, which appends them behind a
 * next-page row that requests page currentNum when tapped.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.ProductDetailNameBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailListActivity extends JSONWadeActivity {
	private ListView listView;
	private ProductDetailItemAdapter adapter;
	private ArrayList<ProductDetailNameBean> list;
	private Intent intent;
	private String serviceId;
	private String prodSpecId;
	/**
	 * Page number to request next; it starts at 1 and is raised only when a page with data
	 * arrives.
	 */
	private int currentNum = 1;
	/**
	 * True until the first request is made, so onResume loads only once and returning to this
	 * screen does not fetch again.
	 */
	private boolean flag = true;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.productdetaillist);
		initInterface();
		touch();
		// The handler is created in onCreate, before onResume can start a request whose worker
		// thread posts to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 关闭进度条
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				// Message 6 carries a non-empty page under the "beanList" key.
				case 6:
					currentNum++;
					if ((!list.isEmpty()) && (list.size() != 0)) {
						list.clear();
					}

					list = msg.getData().getParcelableArrayList("beanList");
					adapter.addList(list);
					break;
				// Message 7 means the server returned an empty array, and currentNum is left as it
				// is.
				case 7:
					ToastUtil.showLongToast(ProductDetailListActivity.this,
							"已经是最后一页");
					break;
				// 8 is sent when the request or parsing fails.
				case 8:
					ToastUtil.showLongToast(ProductDetailListActivity.this,
							"数据加载失败，请重试");
					break;
				default:
					break;
				}
			}
		};
	}

	private void touch() {
	}

	private void initInterface() {
		list = new ArrayList<ProductDetailNameBean>();
		intent = this.getIntent();
		serviceId = intent.getStringExtra("serviceId");
		prodSpecId = intent.getStringExtra("specId");
		listView = (ListView) findViewById(R.id.productDetailListView);
		adapter = new ProductDetailItemAdapter(list, this);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flag) {
			// 开启进度条
			ProgressDialogUtil.show(ProductDetailListActivity.this,
					"正在加载数据，请稍后", true);
			requestProduct(serviceId, prodSpecId, currentNum);
			flag = false;
		}

		// When another screen has set the global isFinishing flag, this screen closes and the
		// process ends as soon as it resumes.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	public void requestProduct(String serviceId, String prodSpecId,
			int currentNum) {
		// serviceId and prodSpecId must not be null because they are trimmed; with serviceId "5",
		// spec "9" and page 1 the path ends in service_id=5&prodSpecId=9&PageNum=1.
		final String jsonUrl = "JSONPFIntfWS?QType=QServObjPI&service_id="
				+ serviceId.trim() + "&prodSpecId=" + prodSpecId.trim()
				+ "&PageNum=" + currentNum;
		// The network call runs off the main thread. On any exception message 8 is sent to the
		// handler.
		new Thread() {
			public void run() {
				super.run();

				Message msg = new Message();
				Bundle bundle = new Bundle();
				ArrayList<ProductDetailNameBean> beanList = new ArrayList<ProductDetailNameBean>();
				try {
					String responseProductMessage = getBody(jsonUrl);
					JSONArray array = new JSONArray(responseProductMessage);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ProductDetailNameBean bean = new ProductDetailNameBean();
							// The display labels are added here, so the adapter sets this text as
							// is; a missing key makes getString throw, which leads to message 8.
							bean.setAccNbr("接入号：" + obj.getString("accNbr"));
							bean.setServName("用户名称：" + obj.getString("servName"));
							beanList.add(bean);
							// what and the bundle are set on every pass, and the bundle holds the
							// same growing list, so the sent message carries all beans of the
							// page.
							msg.what = 6;
							bundle.putParcelableArrayList("beanList", beanList);
							msg.setData(bundle);
						}
					} else
						msg.what = 7;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			};
		}.start();
	}

	/**
	 * Lists the loaded beans and, when the last load reached a full page, one extra next-page row
	 * at index listNum.
	 */
	class ProductDetailItemAdapter extends BaseAdapter {
		private ArrayList<ProductDetailNameBean> beanList;
		private Context context;
		private int listNum = 0;

		public ProductDetailItemAdapter(
				ArrayList<ProductDetailNameBean> beanList, Context context) {
			super();
			this.beanList = beanList;
			this.context = context;
			// currentNum is 1 at construction, so listNum is one page size, and an empty list
			// stays below it and shows no next-page row.
			listNum = JsonAConUtil.pageNums * currentNum;
		}

		@Override
		public int getCount() {
			// With pageNums 10 and listNum 10, 10 beans report 11 rows with the next-page row at
			// position 10; 7 beans report 7 rows.
			return beanList.size() < listNum ? beanList.size()
					: beanList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}

		public void addList(ArrayList<ProductDetailNameBean> list) {
			for (int i = 0; i < list.size(); i++) {
				beanList.add(list.get(i));
			}
			// This runs after the handler has raised currentNum to the next page. With pageNums
			// 10, it becomes 10 after page 1.
			listNum = JsonAConUtil.pageNums * (currentNum - 1);
			this.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Only the row at listNum is the next-page button; every other position shows a bean.
			if (position == listNum) {
				view = LayoutInflater.from(context).inflate(
						R.layout.nextpage_list_layout, null);
				final TextView t1 = (TextView) view.findViewById(R.id.nextPage);
				t1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 开启进度条
						ProgressDialogUtil.show(
								ProductDetailListActivity.this, "正在请求数据，请稍后",
								true);
						// currentNum already names the next page: it advances when a reply arrives,
						// so taps before then ask for the same page.
						requestProduct(serviceId, prodSpecId, currentNum);

					}
				});
			} else {
				// Bean rows show accNbr in the first text view and servName in the second.
				view = LayoutInflater.from(context).inflate(
						R.layout.lv_common_listview_layout_2, null);
				// 存储控件
				ViewHodler viewHolder = new ViewHodler();
				viewHolder.t1 = (TextView) view
						.findViewById(R.id.tv_commonparam1);
				viewHolder.t2 = (TextView) view
						.findViewById(R.id.tv_commonparam2);
				view.setTag(viewHolder);
				viewHolder.t1.setText(beanList.get(position).getAccNbr());
				viewHolder.t2.setText(beanList.get(position).getServName());
			}
			return view;
		}

	}

	/**
	 * Holds the two text views of a bean row and is stored as that row's tag.
	 */
	class ViewHodler {
		TextView t1;
		TextView t2;
	}
}
