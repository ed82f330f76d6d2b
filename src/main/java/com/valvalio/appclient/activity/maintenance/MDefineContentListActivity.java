/*
 * Shows the dispatch entries of one definition, passed in as "defId" together with a "gridId", as
 * a paged list. Each row shows the entry's field values under shared field titles. Loading runs in
 * two steps: querySendSingularListTwo fetches the title row on a worker thread, and only when the
 * handler gets message 1 does querySendSingularList fetch the entries, so titles is set before any
 * row is built. Each worker thread posts a numbered message to mHandler, which cancels the
 * progress dialog and updates definelist and the adapter on the main thread. The footer row
 * advances pageNum, and a result of 1 from either send screen reloads from page 1.
 */
package com.valvalio.appclient.activity.maintenance;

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
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.DefineAllSendActivity;
import com.valvalio.appclient.activity.archive.DefineReplyActivity;
import com.valvalio.appclient.activity.archive.DefineSendActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDefineContentListActivity extends JSONWadeActivity{
	
	/**
	 * Entries shown so far, one map per JSON object. Message 3 replaces it as a whole; the list is
	 * not changed in place.
	 */
	private List<Map<String,Object>> definelist;
	private ListView definelistView;
	private ContentAdapt adapter;
	/**
	 * Field titles from the first object's "title", split on "="; getView pairs titles[k] with the
	 * k-th "="-separated part of an entry's content.
	 */
	private String[] titles;
	/**
	 * 1-based page last requested; the footer row sits at index JsonAConUtil.pageNums * pageNum.
	 */
	private int pageNum = 1;
	private String defineId = "";
	private String gridId = "";
	private int  listNum = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_list);
		definelistView = (ListView) findViewById(R.id.lv_definelist);
		// Sent as defId in both queries and as "defineId" to DefineAllSendActivity.
		defineId = getIntent().getStringExtra("defId");
		gridId = getIntent().getStringExtra("gridId");
		TextView all_send = (TextView) findViewById(R.id.all_send);
		all_send.setVisibility(View.VISIBLE);
		// Starts the title-then-entries load; the listeners set up below do not wait for it.
		querySendSingularListTwo();
		all_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MDefineContentListActivity.this, DefineAllSendActivity.class);
				intent.putExtra("defineId", defineId);
				// Uses request code 1, so onActivityResult reloads the list when this screen
				// returns result 1.
				startActivityForResult(intent, 1);
			}
		});
		definelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index of the footer row: with pageNums 10 on page 1 the footer is position 10,
				// just after the ten entries. Other rows do nothing when tapped; they act only
				// through their buttons.
				int listNum = JsonAConUtil.pageNums * pageNum; 
				if(position == listNum){
					showLoadProgressDialog();
					// pageNum rises before the query so that the request asks for the new page and
					// the worker appends to a copy of definelist; message 5 steps it back if the
					// query throws.
					pageNum++;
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
			// Result code 1 from DefineAllSendActivity or DefineSendActivity (both use request
			// code 1) reloads the titles and then the list from page 1.
			if(resultCode == 1){
				// Reset before the reload so the entry query builds a fresh list instead of
				// appending to the current one.
				pageNum = 1;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				querySendSingularListTwo();
			}
			break;

		default:
			break;
		}
	}
	/**查询派单配置信息*/
	private void querySendSingularListTwo() {
		// Cancelled by the handler when any message arrives.
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					// The title query takes only the definition and area ids, with no page or
					// grid.
					String data = getBody("JSONUserArriveServlet?QType=querySendSingularListTwo&defId=" 
								+ defineId + "&latnId=" + getLatnId());
					Log.e("wolf-------->", "querySendSingularListTwo data = " + data);
					final JSONArray array = new JSONArray(data);
					if(array.length() > 0){
						JSONObject obj = array.getJSONObject(0);
						String title = obj.optString("title");
						Message msg = new Message();
						// titles is written on the worker thread before message 1 is posted, so
						// the handler and later getView calls see it.
						titles = title.split("=");
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						// Message 2 only shows a toast; entries are not queried, so the list keeps
						// what it showed.
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 matches no case in the handler, which then only cancels the
					// dialog.
					mHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}
	/**查询派单信息*/
	private void querySendSingularList() {
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				try {
					String data = getBody("JSONUserArriveServlet?QType=querySendSingularList&managerId=" 
							+ getManagerId() + "&latnId=" + getLatnId()
							+ "&gridId=" + gridId + "&pageNum=" + pageNum + "&sType=android&defId=" + defineId);
					Log.e("wolf-------->", "querySendSingularList data = " + data);
					final JSONArray array = new JSONArray(data);
					// Page 1 starts a fresh list; later pages copy definelist and append to the
					// copy, so the shown list is not touched off the main thread.
					final List<Map<String,Object>> newList = pageNum == 1 ? new ArrayList<Map<String,Object>>() : new ArrayList<Map<String,Object>>(definelist);
					if(array.length() > 0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Map<String,Object> map = new HashMap<String, Object>();
							// opt gives null for an absent key, which getView turns into the text
							// "null" through String.valueOf.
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
						msg.obj = newList;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						// An empty page leaves definelist and pageNum as they are. With pageNums
						// 10, 10 entries and pageNum now 2, getCount gives 10, so the footer row
						// goes away.
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Message 5 steps pageNum back, which brings the footer row back.
					mHandler.sendEmptyMessage(5);
				}
			};
		}.start();
	}
	/**
	 * Created during construction on the main thread, so messages are handled there; each one
	 * cancels the dialog first.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				// Message 1 chains the entry query, which shows its own dialog.
				querySendSingularList();
				break;
			case 2:
				Toast.makeText(MDefineContentListActivity.this,"未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				definelist = (List<Map<String,Object>>) msg.obj;
				// A fresh adapter is attached for each page that arrives.
				adapter = new ContentAdapt();
				definelistView.setAdapter(adapter);
				break;
			case 4:
				Toast.makeText(MDefineContentListActivity.this,"未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Later pages are only reached from a shown footer row, so when pageNum is above 1
				// the adapter already exists.
				if (pageNum > 1) {
					pageNum--;
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Smaller of two ints; it bounds the rows built from titles and contents.
	 */
	public static int compareToMin(int x,int y) {
		return x>y ? y : x;
	}
	public static int compareToMax(int x,int y) {
		return x>y ? x : y;
	}
	/**
	 * Rows come from definelist, and each row view is built anew on every getView call.
	 */
	class ContentAdapt extends BaseAdapter{
		@Override
		public int getCount() {
			// A full last page adds the next-page row, e.g. pageNums 10 on page 2: 20 items give 21.
			return definelist.size() < JsonAConUtil.pageNums * pageNum ? definelist.size() : definelist.size() + 1;
		}
		@Override
		public Object getItem(int position) {
			// Valid only for positions below definelist.size(), so not for the footer index.
			return definelist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position == JsonAConUtil.pageNums * pageNum) {
				// The footer row uses its own layout and has no entry in the list.
				return LayoutInflater.from(MDefineContentListActivity.this).inflate(R.layout.nextpage_list_layout, null);
			}
			final Map<String,Object> mMap = definelist.get(position);
			// An empty content gives no fields, so the row shows only the object and manager
			// lines.
			String contentValue = String.valueOf(mMap.get("content"));
			final String objId = String.valueOf(mMap.get("objId"));
			//派单经理名称
			final String recManagerName = String.valueOf(mMap.get("recManagerName"));
			final String[] contents;
			if(StringUtil.isEmpty(contentValue)){
				contents = new String[]{};
			}else{
				contents = contentValue.split("=");
			}
			int length = titles.length;
			int length2 = contents.length;
			// Two fixed lines (object and manager) plus one per title that has a matching value.
			// For example, 4 titles and 3 values give 5 lines, and the fourth title is left out.
			int minLength = compareToMin(length2, length) + 2;
			int totalHeight = 0;
			final View[] tv_content = new View[minLength];
			listNum = JsonAConUtil.pageNums * pageNum;
			if(getCount() != 0){
				{
					// 每次新建条目视图：复用的行会留着别的条目的内容和按钮
					{
						convertView = LayoutInflater.from(MDefineContentListActivity.this).inflate(R.layout.define_content_item,parent,false);
						LinearLayout linerLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			            for (int i = 0; i < minLength; i++) {
			            	tv_content[i] = LayoutInflater.from(MDefineContentListActivity.this).inflate(R.layout.define_tv_content,null);
			            	TextView tv_title = (TextView)tv_content[i].findViewById(R.id.tv_title);
			            	TextView tv_value = (TextView)tv_content[i].findViewById(R.id.tv_content);
			            	if(i == 0){
			            		tv_title.setText("派单对象");
			            		tv_value.setText(objId);
			            	}else if(i == 1){
			            		tv_title.setText("派单经理");
			            		tv_value.setText(recManagerName);
			            	}else{
			            		tv_title.setText(titles[i-2]);
				            	tv_value.setText(contents[i-2]);
			            	}
			            	// Ids 0 to minLength-1 are unique only within this row.
			            	tv_content[i].setId(i);
			            	linerLayout.addView(tv_content[i]);
			            	// Unspecified specs measure each text at its natural size, ignoring
			            	// the row width. totalHeight then sums, for each line, the taller of
			            	// its title and its value.
			            	int specWidth2 =View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
			            	int specHeight2 = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
			            	tv_title.measure(specWidth2, specHeight2);
			            	tv_value.measure(specWidth2, specHeight2);
			            	int measuredHeight1 = tv_title.getMeasuredHeight();
			            	int measuredHeight2 = tv_value.getMeasuredHeight();
			            	totalHeight += compareToMax(measuredHeight1, measuredHeight2);
			            }
			            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			            int screenWidth = wm.getDefaultDisplay().getWidth();
			            float scale = getResources().getDisplayMetrics().density;
			            // Extra space of 3 dp per row plus 35 dp, converted to pixels. For
			            // example, 5 rows at density 2.0 give extraDp = 50 and height = (int)(100.5) =
			            // 100.
			            int extraDp = minLength * 3 + 35;
						int height = (int) (extraDp * scale + 0.5f); 
			            // The width is 78% of the screen width less 30 px, with integer math; a
			            // 1080 px screen gives 1050 * 78 / 100 = 819 px.
			            linerLayout.setLayoutParams(new LinearLayout.LayoutParams((screenWidth - 30) * 78 / 100,totalHeight + height));
			            Button reply = (Button)convertView.findViewById(R.id.reply);
			            Button send = (Button)convertView.findViewById(R.id.send);
			            Button check = (Button)convertView.findViewById(R.id.check);
			            reply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MDefineContentListActivity.this,DefineReplyActivity.class);
								// The full split arrays are passed, so the reply screen gets every
								// title and value, not only the pairs shown here.
								intent.putExtra("contents", contents);
								intent.putExtra("titles", titles);
								intent.putExtra("objId", objId);
								intent.putExtra("recManagerName", recManagerName);
								intent.putExtra("defineId", String.valueOf(mMap.get("defId")));
								intent.putExtra("listId", String.valueOf(mMap.get("listId")));
								startActivity(intent);
							}
						});
			            send.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MDefineContentListActivity.this,DefineSendActivity.class);
								intent.putExtra("contents", contents);
								intent.putExtra("titles", titles);
								intent.putExtra("objId", objId);
								intent.putExtra("recManagerName", recManagerName);
								intent.putExtra("defineId", String.valueOf(mMap.get("defId")));
								intent.putExtra("listId", String.valueOf(mMap.get("listId")));
								// Request code 1, so a result of 1 from the send screen reloads
								// the list from page 1.
								startActivityForResult(intent, 1);
							}
						});
			            // objType picks the detail screen: "-1" opens CustMenuActivity, "-2"
			            // ServMsgMainActivity and "-3" GridMsgMainActivity, each with objId; "4"
			            // shows a toast, and any other value does nothing.
			            final String objType = String.valueOf(mMap.get("objType"));
			            check.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if("-1".equals(objType)){
									Intent mIntent = new Intent(MDefineContentListActivity.this, CustMenuActivity.class);
									mIntent.putExtra("custId", objId);
									mIntent.putExtra("judge", "QCustMsg");
									mIntent.putExtra("backTo", "QueryCommon");
									mIntent.putExtra("url", "QCustMsg");
									mIntent.putExtra("paramValue", "");
									startActivity(mIntent);
								}else if("-2".equals(objType)){
									Intent mIntent = new Intent(MDefineContentListActivity.this, ServMsgMainActivity.class);
									mIntent.putExtra("servId", objId);
									mIntent.putExtra("judge", "QServMsg");
									mIntent.putExtra("url", "QServMsg");
									mIntent.putExtra("paramValue", "");
									startActivity(mIntent);
								}else if("-3".equals(objType)){
									Intent intent = new Intent(MDefineContentListActivity.this, GridMsgMainActivity.class);
									intent.putExtra("gridId",objId);
									intent.putExtra("judge", "QGridMsg");
									intent.putExtra("paramValue", "");
									startActivity(intent);
								}else if("4".equals(objType)){
									Toast.makeText(MDefineContentListActivity.this,"当前类型不支持查看派单详情!", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
				view = convertView;
			}
			return view;
		}
	}
}
