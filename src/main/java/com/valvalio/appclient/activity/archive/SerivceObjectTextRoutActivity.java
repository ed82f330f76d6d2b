/*
 * Lists the route records of one circuit, identified by the "cid" and "cd" extras. Each time the
 * activity resumes, including the first time, onQueryData shows the dialog and starts a worker
 * thread unless one is still running. The worker builds the query URL, parses the JSON array into
 * list, and posts FIRST, SECOND or a message with what 0 to handler. handler runs on the UI
 * thread, cancels the dialog, and then either binds the list through adapterData or shows a toast.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerivceObjectTextRoutActivity extends JSONWadeActivity {
	private static final int FIRST = 1;
	private static final int SECOND = 2;
	/**
	 * Used as the QType of the request. Its being non-empty is also the only condition under which
	 * jsonValue gets allocated.
	 */
	public String routName = "QCircuitRouteInfo";
	private String cid;
	private String cd;
	private Bundle bundle;
	private ListView listView;
	private Thread thread;
	/**
	 * Rebuilt by each query and read by adapterData once FIRST arrives.
	 */
	private List<Map<String, String>> list;
	private Map<String, String> map;
	private SimpleAdapter listAdapter;
	private JSONObject obj;
	private JSONArray array;
	private String[] jsonValue;
	private String QType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_rout);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on every resume, so coming back from another screen reloads the list. It
		// starts before the isFinishing check.
		onQueryData();
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		} 
	}

	private void init() {
		listView = (ListView) findViewById(R.id.list_rout);
		bundle = this.getIntent().getExtras();
		cid = bundle.getString("cid");
		cd = bundle.getString("cd");
	}

	private void onQueryData() {
		showLoadProgressDialog();
		// A resume while a query is still running starts no second thread; the running one still
		// reports to handler.
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Looper.prepare throws if called twice on one thread. Each query creates a new
				// Thread, so it is called once per thread.
				Looper.prepare();

				try {
					if (routName != null && !routName.equals("")) {
						QType = routName;
						jsonValue = new String[3];
					}

					// For example, cid "5" and cd " A1 " give "...&circuitTypeId=5&circuitCd="
					// followed by toStringJCE("A1"), "&latnId=" and getLatnId(). Only cd is
					// trimmed.
					String jsonUrl = "JSONPFIntfWS?QType=" + QType
							+ "&circuitTypeId=" + cid + "&circuitCd="
							+ toStringJCE(cd.trim()) + "&latnId=" + getLatnId();
					String body = getBody(jsonUrl);
					list = new ArrayList<Map<String, String>>();

					array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							map = new HashMap<String, String>();
							// jsonValue is reused for every row; its values are copied into the
							// row's own new map before the next row overwrites them.
							jsonValue[0] = obj.getString("serviceno");
							jsonValue[1] = obj.getString("routeroad");
							jsonValue[2] = obj.getString("circuitno");

							map.put(
									"jsonValue0",
									StringUtil.isNotNullOrEmpty(jsonValue[0]) ? jsonValue[0]
											: "");
							map.put(
									"jsonValue1",
									StringUtil.isNotNullOrEmpty(jsonValue[1]) ? jsonValue[1]
											: "");
							map.put(
									"jsonValue2",
									StringUtil.isNotNullOrEmpty(jsonValue[2]) ? jsonValue[2]
											: "");
							list.add(map);
						}

						Message msg = new Message();
						msg.what = FIRST;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = SECOND;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A new Message has what 0, which falls to the handler's default toast.
					Message msg = new Message();
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {
			case FIRST:
				adapterData();
				break;
			case SECOND:
				listView.setVisibility(View.GONE);
				Toast.makeText(SerivceObjectTextRoutActivity.this,
						"未查到相关电路清单数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(SerivceObjectTextRoutActivity.this,
						"关键字错误，未取到相关数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public void adapterData() {
		listView.setVisibility(View.VISIBLE);
		// The three keys fill the three rout_item TextViews in order: service number, route and
		// circuit number.
		listAdapter = new SimpleAdapter(this, list, R.layout.rout_item,
				new String[] { "jsonValue0", "jsonValue1", "jsonValue2" },
				new int[] { R.id.tv1_rout, R.id.tv2_rout, R.id.tv3_rout });
		listView.setAdapter(listAdapter);
	}
}
