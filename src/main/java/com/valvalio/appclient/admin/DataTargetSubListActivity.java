/*
 * Shows a tree of data targets as a flat list that expands in place: tapping a collapsed row
 * fetches its children on a worker thread and inserts them right below it, and tapping an expanded
 * row removes its descendants. queryStation parses the server's JSON into beans and posts them to
 * the main-thread handler, which edits allMessageList and refreshes the adapter. Each row's
 * commandId is its path, such as "1.0.", and collapsing finds descendants by that prefix. A row
 * click must set insertLocation and excursionLocaton before its query starts, because the handler
 * reads them when the answer arrives.
 */
package com.valvalio.appclient.admin;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.DataTargetBean;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指标下钻
 * 
 */
public class DataTargetSubListActivity extends JSONWadeActivity {

	/**
	 * True until the first result is handled; onResume issues the initial query only while it is
	 * set, and the handler skips marking a parent row because none was clicked yet.
	 */
	private boolean isFirst = true;
	// 展开的位置
	private int insertLocation = 0;
	// 下钻的层级关系
	private int excursionLocaton = 0;
	// 判断是否是第一层
	private boolean isRoot = false;

	private ListView pullDownListView;
	// 全部信息数据
	private ArrayList<DataTargetBean> allMessageList;
	// 临时数据
	private ArrayList<DataTargetBean> transientList;
	// 适配器
	private PullDownAdapter adapter;
	// 查询结果的消息处理
	private Handler handler;
	// 初始查询的指标ID
	private String dataTargetTypeId = "1";
	private TextView target_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise Android throws because the window content has
		// already been set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_data_target_sub_list);

		// Created here on the main thread, so results posted from the worker thread in
		// queryStation are applied on the UI thread. Message 1 inserts children, 6 collapses one
		// row, 9 collapses to the first row and 7 reports that there are no children; any other
		// code, such as 0 after a failed query, only closes the progress dialog.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case 1:
					// On a drill-down the clicked row sits at insertLocation - 1; setting its
					// bitMap to 0 makes the next tap collapse it instead of querying again.
					if (!isFirst) {
						allMessageList.get(insertLocation - 1).setBitMap(0);
					}
					isFirst = false;
					if (transientList != null && !transientList.isEmpty()) {
						transientList.clear();
					}
					transientList = msg.getData().getParcelableArrayList("list");
					// Children go right after the parent: a click on row 3 sets insertLocation to
					// 4, so the new rows start at index 4.
					allMessageList.addAll(insertLocation, transientList);

