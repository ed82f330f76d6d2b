/*
 * Shows the details of one info record whose id comes in the "infoId" extra, with any attached
 * pictures, and links to adding or listing its evaluations. Each onResume opens a progress dialog
 * and runs getData on a worker thread, which parses the servlet's JSON array into maps and posts
 * them to mHandler. The handler closes the dialog, fills the text views from the first record and,
 * when the record names attachments, starts Sub_AsyncTask to download them into the gallery. init
 * runs in onCreate before any fetch, since the handler writes to the views it looks up.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InforViewActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
	private ImageView iv_show_l;
	private ImageView iv_show_r, iv_home_l, iv_home_r, iv_search_l, iv_search_r, iv_set_l,
			iv_set_r, iv_set_z_c, iv_show_z_c, iv_search_z_c, iv_home_z_c;
	private LinearLayout iv_show_z, iv_home_z, iv_search_z, iv_set_z;
	private RelativeLayout RelativeLayout_info_evaluation_detail;

	private Button tv_addinfo;

	/** 资料名称 1 */
	private TextView info_name_show;
	/** 经典分类 2 */
	private TextView info_classic_show;
	/** 信息类型 3 */
	private TextView info_type_show;
	/** 重要等级 4 */
	private TextView info_grade_show;
	/** CLECS评价 5 */
	private TextView info_CLECS_show;
	/** 业务类型 6 */
	private TextView business_type_show;
	/** 是否竞争 7 */
	private TextView business_compete_show;
	/** 资料详述 8 */
	private TextView info_detail_show;

	/** 评价次数 */
	private TextView count;
	private String disNum, managerId;
	private String disCount;

	/** 获取前一页接口的值 */
	// 资料ID
	private String infoId;
	private String latnId, areaId;

	// 添加交往评价判断值
	private String judge;
	private String paramValue;
	private int imgwhich = 0;

	private Handler mHandler;
	private List<Map<String, Object>> list_custInfo;

	private JSONArray array;

	private JSONObject obj;

	private String attachUrl;

	/**
	 * One slot per comma-separated attachment name; filled by Sub_AsyncTask in the background and
	 * then handed to the gallery adapter.
	 */
	private Bitmap[] bitmaps;

	private Drawable[] images;

	/** 展示图片的控件 */
	private Gallery mGallery;

	private MyImageAdapter adapter;

	private SimpleAdapter simpleAdapter;

	private ListView lv;

	private TextView photoTipTv;

	private RelativeLayout imageView_search, imageView_home, imageView_show, imageView_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);

		// requestWindowFeature is accepted only before content is set, so it has to come ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoview);
		init();
		initMenu(this, 2);
		latnId = getLatnId();
		areaId = getAreaID();
		managerId = getManagerId();
		infoId = getIntent().getStringExtra("infoId");
		disNum = getIntent().getStringExtra("disNum");
		Log.d(disNum, "------------------------------+disNum");
		count = (TextView) findViewById(R.id.count);
		judge = getIntent().getStringExtra("judge");
		imgwhich = getIntent().getIntExtra("imgwhich", 0);

		paramValue = getIntent().getStringExtra("paramValue");

		// Created in onCreate, which the lifecycle runs before onResume starts a fetch, so getData
		// finds it set.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message closes the dialog, including the empty what 0 sent on failure,
				// which then falls to default and leaves the views as they were.
				progressDialog.dismiss();
				switch (msg.what) {
				case 1:
					list_custInfo = (List<Map<String, Object>>) msg.obj;
					// An empty result keeps whatever the views showed before.
					if (list_custInfo.isEmpty()) {
						break;
					}
					info_name_show.setText(list_custInfo.get(0).get("infoName").toString());
					info_classic_show.setText(list_custInfo.get(0).get("typeName").toString());
					info_type_show.setText(list_custInfo.get(0).get("cond56").toString());
					info_grade_show.setText(list_custInfo.get(0).get("levelName").toString());
					info_CLECS_show.setText(list_custInfo.get(0).get("cond57").toString());
					business_type_show.setText(list_custInfo.get(0).get("cond58").toString());
					business_compete_show.setText(list_custInfo.get(0).get("cond59").toString());
					// disCount is written by getData on the worker thread before the message is
					// posted; with several records it holds the last record's disNum.
					count.setText(disCount);
					String value = list_custInfo.get(0).get("detail").toString();
					String value_;
					// Html.fromHtml turns markup in the detail text into plain characters,
					// dropping tags and decoding entities.
					value_ = Html.fromHtml(value).toString();
					info_detail_show.setText(value_);

					/* 获取图片路径列表 */
					attachUrl = list_custInfo.get(0).get("attachUrl").toString();
					// A non-empty name list shows the loading tip, which onPostExecute hides once
					// the download finishes.
					if (attachUrl.length() > 0) {
						photoTipTv.setVisibility(View.VISIBLE);
						// 下载图片
						new Sub_AsyncTask().execute((Void) null);

					} else {
						ToastUtil.showShortToast(InforViewActivity.this, "没有可加载图片");
					}
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * pageNum and QType go straight into the query; onResume passes 1 and "QInfoV". If the infoId
	 * extra was absent, trim throws and the catch sends what 0.
	 */
	public void getData(final int pageNum, final String QType) {
		Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					List<Map<String, Object>> list = pageNum == 1 ? new ArrayList<Map<String, Object>>()
							: list_custInfo;
					String body = getBody("JSONArchive?QType=" + QType 
							+ "&latnId=" + latnId
							+ "&pageNum=" + pageNum
							+ "&managerId=" + managerId 
							+ "&areaId=" + areaId
							+ "&infoId=" + infoId.trim()
							+ "&staffId=" + getStaffID());
					array = new JSONArray(body);
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();

						// getString throws if a key is absent. The whole parse then falls through
						// to the catch, which posts an empty message so the handler dismisses the
						// progress dialog without filling the views.
						map.put("infoId", StringUtil.toNotNullString(obj.getString("infoId")));
						map.put("infoName", StringUtil.toNotNullString(obj.getString("infoName")
								.trim()));
						map.put("typeName", StringUtil.toNotNullString(obj.getString("typeName")
								.trim()));
						map.put("levelName", StringUtil.toNotNullString(obj.getString("levelName")
								.trim()));
						map.put("disNum",
								StringUtil.toNotNullString(obj.getString("disNum").trim()));
						disCount = StringUtil.toNotNullString(obj.getString("disNum").trim());
						Log.d(disCount, "---------------------------+disCount");

						map.put("cond56", StringUtil.toNotNullString(obj.getString("cond56").trim()));
						map.put("cond57", StringUtil.toNotNullString(obj.getString("cond57").trim()));
						map.put("cond58", StringUtil.toNotNullString(obj.getString("cond58").trim()));
						map.put("cond59", StringUtil.toNotNullString(obj.getString("cond59").trim()));
						map.put("detail", StringUtil.toNotNullString(obj.getString("detail").trim()));
						map.put("attachUrl", StringUtil.toNotNullString(obj.getString("attachUrl")
								.trim()));
						list.add(map);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();
					mHandler.sendEmptyMessage(0);

				}

			}
		};
		t.start();
	}

	public void init() {

		tv_addinfo = (Button) findViewById(R.id.tv_addinfo);
		info_name_show = (TextView) findViewById(R.id.info_name_show);
		info_classic_show = (TextView) findViewById(R.id.info_classic_show);
		info_type_show = (TextView) findViewById(R.id.info_type_show);
		info_grade_show = (TextView) findViewById(R.id.info_grade_show);
		info_CLECS_show = (TextView) findViewById(R.id.info_CLECS_show);
		business_type_show = (TextView) findViewById(R.id.business_type_show);
		business_compete_show = (TextView) findViewById(R.id.business_compete_show);
		info_detail_show = (TextView) findViewById(R.id.info_detail_show);

		RelativeLayout_info_evaluation_detail = (RelativeLayout) findViewById(R.id.RelativeLayout_info_evaluation_detail);
		RelativeLayout_info_evaluation_detail.setOnClickListener(this);

		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

		mGallery = (Gallery) findViewById(R.id.info_gallery);
		photoTipTv = (TextView) findViewById(R.id.photoTipTv);

		tv_addinfo.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the details and evaluation count are fetched
		// again after the evaluation screens close. When the shared ApplicationGlobal.isFinishing
		// flag is set, the activity finishes and the process exits before any fetch.
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}

		showLoadProgressDialog();
		getData(1, "QInfoV");
	}

	/**
	 * Both targets receive only infoId: the add button opens EvaluationDetailActivity and the
	 * evaluation row opens EvaluationListActivity.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_addinfo: // 添加评价
			Intent intent1 = new Intent(InforViewActivity.this, EvaluationDetailActivity.class);
			intent1.putExtra("infoId", infoId);
			startActivity(intent1);
			break;
		case R.id.RelativeLayout_info_evaluation_detail:// 交往评价
			Intent intent_ = new Intent(InforViewActivity.this, EvaluationListActivity.class);
			intent_.putExtra("infoId", infoId);
			startActivity(intent_);
			break;

		default:
			break;
		}
	}

	/**
	 * 图片加载显示
	 * 
	 */
	class Sub_AsyncTask extends AsyncTask<Void, Void, Bitmap[]> {

		/**
		 * Worked example: attachUrl "a.jpg,b.jpg" gives two URLs, UpServletUrl plus "upload/a.jpg"
		 * and the same for b.jpg, fetched one after another. Any exception ends the loop silently,
		 * so slots not yet reached stay null while pictures already decoded are kept.
		 */
		@Override
		protected Bitmap[] doInBackground(Void... params) {

			// 下载字符串截成数组来加载图片
			String[] imgUrl = null;

			if (attachUrl.length() > 0) {
				try {

					String[] t = attachUrl.split(",");
					imgUrl = new String[t.length];
					bitmaps = new Bitmap[t.length];
					for (int i = 0; i < t.length; i++) {
						imgUrl[i] = JsonAConUtil.UpServletUrl + "upload/" + t[i];

						URL url = new URL(imgUrl[i]);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// The nested finally blocks close the stream and disconnect even when
						// reading or decoding throws.
						try {
							// Connect and read timeouts in milliseconds, 10 seconds each.
							conn.setConnectTimeout(10 * 1000);
							conn.setReadTimeout(10 * 1000);
							InputStream is = conn.getInputStream();
							try {
								// decodeStream returns null for data it cannot decode, which
								// leaves that slot empty.
								bitmaps[i] = BitmapFactory.decodeStream(is);
							} finally {
								is.close();
							}
						} finally {
							conn.disconnect();
						}
					}

				} catch (Exception e) {
				}
			}

			return bitmaps;
		}

		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the tip can be hidden and the gallery updated here.
			photoTipTv.setVisibility(View.GONE);
			// The adapter is built from the bitmaps field, the same array passed in as result, and
			// is replaced on each load.
			adapter = new MyImageAdapter(InforViewActivity.this, bitmaps);
			mGallery.setAdapter(adapter);
			mGallery.setSpacing(2);
			mGallery.setFadingEdgeLength(0);
		}

	}

}
