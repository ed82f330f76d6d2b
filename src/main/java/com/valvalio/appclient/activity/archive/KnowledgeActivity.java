/*
 * Searches a knowledge base by keyword and area, and pages the results into a list. onCreate binds
 * the views, loads the area list through getAreaCodeList, wires the area picker dialog and the
 * search button, and builds mHandler. A search resets pageNum to 1 and calls queryKnowledge, whose
 * background thread fills list_Knowledge and posts a code to mHandler. Code 1 attaches or
 * refreshes the adapter and sets the row listener, which either loads the next page or opens a
 * detail screen. Codes 0 and 6 show a toast and step pageNum back, so a failed next-page load can
 * be tried again.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {

	private EditText s_edit;

	private ImageView s_imageView;

	private ListView lv;

	private CommonListAdapter2 simpleAdapter2;

	/**
	 * Shared by the query thread and mHandler. Each map holds the title as paramValue1, an empty
	 * paramValue2, the document id as paramValue3, the plain-text content as paramValue4 and the
	 * creation time as paramValue5.
	 */
	private List<Map<String, Object>> list_Knowledge;// 资料信息

	/**
	 * The keyword is captured when the search button is pressed. Later pages reuse it, so text
	 * typed after a search does not change what a next-page load asks for.
	 */
	private String str;

	/**
	 * A 1-based page count. The next-page row increments it, and codes 0 and 6 decrement it again.
	 */
	private int pageNum = 1;

	private Handler mHandler;

	private TextView spnArea;
	/**
	 * Parallel arrays filled by getAreaCodeList, where index i of latnNames names the code at
	 * index i of areaCodes. areaCode stays null until the user picks an area.
	 */
	private String[] latnNames;
	private String[] areaCodes;
	private String areaCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledgebase);
		init();
		initMenu(KnowledgeActivity.this, 2);
		s_edit.setHint("请输入(关键字)");
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		// getAreaCodeList calls getBody on the UI thread during onCreate, unlike the searches,
		// which use a worker thread.
		getAreaCodeList(list);
		ArrayAdapter<CharSequence> areaAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_list_item_1, list) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Both overrides inflate spinner_layout anew on each call and ignore convertView;
				// drop-down rows use text size 14 and the closed view uses 10, both in blue.
				View view = LayoutInflater.from(KnowledgeActivity.this).inflate(R.layout.spinner_layout, parent, false);
				TextView tv = (TextView) view.findViewById(R.id.spinner_tv);
				tv.setText(this.getItem(position));
				tv.setTextColor(Color.BLUE);
				tv.setTextSize(14.0f);
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(KnowledgeActivity.this).inflate(R.layout.spinner_layout, parent, false);
				TextView tv = (TextView) view.findViewById(R.id.spinner_tv);
				tv.setText(this.getItem(position));
				tv.setTextColor(Color.BLUE);
				tv.setTextSize(10.0f);
				return view;
			}
		};
		spnArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If loading the areas failed, both arrays are empty and this dialog shows no
				// items.
				new AlertDialog.Builder(
						KnowledgeActivity.this).setTitle("请选择")
						.setItems(latnNames , new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								spnArea.setText(latnNames[which]);
								// which indexes both arrays, so the shown name and the stored code
								// stay matched.
								areaCode = areaCodes[which].toString();
							}
						}).show();
			}
		});

		s_imageView = (ImageView) findViewById(R.id.s_imageView);
		s_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				str = s_edit.getText().toString();
				pageNum = 1;
				onQueryData();
			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Cancelled for every code, matching the showLoadProgressDialog call made before
				// each query.
				progressDialog.cancel();
				switch (msg.what) {
				case 0:
					Toast.makeText(KnowledgeActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
					// Steps back only past page 1, so a failed page 3 leaves pageNum at 2 and the
					// next tap on the extra row asks for page 3 again.
					if (pageNum > 1) {
						pageNum--;
					}
					break;
				case 6:
					Toast.makeText(KnowledgeActivity.this, "关键字错误，未取到相关数据", Toast.LENGTH_SHORT).show();
					if (pageNum > 1) {
						pageNum--;
					}
					break;
				case 1:
					lv.setVisibility(View.VISIBLE);
					// For later pages the thread has already appended to the same list object, so
					// the adapter only needs the new page number and a refresh. Page 1 gets a new
					// adapter because the thread made a new list.
					if (pageNum != 1) {
						simpleAdapter2.setPageNum(pageNum);
						simpleAdapter2.notifyDataSetChanged();
					} else {
						simpleAdapter2 = new CommonListAdapter2(KnowledgeActivity.this, list_Knowledge, pageNum);
						lv.setAdapter(simpleAdapter2);
					}						
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The row just past all loaded rows acts as "load more". With pageNums of
							// 15 on page 2 and 31 rows, tapping position 31 requests page 3.
							int listNum = JsonAConUtil.pageNums * pageNum;
							if ((position) == list_Knowledge.size()) {
								showLoadProgressDialog();
								pageNum++;
								queryKnowledge(str, pageNum);
							} else {		
								simpleAdapter2.setSelectItem(position);
								simpleAdapter2.notifyDataSetChanged();

								Intent mIntent = new Intent(KnowledgeActivity.this, KnowledgeTerminalDetailActivity.class);
								// The document id (paramValue3) and the plain-text content
								// (paramValue4) go to the detail screen as "Id" and "content".
								mIntent.putExtra("Id",list_Knowledge.get(position).get("paramValue3").toString());
								mIntent.putExtra("content",(list_Knowledge.get(position).get("paramValue4")).toString());
								startActivity(mIntent);

							}
						}
					});

					break;
				}
			}
		};

	}
	
	public void queryKnowledge(final String Key, final int pageNum) {
		new Thread() {
			public void run() {
				super.run();
				try {
					list_Knowledge = pageNum==1?new ArrayList<Map<String, Object>>():list_Knowledge;
					
					// start is a 1-based offset: page 1 gives 1, and with pageNums 15, page 3
					// gives (3 - 1) * 15 + 1 = 31. limit is fixed at 15 and does not follow
					// pageNums.
					int start = (pageNum - 1) * JsonAConUtil.pageNums + 1;
					int limit = 15;
					// An empty or null area is sent as "0", and that value is also written back to
					// the field.
					areaCode = (StringUtil.isEmpty(areaCode))?"0":areaCode;
					String url = "JSONSearch?QType=QKnowT&start="
							+ start + "&limit="
							+ limit + "&key="+ toStringJCE(Key)+"&area="+areaCode;
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					// Element 0 of the array is skipped and rows start at index 1, so an array of
					// length 1 counts as no result and sends message 6.
					if (array.length() > 1) {
						JSONObject obj;
						Map<String, Object> item;
						for (int i = 1; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							item = new HashMap<String, Object>();
							String title = (String) obj.get("DOCTITLE");
							// Html.fromHtml strips the markup, and toString keeps only the text.
							title = Html.fromHtml(title).toString();//去除超文本标记 
							item.put("paramValue1",title);
							item.put("paramValue2", "");
							item.put("paramValue3", obj.get("DOCID"));
							item.put("paramValue4", Html.fromHtml(obj.get("CONTENT").toString()).toString());
							item.put("paramValue5", obj.get("CRTIME"));
							
							list_Knowledge.add(item);
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 6;
						mHandler.sendMessage(msg);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	public void init() {
		spnArea = (TextView)findViewById(R.id.spnArea);
		s_edit = (EditText) findViewById(R.id.s_edit);
		s_imageView = (ImageView) findViewById(R.id.s_imageView);
		lv = (ListView) findViewById(R.id.listview);
		// A transparent cache color hint keeps the list background from being painted over while
		// it scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);

	}
	
	private void onQueryData() {
		pageNum = 1;
		// For an empty keyword this shows a toast and returns before showLoadProgressDialog, so no
		// dialog is left waiting for mHandler.
		if (StringUtil.isEmpty(str)) {
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
		} else {
			showLoadProgressDialog();
			queryKnowledge(str, pageNum);
		}
	}
	
	private void getAreaCodeList(ArrayList list){
		String url = "JSONData?queryType=qKnowledgeAreaCode";
		try {
			String body = getBody(url);
			JSONArray array = new JSONArray(body);
			latnNames = new String[array.length()];
			areaCodes = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				// Each latnName to areaCode pair is also saved in settings, committed once per
				// entry. Any exception empties the arrays and the list and shows a message.
				SharedPreferences.Editor editor = settings.edit();
				JSONObject obj = array.getJSONObject(i);
				editor.putString(obj.getString("latnName"),obj.getString("areaCode"));
				editor.commit();
				list.add(obj.getString("latnName"));
				latnNames[i] = obj.getString("latnName");
				areaCodes[i] = obj.getString("areaCode");
			}
		} catch (Exception e) {
			latnNames = new String[0];
			areaCodes = new String[0];
			list.clear();
			Toast.makeText(this, "获取地区失败", Toast.LENGTH_SHORT).show();
		}
	}
	

	protected void onResume() {
		super.onResume();
		// When the global finishing flag is set, returning to this screen finishes it and ends the
		// process through System.exit.
		if (ApplicationGlobal.isFinishing == true) {
			finish();
			System.exit(0);
		}
	}
}
