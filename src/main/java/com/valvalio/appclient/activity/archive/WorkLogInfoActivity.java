/*
 * Shows the details of one work log record. It reads serialId from the intent extras and queries
 * the archive endpoint on a background thread, passing QType, latnId and serialId. The JSON reply
 * is flattened into a string map, and a result code is posted to the main-thread handler. The
 * handler fills seven text views and, when filePath lists file names, starts an async task that
 * downloads those images into the gallery. The fields map, attachUrl and bitmaps carry data from
 * one stage to the next, so initWidget must run before onQueryData.
 */
package com.valvalio.appclient.activity.archive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.code.MyImageAdapter;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作日记部分详细界面
 */
public class WorkLogInfoActivity extends JSONWadeActivity {
	/**
	 * Parsed reply and the current element; both are overwritten on every loop pass in
	 * onQueryData.
	 */
	private JSONArray array;
	private JSONObject obj;
	/**
	 * Holds the values of the last array element only, because a new map is created on each pass;
	 * setValue reads it on the main thread after message 1 arrives.
	 */
	private Map<String, String> map;
	private Bundle bundle;

	private Thread thread;
	/**
	 * A single Message created in initWidget and sent by the worker thread; what is 1 for data, 2
	 * for an empty array and 3 for any exception.
	 */
	private Message msg;
	/**
	 * Eight raw fields from one JSON object, in read order: workTime, dayId, relaAccNbr,
	 * relaServName, custName, accNbr, filePath, workDetail.
	 */
	private String[] jsonValue;
	private String serialId;//流水号
	private String latnId;//地级市编码
	private TextView[] textView;

	private String logType = "QGeneralWLog";//服务器端定义的查询编号
	private String typeName;//查询详细信息时所用参数

	private String attachUrl;//图片路径
	/**
	 * Filled by Sub_AsyncTask with one slot per comma-separated file name; a slot stays null if
	 * that download never ran.
	 */
	private Bitmap[] bitmaps;
	private MyImageAdapter adapter;
	private Gallery mGallery;
	private TextView photoTipTv;

