/*
 * Lists product entries for one service, with the first page of beans and the serviceId taken from
 * the launching intent, and opens the detail list for the product spec of a tapped row. The
 * adapter appends more pages behind a next-page row. Tapping that row calls requestProduct for
 * page currentNum, which fetches and parses the page on a worker thread and posts message 6, 7 or
 * 8 to mHandler. On 6 the handler raises currentNum before the adapter adds the beans, and the
 * adapter's listNum depends on that order.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.ProductBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends JSONWadeActivity {
	private String serviceId;
	private ListView listView;
	private Intent intent;
	private ProductListItemAdapter adapter;
	private Handler mHandler;
	private ArrayList<ProductBean> productBeanList;
	/**
	 * Raised only on message 6, so after an empty or failed page the same page number is requested
	 * again.
	 */
	private int currentNum = 2;// 第一页由上一界面传入，下一次请求第二页

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.productlist);
		initInterface();
		// touch has to follow initInterface, which assigns the listView and intent that the
		// listener uses.
		touch();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 关闭进度条
				ProgressDialogUtil.dismiss();
				ArrayList<ProductBean> beanList = null;
				switch (msg.what) {
				// currentNum is raised before addList because addList reads it to place the
				// next-page row.
				case 6:
					currentNum++;
					beanList = msg.getData().getParcelableArrayList(
							"productList");
					adapter.addList(beanList);
					break;

				case 7:
					ToastUtil.showLongToast(ProductListActivity.this, "已经是最后一页");
					break;
				case 8:
					ToastUtil.showLongToast(ProductListActivity.this, "请求数据失败");
					break;
				default:
					break;
				}
			};
		};
	}

	private void touch() {
		// 单击跳转函数
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductBean bean = (ProductBean) adapter.getItem(position);
				// The received intent is reused, so its extras, including the first product page,
				// go along with serviceId and specId to ProductDetailListActivity.
				intent.putExtra("serviceId", serviceId);
				intent.putExtra("specId", bean.getProdSpecId());
				intent.setClass(ProductListActivity.this,
						ProductDetailListActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initInterface() {
		intent = this.getIntent();
		listView = (ListView) findViewById(R.id.productListView);
		listView.setCacheColorHint(Color.TRANSPARENT); // 当listview的背景为透明色后，拖动listview会出现的黑色效果为cacheColorHint的颜色
		// getExtras must not return null here, so the launching screen has to supply extras
		// holding a "productList" list.
		productBeanList = intent.getExtras().getParcelableArrayList(
				"productList");
		serviceId = intent.getStringExtra("serviceId");
		adapter = new ProductListItemAdapter(productBeanList, this);
		listView.setAdapter(adapter);
	}

	public void requestProduct(final String serviceId, final int totalNum) {
		// serviceId must not be null because it is trimmed; with serviceId "5" and page 2 the path
		// ends in service_id=5&PageNum=2.
		final String jsonUil = "JSONPFIntfWS?QType=QServObjPT&service_id="
				+ serviceId.trim() + "&PageNum=" + totalNum;
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = null;
					try {
						msg = new Message();
						Bundle bundle = new Bundle();
						ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
						// This runs on a worker thread, and results reach the main thread through
						// mHandler. On any exception message 8 is sent.
						String responses = getBody(jsonUil);
						JSONArray array = new JSONArray(responses);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ProductBean bean = new ProductBean();
								// prodNum and prodTypeId get display labels, while prodSpecId
								// stays raw because it is later passed on as the specId extra.
								bean.setProdNum("产品数量："
										+ obj.getString("prodNum"));
								bean.setProdSpecId(obj.getString("prodSpecId"));
								bean.setProdTypeId("产品类型："
										+ obj.getString("prodTypeId"));
								productList.add(bean);
								msg.what = 6;
								bundle.putParcelableArrayList("productList",
										productList);
								msg.setData(bundle);
							}
						} else
							msg.what = 7;

						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(8);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 产品列表内部类
	 */
	class ProductListItemAdapter extends BaseAdapter {
		/**
		 * This is the same list object as productBeanList, so appended pages also land there.
		 */
		private ArrayList<ProductBean> beanList;
		private Context context;
		private int listNum = 0;

		public ProductListItemAdapter(ArrayList<ProductBean> beanList,
				Context context) {
			super();
			this.beanList = beanList;
			this.context = context;
			// The next-page row follows the pages loaded so far. With pageNums 10 and currentNum 2
			// it is 10, and the row shows once the first page was full.
			listNum = JsonAConUtil.pageNums * (currentNum - 1);
		}

		@Override
		public int getCount() {
			// With pageNums 10 and listNum 20, 20 beans report 21 rows with the next-page row at
			// 20, while 15 beans report 15 rows.
			return beanList.size() < listNum ? beanList.size()
					: beanList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}

		public void addList(ArrayList<ProductBean> list) {
			// This is computed after the handler has raised currentNum. After page 2 arrives,
			// currentNum is 3 and listNum is 20.
			listNum = JsonAConUtil.pageNums * (currentNum - 1);
			for (int i = 0; i < list.size(); i++) {
				beanList.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}

		public void removeList() {
			// Empties the shared list and redraws it; listNum keeps its value.
			if (!beanList.isEmpty() && beanList.size() != 0) {
				beanList.clear();
			}
			this.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Only the row at listNum is the next-page button; other positions show a product.
			if (position == listNum) {
				view = LayoutInflater.from(context).inflate(
						R.layout.nextpage_list_layout, null);
				final TextView t1 = (TextView) view.findViewById(R.id.nextPage);
				t1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 开启进度条
						ProgressDialogUtil.show(ProductListActivity.this,
								"正在请求数据，请稍后", true);
						requestProduct(serviceId, currentNum);
					}
				});
			} else {
				// Product rows show prodTypeId in the first text view and prodNum in the second.
				view = LayoutInflater.from(context).inflate(
						R.layout.lv_common_listview_layout_2, null);
				// 存储控件
				ViewHodler viewHolder = new ViewHodler();
				viewHolder.t1 = (TextView) view
						.findViewById(R.id.tv_commonparam1);
				viewHolder.t2 = (TextView) view
						.findViewById(R.id.tv_commonparam2);
				view.setTag(viewHolder);
				viewHolder.t1.setText(beanList.get(position).getProdTypeId());
				viewHolder.t2.setText(beanList.get(position).getProdNum());
			}
			return view;
		}

	}

	/**
	 * Holds the two text views of a product row and is stored as that row's tag.
	 */
	class ViewHodler {
		TextView t1;
		TextView t2;
	}
}
