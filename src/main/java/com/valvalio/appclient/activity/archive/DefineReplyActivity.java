/*
 * Builds a reply form for a dispatched order and submits the user's answers. The activity first
 * lists read-only detail rows taken from the intent extras. `queryReplyBill` then loads the form
 * definition on a worker thread and splits its items into selector items and free-text items,
 * which `dealWithAddlayout` turns into rows. The options for a selector are fetched only when that
 * selector is first tapped, then cached in `spineMap` and shown by `addSpineAlertDialog`. On save,
 * the chosen element ids, item ids and typed texts are joined with commas and sent by `subData`.
 * Every worker thread reports back through `mHandler` with a numeric code, which keeps all view
 * work on the main thread.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefineReplyActivity extends JSONWadeActivity{

	private String[] titles;
	private String[] contents;
	private LinearLayout detailLayout;
	private String defineId = "";
	private String listId = "";
	private LinearLayout dealSpineLayout;
	private String spineItemId = "";
	private String ifSucessId = "";
	private List<Map<String,Object>> billList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> spinerList=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> contentList=new ArrayList<Map<String,Object>>();
	private List<Map<String,String>> ifSucessList=new ArrayList<Map<String,String>>();
	private LinearLayout dealRemarkLayout;
	private String[] sElementIds;
	private String[] sItemIds;
	private String[] cItemIds;
	private TextView spineTextView;
	private Map<String, List<Map<String,Object>>> spineMap;
	private TextView tv_if_sucess_select;
	
	private View[] cViews;
	
	private String objId = "";
	
	private String recManagerName = "";
	
	/**
	 * Message codes: 1 means the form definition is loaded, so the rows are built; 2 means no data
	 * or a query failed; 3 means selector options are loaded, so they are cached and shown; 4
	 * means the submit succeeded and the screen closes; 5 means the submit failed. Each code first
	 * cancels the progress dialog opened by `showLoadProgressDialog` before the thread started.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				dealWithAddlayout();
				break;
			case 2:
				Toast.makeText(DefineReplyActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// `spineItemId` was set by the selector click before `querySpineLis` ran, so the
				// cache key matches the fetched list. A later tap on the same selector then skips
				// the network.
				spineMap.put(spineItemId,spinerList);
				addSpineAlertDialog();
				break;
			case 4:
				Toast.makeText(DefineReplyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 5:
				Toast.makeText(DefineReplyActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define_reply_layout);
		
		titles = getIntent().getStringArrayExtra("titles");
		contents = getIntent().getStringArrayExtra("contents");
		defineId = getIntent().getStringExtra("defineId");
		listId = getIntent().getStringExtra("listId");
		
		objId = getIntent().getStringExtra("objId");
		recManagerName = getIntent().getStringExtra("recManagerName");
		
		spineMap = new HashMap<String, List<Map<String,Object>>>();
		
		// Two fixed choices for the success field; their `elementId` ("0" or "1") becomes the
		// `ifSucess` request parameter.
		Map<String, String> failMap = new HashMap<String, String>();
		failMap.put("elementName", "失败");
		failMap.put("elementId", "0");
		ifSucessList.add(failMap);
		
		Map<String, String> successMap = new HashMap<String, String>();
		successMap.put("elementName", "成功");
		successMap.put("elementId", "1");
		ifSucessList.add(successMap);
		
		initView();
	}
	
	private void initView(){
		detailLayout = (LinearLayout) findViewById(R.id.content_detail_layout);
		dealSpineLayout = (LinearLayout) findViewById(R.id.deal_spine_layout);
		dealRemarkLayout = (LinearLayout) findViewById(R.id.deal_remark_layout);
		
		// Two fixed rows plus one row per title/content pair. Taking the minimum keeps both
		// `titles[i - 2]` and `contents[i - 2]` in range: 5 titles and 4 contents give 6 rows,
		// with the last pair index at 3.
		int size = compareToMin(contents.length,
				titles.length)+2;
		View[] views = new View[size];
		for (int i = 0; i < size; i++) {
			views[i] = LayoutInflater.from(this).inflate(
					R.layout.define_tv_content, null);
			TextView title = (TextView) views[i].findViewById(R.id.tv_title);
			TextView content = (TextView) views[i]
					.findViewById(R.id.tv_content);
			if(i==0){
				title.setText("派单对象");
				content.setText(objId);
			}else if(i==1){
				title.setText("派单经理");
				content.setText(recManagerName);
			}else{
				title.setText(titles[i - 2]);
				content.setText(contents[i - 2]);
			}
			
			views[i].setId(i);
			detailLayout.addView(views[i]);
		}
		
		// The query is asynchronous, so `sElementIds` and `cItemIds` stay null until message 1
		// arrives. The save handler checks for that null state.
		queryReplyBill();
		
		tv_if_sucess_select = (TextView) findViewById(R.id.tv_if_sucess_select);
		tv_if_sucess_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.define_spine_listview, (ViewGroup) findViewById(R.id.layout_myview));
				ListView myListView = (ListView) layout.findViewById(R.id.mylistview);

				SimpleAdapter adapter = new SimpleAdapter(DefineReplyActivity.this,
						ifSucessList, R.layout.define_spine_listview_item,
						new String[] { "elementName" },
						new int[] { R.id.tv_text });
				myListView.setAdapter(adapter);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DefineReplyActivity.this);
				builder.setView(layout);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

				myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								tv_if_sucess_select.setText(ifSucessList.get(position).get("elementName"));
								ifSucessId = ifSucessList.get(position).get("elementId");
								
								alertDialog.cancel();
							}
						});
			}
		});
		
		Button saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int filledCount = 0;
				String elementId = "";
				String itemId = "";
				String msgs = "";
				// Nothing is checked or sent until a success/failure choice has set `ifSucessId`.
				if (!StringUtil.isEmpty(ifSucessId)) {
					if (sElementIds == null || cItemIds == null) {
						Toast.makeText(DefineReplyActivity.this, "未查到相关数据",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Stopping at the first unfilled selector leaves filledCount short of the total, so
					// the final count check skips submission.
					for (int i = 0; i < sElementIds.length; i++) {
						String e = sElementIds[i];
						String it = sItemIds[i];
						if (StringUtil.isEmpty(e) || StringUtil.isEmpty(it)) {
							Toast.makeText(DefineReplyActivity.this, "请选完选择项再提交!",
									Toast.LENGTH_SHORT).show();
							break;
						} else {
							filledCount++;
							// Element ids are joined in selector order; selections "a" and "b"
							// give "a,b".
							if (StringUtil.isEmpty(elementId))
								elementId = e;
							else
								elementId += "," + e;

							if (StringUtil.isEmpty(itemId))
								itemId = it;
							else
								itemId += "," + it;
						}
					}
					
					// The text items' ids are appended after the selector item ids in the same
					// `itemId` string. With selectors s1 and s2 and a text item t1, `itemId`
					// becomes "s1,s2,t1", while `msgs` holds only the typed texts.
					for (int i = 0; i < cItemIds.length; i++) {
						EditText editMsg = (EditText) cViews[i].findViewById(R.id.otherMsg);
						
						String msg = editMsg.getText().toString();
						String it = cItemIds[i];
						if (StringUtil.isEmpty(msg) ) {
							Toast.makeText(DefineReplyActivity.this, "请填写完输入框信息!",
									Toast.LENGTH_SHORT).show();
							break;
						} else {
							filledCount++;
							if (StringUtil.isEmpty(msgs))
								msgs = msg;
							else
								msgs += "," + msg;

							if (StringUtil.isEmpty(itemId))
								itemId = it;
							else
								itemId += "," + it;
						}
					}
					
					// Submit only when every selector and input field has been filled
					if (filledCount == sElementIds.length + cItemIds.length)
						subData(elementId, itemId, msgs);
				} else {
					Toast.makeText(DefineReplyActivity.this, "请先选择是否成功再提交!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sends one request whose `comment` is passed through `toStringJCE` and whose `recManagerId`
	 * is the current user's `getManagerId()`. Only a first JSON object with `ResultNum` "1" counts
	 * as success (message 4). Any other value, an empty array or any exception, including
	 * unparsable data, gives message 5.
	 */
	private void subData(final String elementId,final String itemId,final String msg) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				spinerList = new ArrayList<Map<String, Object>>();
				try {
					String url = "JSONGrid?QType=AddNewReply&elementId="+ elementId+ "&listId="+ listId+ "&itemId="+ itemId
							+ "&comment="+ toStringJCE(msg)+ "&recManagerId="+ getManagerId()
							+ "&defId="+ defineId+ "&ifSucess="+ ifSucessId
							+ "&sType=android";
					String data = getBody(url);
					Log.e("wolf-------->", "subData data = " + data);
					JSONArray array = new JSONArray(data);
					if (array.length() > 0) {
						JSONObject obj = array.getJSONObject(0);
						String ResultNum = obj.optString("ResultNum");
						if("1".equals(ResultNum)){
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Items with `multiSelect` "1" go to `billList` with a running index `p`; all others go to
	 * `contentList` with a running index `content`. For a response of [select, text, select],
	 * `billList` gets p=0 and p=1, and `contentList` gets content=0. An empty array or any
	 * exception sends message 2 instead of building rows.
	 */
	private void queryReplyBill(){
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					String url = "JSONUserArriveServlet?QType=queryReplyBill&defId="+ defineId 
							+ "&sType=android";
					String data = getBody(url);
					Log.e("wolf-------->", "queryReplyBill data = " + data);
					JSONArray array = new JSONArray(data);
					if (array.length() > 0) {
						int p = -1;
						int c = -1;
						for(int i = 0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							String multiSelect = obj.optString("multiSelect");
							if("1".equals(multiSelect)){
								Map<String,Object> map = new HashMap<String,Object>();
								map.put("itemId", obj.opt("itemId"));
								map.put("multiSelect", obj.opt("multiSelect"));
								map.put("itemName", obj.opt("itemName"));
								p++;
								map.put("p", p);
								billList.add(map);
							}else{
								Map<String,Object> map = new HashMap<String,Object>();
								map.put("itemId", obj.opt("itemId"));
								map.put("itemName", obj.opt("itemName"));
								c++;
								map.put("content", c);
								contentList.add(map);
							}
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Shows whatever `spinerList` currently holds. A pick writes the name into `spineTextView`,
	 * which is the selector row tapped last. It also stores the element id in `sElementIds` at the
	 * `position` carried by the option map, which is that selector's `p` index.
	 */
	private void addSpineAlertDialog() {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.define_spine_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);


		SimpleAdapter adapter = new SimpleAdapter(DefineReplyActivity.this,
				spinerList, R.layout.define_spine_listview_item,
                new String[] { "elementName" },new int[] { R.id.tv_text });
		myListView.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				DefineReplyActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						spineTextView.setText(String.valueOf(spinerList.get(position).get("elementName")));
						int selectP = Integer.valueOf(String.valueOf(spinerList.get(position).get("position")));
						sElementIds[selectP] = String.valueOf(spinerList.get(position).get("elementId"));
						
						alertDialog.cancel();
					}
				});
	}

	/**
	 * Runs on the main thread after message 1. It sizes `sItemIds` and `sElementIds` to the
	 * selector count, and `cItemIds` and `cViews` to the text item count, so the save loops can
	 * pair each slot with its row.
	 */
	protected void dealWithAddlayout() {
		//加载下拉选择框
		final View[] sViews = new View[billList.size()];
		sItemIds = new String[billList.size()];
		sElementIds = new String[billList.size()];
		for (int i = 0; i < billList.size(); i++) {
			final Map<String,Object> map = billList.get(i);
			sViews[i] = LayoutInflater.from(this).inflate(
					R.layout.define_spine_content, null);
			TextView title = (TextView) sViews[i]
					.findViewById(R.id.tv_spine_title);
			title.setText(String.valueOf(map.get("itemName")));
			
			final TextView spine = (TextView) sViews[i]
					.findViewById(R.id.tv_spine_select);
			spine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String itemId = String.valueOf(map.get("itemId"));
					spineTextView = spine;
					// The cached path leaves `sItemIds` untouched; a cache entry exists only after
					// an earlier fetch, which already stored the item id in its slot.
					if(isNotEmptyList(spineMap.get(itemId))){
						spinerList = spineMap.get(itemId);
						addSpineAlertDialog();
					}else{
						spineItemId = itemId;
						// `p` equals the row index `i`, because `p` was incremented once for each
						// entry added to `billList`.
						int position = Integer.valueOf(String.valueOf(map.get("p")));
						sItemIds[position] = itemId;
						querySpineLis(itemId,position);
					}
				}
			});
			sViews[i].setId(i);
			dealSpineLayout.addView(sViews[i]);
		}
		
		//加载输入框填写
		cViews = new View[contentList.size()];
		cItemIds = new String[contentList.size()];
		
		for (int i = 0; i < contentList.size(); i++) {
			final Map<String,Object> map = contentList.get(i);
			// Text item ids are recorded as the rows are built. Selector item ids are recorded
			// only when their options are first requested, so an untapped selector leaves a null
			// slot that blocks saving.
			cItemIds[i] = String.valueOf(map.get("itemId"));
			cViews[i] = LayoutInflater.from(this).inflate(
					R.layout.define_edit_content, null);
			
			TextView title = (TextView) cViews[i]
					.findViewById(R.id.tv_otherinfo);
			title.setText(String.valueOf(map.get("itemName")));
			final EditText text = (EditText) cViews[i]
					.findViewById(R.id.otherMsg);
			
			// These ids repeat the detail rows' 0-based ids. The save handler reaches each text
			// field through `cViews[i]`, not by id.
			cViews[i].setId(i);
			dealRemarkLayout.addView(cViews[i]);
		}
		
	}

	/**
	 * Each option map records `position` so the pick handler knows which selector slot to fill. An
	 * empty result sends message 2 and adds no cache entry, so the next tap on that selector
	 * queries again.
	 */
	private void querySpineLis(final String itemId,final int position) {
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				// The list is replaced on the worker thread; handler case 3 caches and shows this
				// same list object.
				spinerList = new ArrayList<Map<String,Object>>();
				try {
					String url = "JSONUserArriveServlet?QType=queryReplyBillTwo&itemId="
							+ itemId + "&sType=android";
					String data = getBody(url);
					Log.e("wolf-------->", "querySpineLis data = " + data);
					JSONArray array = new JSONArray(data);
					if (array.length() > 0) {
						for(int i = 0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("elementName", obj.opt("elementName"));
							map.put("elementId", obj.opt("elementId"));
							map.put("position", position);
							spinerList.add(map);
						}
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns the smaller value; when the two are equal, `x` is returned.
	 */
	public static int compareToMin(int x,int y) {
		int min = x;
		if(x>y){
			min = y;
		}
    	return min;
	}
	
	/**
	 * A missing cache entry (null) or an empty list returns false, which sends the selector click
	 * down the fetch path.
	 */
	public static boolean isNotEmptyList(List<Map<String, Object>> list){
		return (list!=null)&&(!list.isEmpty());
	}

}
