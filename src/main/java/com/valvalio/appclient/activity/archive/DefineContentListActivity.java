/*
 * Shows the entries of one archive definition, whose id arrives as the "defId" extra. Loading runs
 * in two steps on background threads. First querySendSingularListTwo splits the first record's
 * "title" on "=" into column titles, and its handler message starts querySendSingularList. That
 * query builds one page of entry maps and hands them to mHandler on the UI thread. ContentAdapt
 * draws each entry as a block of label/value rows with reply, send and check buttons. pageNum is
 * shared by the footer click, the query URL and the adapter's footer rule, and a result code 1
 * from the bulk-send or send screen reloads from page 1.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子归档
 * 内容列表
 */
public class DefineContentListActivity extends JSONWadeActivity {

	/**
	 * Current page, starting at 1; sent to the server and multiplied by JsonAConUtil.pageNums to
	 * place the "next page" footer row.
	 */
	private int pageNum = 1;
	private ListView definelistView;
	/**
	 * Entries loaded so far, replaced on the UI thread after each successful page query; each map
	 * holds fields copied from one JSON object.
	 */
	private List<Map<String, Object>> definelist;
	private String defineId="";
	/**
	 * Written by getView as the footer position for the current page; no other method here reads
	 * it.
	 */
	private int listNum = 0;
	private ContentAdapt adapter;
	/**
	 * Column titles from splitting the first record's "title" on "="; they label the content
	 * values by index.
	 */
	private String [] titles ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_list);
		definelistView = (ListView) findViewById(R.id.lv_definelist);
		defineId = getIntent().getStringExtra("defId");
		TextView all_send = (TextView) findViewById(R.id.all_send);
		all_send.setVisibility(View.VISIBLE);

		// Only the titles are requested here; the entry list follows once they arrive (handler
		// case 1).
		querySendSingularListTwo();

		all_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DefineContentListActivity.this,
						DefineAllSendActivity.class);
				intent.putExtra("defineId", defineId);
				// Request code 1 is the one onActivityResult reacts to.
				startActivityForResult(intent, 1);
			}
		});

		definelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The footer sits right after the last full page, e.g. pageNums 10 on page 2 puts
				// it at position 20; taps on other rows do nothing here.
				int listNum = JsonAConUtil.pageNums * pageNum;
				if (position == listNum) {
					showLoadProgressDialog();
					// pageNum is raised before the query starts so the URL asks for the next page
					// and the query appends instead of starting fresh.
					pageNum = pageNum + 1;
					adapter.notifyDataSetChanged();
					querySendSingularList();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == 1) {
					// Going back to page 1 makes the next entry query build a fresh list instead
					// of appending.
					pageNum = 1;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Titles are fetched again, which chains into the entry query.
					querySendSingularListTwo();
				}
				break;

			default:
				break;
		}

	};

	private void querySendSingularListTwo() {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String url = "JSONUserArriveServlet?QType=querySendSingularListTwo&defId=" + defineId + "&latnId="
							+ getLatnId();
					String data = getBody(url);
					Log.e("wolf-------->", "querySendSingularListTwo data = " + data);
					// A body that is not a JSON array throws and ends in message 0.
					JSONArray array = new JSONArray(data);

					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						String title = obj.optString("title");
						Message msg = new Message();
						// For example, a title of "A=B=C" gives three titles.
						titles = title.split("=");
						// Message 1 starts the entry query; message 2 shows the no-data toast.
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 reaches the handler's default branch, which only closes the
					// progress dialog.
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void querySendSingularList() {
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// pageNum is read when the thread runs, so it already holds the page the
					// footer click asked for.
					String url = "JSONUserArriveServlet?QType=querySendSingularList&managerId="
							+ getManagerId() + "&latnId=" + getLatnId() + "&pageNum=" + pageNum+ "&sType=android"
							+"&defId=" + defineId;
					String data = getBody(url);
					Log.e("wolf-------->", "querySendSingularList data = " + data);
					JSONArray array = new JSONArray(data);
					// Page 1 starts a fresh list. Later pages append to a copy of the current list,
					// which the adapter gets on the UI thread.
					final List<Map<String, Object>> newList = (pageNum == 1) ? new ArrayList<Map<String, Object>>()
							: new ArrayList<Map<String, Object>>(definelist);
					// An empty page sends message 4 and leaves definelist as it was.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("recManagerName", obj.opt("recManagerName"));
							map.put("ifSuccess", obj.opt("ifSuccess"));
							map.put("listDesc", obj.opt("listDesc"));
							map.put("objId", obj.opt("objId"));
							map.put("stateName", obj.opt("stateName"));
							map.put("listId", obj.opt("listId"));
							map.put("defId", obj.opt("defId"));
							map.put("content", obj.opt("content"));
							map.put("objType", obj.opt("objType"));
							newList.add(map);
						}
						Message msg = new Message();
						msg.what = 3;
						// The finished list travels in msg.obj so definelist is only assigned on
						// the UI thread.
						msg.obj = newList;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Message 5 makes the handler step pageNum back.
					mHandler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog opened by the query that sent it.
			progressDialog.cancel();
			switch (msg.what) {
				case 1:
					querySendSingularList();
					break;
				case 2:
					Toast.makeText(DefineContentListActivity.this, "未查到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// Each loaded page gets a new adapter over the new list.
					definelist = (List<Map<String, Object>>) msg.obj;
					adapter = new ContentAdapt();
					definelistView.setAdapter(adapter);
					break;
				case 4:
					Toast.makeText(DefineContentListActivity.this, "未查到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// After a failed later page, stepping back moves the footer to the end of the
					// last loaded page so it can be tapped again.
					if (pageNum > 1) {
						pageNum = pageNum - 1;
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}

		;
	};

	// 适配器
	 class ContentAdapt extends  BaseAdapter{

		public ContentAdapt() {
		}

		/**
		 * A full last page adds the footer row, e.g. pageNums 10 on page 2: 20 items give 21.
		 */
		@Override
		public int getCount() {
			return definelist.size() < JsonAConUtil.pageNums * pageNum ? definelist.size()
					: definelist.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return definelist.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// Same footer rule as the item click: position pageNums * pageNum gets the "next page"
			// layout.
			listNum = JsonAConUtil.pageNums * pageNum;
			if (position == listNum) {
				return LayoutInflater.from(DefineContentListActivity.this).inflate(
						R.layout.nextpage_list_layout, null);
			}
			final Map<String, Object> mMap = definelist.get(position);

			// String.valueOf turns a missing value into the text "null", which still splits into
			// one value.
			String contentValue = String.valueOf(mMap.get("content"));
			final String[] contents;
			if(StringUtil.isEmpty(contentValue)){
				 contents = new String []{};
			}else{
				 contents = contentValue.split("=");
			}

			final String objId = String.valueOf(mMap.get("objId"));
			final String recManagerName = String.valueOf(mMap.get("recManagerName"));
			// Two fixed rows plus the shorter of contents and titles, so unpaired values or titles
			// are not shown; e.g. 3 titles and 5 values give 5 rows.
			final int tvLength = compareToMin(contents.length, titles.length)+2;
			final View[] view = new View[tvLength];

					// 每次新建条目视图，避免重复添加子视图
					convertView = LayoutInflater.from(DefineContentListActivity.this).inflate(R.layout.define_content_item, parent, false);

					LinearLayout linerLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
					int linearHeight = 0;
					for (int i = 0; i < tvLength; i++) {
						view[i] = LayoutInflater.from(DefineContentListActivity.this).inflate(R.layout.define_tv_content, null);
						TextView tv_title = (TextView) view[i].findViewById(R.id.tv_title);
						TextView tv_content = (TextView) view[i].findViewById(R.id.tv_content);
						if (i == 0) {
							tv_title.setText("派单对象");
							tv_content.setText(objId);
						} else if (i == 1) {
							tv_title.setText("派单经理");
							tv_content.setText(recManagerName);
						} else {
							// Indexes are shifted by 2 because rows 0 and 1 hold the object id and
							// manager name.
							tv_title.setText(titles[i - 2]);
							tv_content.setText(contents[i - 2]);
						}
						view[i].setId(i);
						linerLayout.addView(view[i]);

						// Unspecified specs measure each text at its natural size, independent of
						// the parent.
						int w = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
						tv_title.measure(w, h);
						tv_content.measure(w,h);
						int tvHeight1 = tv_title.getMeasuredHeight();
						int tvHeight2 = tv_content.getMeasuredHeight();

						// Each row adds the taller of its title and content heights.
						linearHeight += compareToMax(tvHeight1, tvHeight2);
					}
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					float scale = getResources().getDisplayMetrics().density;
					// Extra padding grows with the row count, e.g. 5 rows at density 2: ii = 3, dp
					// = (int)(3 * 5 * 2 + 0.5) = 30, plus 10 gives 40 pixels.
					int  ii = (int)Math.ceil(tvLength / 2.0);
					int dp = (int) (ii *tvLength * scale + 0.5f);
					dp = dp+10;
					// The block takes 78% of the screen width minus 30 pixels, e.g. 1080 gives
					// 1050 * 78 / 100 = 819.
					int lastWidth = (width - 30) * 78 / 100;
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
							lastWidth, linearHeight+dp);
					// Height is the summed row heights plus the padding above.
					linerLayout.setLayoutParams(params);

					Button reply = (Button) convertView.findViewById(R.id.reply);
					Button send = (Button) convertView.findViewById(R.id.send);
					Button check = (Button) convertView.findViewById(R.id.check);

					// Reply opens with plain startActivity, so returning from it does not reload
					// this list.
					reply.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DefineContentListActivity.this,
									DefineReplyActivity.class);
							intent.putExtra("contents", contents);
							intent.putExtra("titles", titles);
							intent.putExtra("objId", objId);
							intent.putExtra("recManagerName", recManagerName);
							intent.putExtra("defineId", String.valueOf(mMap.get("defId")));
							intent.putExtra("listId", String.valueOf(mMap.get("listId")));
							startActivity(intent);
						}
					});

					// Send uses request code 1, so a result code 1 from it reloads the list from
					// page 1.
					send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DefineContentListActivity.this,
									DefineSendActivity.class);
							intent.putExtra("contents", contents);
							intent.putExtra("titles", titles);
							intent.putExtra("objId", objId);
							intent.putExtra("recManagerName", recManagerName);
							intent.putExtra("defineId", String.valueOf(mMap.get("defId")));
							intent.putExtra("listId", String.valueOf(mMap.get("listId")));
							startActivityForResult(intent, 1);

						}
					});

					final String objType = String.valueOf(mMap.get("objType")); // 对象类型

					check.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// objType "-1" opens the customer menu, "-2" the service screen, "-3"
							// the grid screen, "4" shows a toast; any other value does nothing.
							if ("-1".equals(objType)) {
								Intent mIntent = new Intent(
										DefineContentListActivity.this,
										CustMenuActivity.class);
								mIntent.putExtra("custId", objId);
								mIntent.putExtra("judge", "QCustMsg");
								mIntent.putExtra("backTo", "QueryCommon");
								mIntent.putExtra("url", "QCustMsg");
								mIntent.putExtra("paramValue", "");
								startActivity(mIntent);

                            } else if ("-2".equals(objType)) {
								Intent mIntent = new Intent(
										DefineContentListActivity.this,
										ServMsgMainActivity.class);
								mIntent.putExtra("servId", objId);
								mIntent.putExtra("judge", "QServMsg");
								mIntent.putExtra("url", "QServMsg");
								mIntent.putExtra("paramValue", "");
								startActivity(mIntent);

							} else if ("-3".equals(objType)) {
								Intent intent = new Intent(
										DefineContentListActivity.this,
										GridMsgMainActivity.class);
								intent.putExtra("gridId", objId);
								intent.putExtra("judge", "QGridMsg");
								intent.putExtra("paramValue", "");
								startActivity(intent);

							} else if ("4".equals(objType)) {
								Toast.makeText(DefineContentListActivity.this,
										"当前类型不支持查看派单详情!", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});


			return convertView;
		}
	};


	/**
	 * Returns the smaller value; on a tie it returns a, which equals b.
	 */
	public static int compareToMin(int a,int b){
		int min=a;
		if(a>b){
			min=b;
		}
		return min;
	}
	/**
	 * Returns the larger value; on a tie it returns b, which equals a.
	 */
	public static int compareToMax(int a,int b){
		int max=b;
		if(a>b){
			max=a;
		}
		return max;
	}
}