	//界面的主页等四个按钮
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_more;
	
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;
	
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;
	
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;
	
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_info);
		initMenu(WorkLogInfoActivity.this, 2);

		initWidget();
		onQueryData();

	}

	/**
	 * Must run before onQueryData, because the query URL needs serialId and latnId and the worker
	 * sends msg.
	 */
	public void initWidget() {
		bundle = getIntent().getExtras();
		serialId=bundle.getString("serialId");
		latnId=getLatnId();
		
		msg = new Message();
		textView = new TextView[7];
		textView[0] = (TextView) findViewById(R.id.work_name_show);
		textView[1] = (TextView) findViewById(R.id.work_classic_show);
		textView[2] = (TextView) findViewById(R.id.work_type_show);
		textView[3] = (TextView) findViewById(R.id.work_grade_show);
		textView[4] = (TextView) findViewById(R.id.work_CLECS_show);
		textView[5] = (TextView) findViewById(R.id.work_show);
		textView[6] = (TextView) findViewById(R.id.detail_show);

		mGallery = (Gallery) findViewById(R.id.info_gallery);
		photoTipTv = (TextView) findViewById(R.id.photoTipTv);

		// 初始化四个按钮
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		
	}

	private void onQueryData() {//显示详细信息
		showLoadProgressDialog();
		// Starts a new fetch only when no earlier worker is still alive, so repeated calls never
		// run two queries at once.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Gives the worker thread a Looper of its own; each call creates a fresh
					// thread, so prepare runs once per thread.
					Looper.prepare();
					try {
						if (!logType.equals("") || logType != null) {
							typeName = logType;
							jsonValue = new String[8];
						}

						// For example, serialId " 123 " with logType QGeneralWLog becomes
						// JSONArchive?QType=QGeneralWLog&latnId=<latnId>&serialId=123.
						String url = "JSONArchive?QType=" + typeName + "&latnId=" + latnId + "&serialId=" + serialId.trim();

						String ByteResult = getBody(url);
						array = new JSONArray(ByteResult);
						// An empty array sends code 2, which the handler treats only by closing
						// the progress dialog.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								map = new HashMap<String, String>();
								obj = array.getJSONObject(i);

								jsonValue[0] = obj.getString("workTime");
								jsonValue[1] = obj.getString("dayId");
								jsonValue[2] = obj.getString("relaAccNbr");

								jsonValue[3] = obj.getString("relaServName");
								jsonValue[4] = obj.getString("custName");
								jsonValue[5] = obj.getString("accNbr");
								// Trimmed so that a filePath made only of spaces becomes empty,
								// and setValue then skips the image download.
								jsonValue[6] = obj.getString("filePath").trim();
								jsonValue[7] = obj.getString("workDetail");

								// Empty or null values are stored as "", so setValue can set text
								// and measure attachUrl without null checks.
								map.put(
										"jsonValue0",
										StringUtil.isNotNullOrEmpty(jsonValue[0]) ? jsonValue[0] : "");
								map.put(
										"jsonValue1",
										StringUtil.isNotNullOrEmpty(jsonValue[1]) ? jsonValue[1] : "");
								map.put(
										"jsonValue2",
										StringUtil.isNotNullOrEmpty(jsonValue[2]) ? jsonValue[2] : "");
								map.put(
										"jsonValue3",
										StringUtil.isNotNullOrEmpty(jsonValue[3]) ? jsonValue[3] : "");
								map.put(
										"jsonValue4",
										StringUtil.isNotNullOrEmpty(jsonValue[4]) ? jsonValue[4] : "");
								map.put(
										"jsonValue5",
										StringUtil.isNotNullOrEmpty(jsonValue[5]) ? jsonValue[5] : "");
								map.put(
										"jsonValue6",
										StringUtil.isNotNullOrEmpty(jsonValue[6]) ? jsonValue[6] : "");
								map.put(
										"jsonValue7",
										StringUtil.isNotNullOrEmpty(jsonValue[7]) ? jsonValue[7] : "");
							}
							msg.what = 1;
							handler.sendMessage(msg);

						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 3;
						handler.sendMessage(msg);
					}

				}
			});
			thread.start();
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is closed for every code, including 2, which shows nothing else.
			progressDialog.dismiss();
			switch (msg.what) {
				case 1:
					setValue();

					break;
				case 3:
					ToastUtil.showShortToast(WorkLogInfoActivity.this, "未取到相关数据");
				default:
					break;
			}
		}
	};

	public void setValue() {//显示详细数据
		// The order differs from the key order: dayId goes to the first view and workTime to the
		// second, and custName and accNbr are swapped too.
		textView[0].setText(map.get("jsonValue1"));
		textView[1].setText(map.get("jsonValue0"));
		textView[2].setText(map.get("jsonValue2"));
		textView[3].setText(map.get("jsonValue3"));
		textView[4].setText(map.get("jsonValue5"));
		textView[5].setText(map.get("jsonValue4"));
		textView[6].setText(map.get("jsonValue7"));
		attachUrl = map.get("jsonValue6");

		// Images are fetched only when filePath was non-empty; otherwise the user gets a toast
		// instead.
		if (attachUrl.length() > 0) {

			photoTipTv.setVisibility(View.VISIBLE);
			new Sub_AsyncTask().execute((Void[]) null);
		}
		else {
			ToastUtil.showShortToast(WorkLogInfoActivity.this, "没有可加载图片");
		}

	}

	class Sub_AsyncTask extends AsyncTask<Void, Void, Bitmap[]> {//一个去加载图片的异步任务

		@Override
		protected Bitmap[] doInBackground(Void... params) {
			if (attachUrl.length() > 0) {
				try {
					// For example, "a.jpg,b.jpg" yields two URLs, UpServletUrl + "upload/a.jpg"
					// and UpServletUrl + "upload/b.jpg", and a two-slot bitmap array.
					String[] urls = attachUrl.split(","); // 截取url地址
					String[] url = new String[urls.length]; // 图片的网络地址
					bitmaps = new Bitmap[urls.length];
					for (int i = 0; i < urls.length; i++) {
						url[i] = JsonAConUtil.UpServletUrl // 从客户端提交到B后台地址
								+ "upload/"
								+ urls[i];
						URL u = new URL(url[i]);
						HttpURLConnection conn = (HttpURLConnection) u.openConnection(); // 利用HttpURLConnection对象
						// Only the connect step is limited, to 10 seconds; reads have no timeout
						// here.
						conn.setConnectTimeout(10 * 1000); // 设置连接超时限制
						try {
							InputStream is = conn.getInputStream(); // 返回的输入流
							try {
								// decodeStream returns null when the data is not a decodable
								// image, leaving a null slot.
								bitmaps[i] = BitmapFactory.decodeStream(is); // 从网络获取到图片保存到 Bitmap data
							} finally {
								try {
									is.close();
								} catch (Exception ignored) {
								}
							}
						} finally {
							conn.disconnect();
						}
					}

				}
				catch (Exception e) {
					// 加载失败时保留已获取的图片
				}

			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			photoTipTv.setVisibility(View.GONE);
			// Uses the bitmaps field, the same array that doInBackground returned as result.
			adapter = new MyImageAdapter(WorkLogInfoActivity.this, bitmaps);

			mGallery.setAdapter(adapter);
			mGallery.setSpacing(2);

			mGallery.setFadingEdgeLength(0);

		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// A global flag set elsewhere; when it is raised, resuming this screen closes it and ends
		// the whole process.
		if (ApplicationGlobal.isFinishing){
			this.finish();
			System.exit(0);
		}
	}

}