					adapter.allList(allMessageList);
					break;
				case 6:
					// size is the length of the clicked row's commandId and index is the commandId
					// itself; rows that start with that prefix and are longer are its descendants.
					int size = msg.getData().getInt("size");
					String index = msg.getData().getString("index");
					ArrayList<DataTargetBean> removeList = new ArrayList<DataTargetBean>();
					for (int i = 0; i < allMessageList.size(); i++) {
						if (index.length() == 1) {
							if (index.equals(allMessageList.get(i).getCommandId().substring(0, 1))
									&& allMessageList.get(i).getCommandId().length() > size) {
								removeList.add(allMessageList.get(i));
							}
						} else {
							// Example: collapsing "1." (size 2) removes "1.0." and "1.1.0." but
							// keeps "1." and "10.".
							if (allMessageList.get(i).getCommandId().length() > size
									&& index.equals(allMessageList.get(i).getCommandId().substring(0, size))) {
								removeList.add(allMessageList.get(i));
							}
						}
					}
					allMessageList.removeAll(removeList);
					adapter.allList(allMessageList);
					break;
				case 9:
					ArrayList<DataTargetBean> removeAllList = new ArrayList<DataTargetBean>();
					// Starts at 1, so only the first row survives.
					for (int i = 1; i < allMessageList.size(); i++) {
						removeAllList.add(allMessageList.get(i));
					}
					allMessageList.removeAll(removeAllList);
					adapter.allList(allMessageList);
					break;
				case 7:
					ToastUtil.showShortToast(DataTargetSubListActivity.this, "无下级指标类型!");
					break;
				default:
					break;
				}
			}
		};
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			// Runs for the root level with an empty mark, so top-level rows get the commandIds
			// "0.", "1." and so on.
			queryStation(dataTargetTypeId, excursionLocaton, "");
		}
		// When the global finishing flag is set, this screen finishes and ends the process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	private void init() {
		pullDownListView = (ListView) findViewById(R.id.pullDownListView);
		pullDownListView.setCacheColorHint(Color.TRANSPARENT);
		allMessageList = new ArrayList<DataTargetBean>();
		transientList = new ArrayList<DataTargetBean>();
		adapter = new PullDownAdapter(allMessageList);
		pullDownListView.setAdapter(adapter);
		target_title = (TextView) findViewById(R.id.target_title);
		target_title.setText(getIntent().getStringExtra("targetName"));
		// Replaces the default "1" before onResume issues the first query.
		dataTargetTypeId = getIntent().getStringExtra("targetId");
		initMenu(DataTargetSubListActivity.this, 3);
	}

	/**
	 * 查询下级指标
	 * 
	 */
	public void queryStation(final String dataTargetTypeId, final int excursionLocation, final String mark) {
		// Opens a dialog that the handler dismisses for every result message, including the
		// failure message 0.
		ProgressDialogUtil.show(this, "正在请求数据，请稍后", true);
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<DataTargetBean> list = new ArrayList<DataTargetBean>();
					// Asks the server for the children of dataTargetTypeId; if the reply is not a
					// JSON array, the parse throws and message 0 is sent.
					String jsonUrl = "JSONData?queryType=QDataTargetList&sumTargetId=" + dataTargetTypeId.trim();
					String response = getBody(jsonUrl);
					JSONArray array = new JSONArray(response);
					if (array.length() > 0) {
						// A first query that returns a single row marks the tree as rooted;
						// nothing here resets isRoot, so every later bean is stamped true.
						if (array.length() == 1 && isFirst) {
							isRoot = true;
						}
						for (int i = 0; i < array.length(); i++) {
							// commandId is the parent's commandId plus the index plus ".", so
							// child 2 of "1.0." becomes "1.0.2.".
							StringBuffer sb = new StringBuffer();
							sb.append(mark);
							sb.append(i + "");
							sb.append(".");
							JSONObject obj = array.getJSONObject(i);
							DataTargetBean dataTargetBean = new DataTargetBean();
							dataTargetBean.setTargetId(obj.getString("targetId"));
							dataTargetBean.setTargetName(obj.getString("targetName"));
							dataTargetBean.settCycle(obj.getString("tCycle"));
							dataTargetBean.setDimsTp(obj.getString("dimsTp"));
							dataTargetBean.setAuthor(obj.getString("author"));
							dataTargetBean.setLevel(excursionLocation);
							// 1 marks a collapsed row; the handler sets the parent row to 0 once
							// its children are inserted.
							dataTargetBean.setBitMap(1);
							dataTargetBean.setRoot(isRoot);
							dataTargetBean.setCommandId(sb.toString());
							list.add(dataTargetBean);
						}
						bundle.putParcelableArrayList("list", list);
						msg.what = 1;
						msg.setData(bundle);
					} else {
						msg.what = 7;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	/**
	 * 适配器
	 */
	class PullDownAdapter extends BaseAdapter {

		private ArrayList<DataTargetBean> beanList;

		public PullDownAdapter(ArrayList<DataTargetBean> beanList) {
			this.beanList = beanList;
		}

		@Override
		public int getCount() {
			return beanList.size();
		}

		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void allList(ArrayList<DataTargetBean> list) {
			// The activity passes the same list it already holds, so this mainly triggers a
			// redraw.
			beanList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final DataTargetBean bean = beanList.get(position);
			// A fresh view is inflated for every position; convertView is not reused.
			ViewHodler viewHolder = new ViewHodler();
			View view = LayoutInflater.from(DataTargetSubListActivity.this).inflate(R.layout.contact_tree, null);
			viewHolder.textView = (TextView) view.findViewById(R.id.text);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.icon);
			viewHolder.spinnerImageView = (ImageView) view.findViewById(R.id.spinnerImageView);
			// Indents by 20 pixels per level, so a level-2 row gets 40 pixels of left padding.
			viewHolder.imageView.setPadding(bean.getLevel() * 20, viewHolder.imageView.getPaddingTop(), 0,
					viewHolder.imageView.getPaddingBottom());
			viewHolder.textView.setText(bean.getTargetName());
			final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout1);

			if (1 == bean.getBitMap()) {
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.radiobutton_1));
			} else {
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.radiobutton));
			}
			viewHolder.spinnerImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.aa_button_stop_pressed));
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (1 == bean.getBitMap()) {
						// Drill down: the insert position and the child level are stored before
						// the asynchronous query, because the handler reads them when the result
						// arrives.
						insertLocation = position + 1;
						excursionLocaton = bean.getLevel() + 1;
						queryStation(bean.getTargetId(), excursionLocaton, bean.getCommandId());
					} else {
						// Collapse: the row returns to the collapsed state, and message 6 or 9
						// removes its descendants.
						bean.setBitMap(1);
						Message msg = new Message();
						msg.what = 6;
						Bundle bundle = new Bundle();
						if (isRoot) {
							// A top-level commandId such as "0." has its only dot at the end; in a
							// rooted tree that row is the root, so message 9 clears everything
							// after row 0.
							if (bean.getCommandId().indexOf('.') == bean.getCommandId().length() - 1) {
								msg.what = 9;
							} else {
								String index = bean.getCommandId();
								int size = bean.getCommandId().length();
								bundle.putString("index", index);
								bundle.putInt("size", size);
								msg.setData(bundle);
							}
						} else {
							String index = bean.getCommandId();
							int size = bean.getCommandId().length();
							bundle.putString("index", index);
							bundle.putInt("size", size);
							msg.setData(bundle);
						}
						handler.sendMessage(msg);
					}
				}
			});
			viewHolder.spinnerImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Chooses the background by position: a single row, the first row, the last row or a
			// middle row.
			if (beanList.size() == 1) {
				layout.setBackgroundResource(R.drawable.lv);
			} else if (position == 0) {
				layout.setBackgroundResource(R.drawable.lvs);
			} else if (position == beanList.size() - 1) {
				layout.setBackgroundResource(R.drawable.lvx);
			} else {
				layout.setBackgroundResource(R.drawable.lvz);
			}
			return view;
		}

		class ViewHodler {
			TextView textView;
			ImageView imageView;
			ImageView spinnerImageView;
		}

	}
}
