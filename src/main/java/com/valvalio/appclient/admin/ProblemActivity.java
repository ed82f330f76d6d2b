/*
 * Runs a two-page feedback screen: page 0 is a form that uploads the phone model and a
 * description, and page 1 is a paged list of replied problems loaded from the server. The tab
 * views v1 and v2 and swiping both switch pages, and the header highlight is kept in step either
 * way. Selecting the reply page reloads the list from page 1. saveProblem and QProblem run on
 * worker threads and post an integer code to mHandler, which updates views on the UI thread. The
 * shared pageNum and list fields carry paging state between those threads and the row-tap handler.
 */
package com.valvalio.appclient.admin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.PhonePackageUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemActivity extends JSONWadeActivity implements View.OnClickListener {
	private ViewPager viewpager;
	private MyPagerAdapter myAdapter;
	/**
	 * Holds the form at index 0 and the reply list at index 1; the adapter and onPageSelected both
	 * index into it, so this order must match the tab views v1 and v2.
	 */
	private ArrayList<View> pageViews;
	private LayoutInflater mInflater;
	private View layout1 = null;
	private View layout2 = null;

	private EditText phonetype;
	private EditText edit_version;
	private EditText et_desc;

	private TextView save_btn;
	private ImageView iv_home_l;
	private ImageView iv_home_z_c;
	private ImageView iv_home_r;
	private LinearLayout iv_home_z;
	private ImageView iv_search_l;
	private ImageView iv_search_z_c;
	private ImageView iv_search_r;
	private LinearLayout iv_search_z;
	private ImageView iv_set_l;
	private ImageView iv_set_z_c;
	private ImageView iv_set_r;
	private LinearLayout iv_set_z;
	private ImageView iv_show_l;
	private ImageView iv_show_z_c;
	private ImageView iv_show_r;
	private LinearLayout iv_show_z;

	private RelativeLayout imageView_home, imageView_search, imageView_show, imageView_more;

	private LinearLayout v1;
	private LinearLayout v2;

	private TextView tv_1;
	private TextView tv_2;

	private ListView listView;
	/**
	 * Rows currently shown, replaced as a whole in handleMessage case 2; null until the first
	 * load, and QProblem reads it to carry earlier pages forward.
	 */
	private List<Map<String, Object>> list;
	private Map<String, Object> item;
	private CommonListAdapter3 adapter3;
	private JSONArray array;
	private JSONObject obj;

	/**
	 * Filled from the installed package's versionName in init and reused in the saveProblem URL.
	 */
	private String version;

	/**
	 * 1-based number of the last page requested; raised by tapping the row after the last, lowered
	 * again on a failed load, and reset to 1 when the reply page is selected.
	 */
	private int pageNum = 1;

	private PackageManager pm;
	private PackageInfo packageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		// init must run here, before onResume, because the page listener attached there uses
		// viewpager and the tab views that init looks up.
		init();
		initMenu(this, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attached on every resume; setOnPageChangeListener replaces any earlier listener, so only
		// one is active, and it keeps the header in step with swipes as well as taps.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				View view = pageViews.get(arg0);
				if (arg0 == 0) {
					v1.setBackgroundResource(R.drawable.p_select_01);
					v2.setBackgroundResource(R.drawable.p_select_12);
					tv_1.setTextColor(Color.WHITE);
					tv_2.setTextColor(Color.BLACK);
				} else {
					v2.setBackgroundResource(R.drawable.p_select_02);
					v1.setBackgroundResource(R.drawable.p_select_11);
					tv_2.setTextColor(Color.WHITE);
					tv_1.setTextColor(Color.BLACK);
					// The dialog must be shown before each load because mHandler dismisses
					// progressDialog on every message without checking it.
					showLoadProgressDialog();
					// Coming back to this tab reloads the list from page 1.
					pageNum = 1;
					QProblem(pageNum);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Inflates both pages with no parent so the pager adapter can add them later, wires the form
	 * and tab views, then installs the adapter at page 0.
	 */
	private void init() {
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		pageViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		layout1 = mInflater.inflate(R.layout.addproblem, null);
		layout2 = mInflater.inflate(R.layout.problem_replyed, null);

		tv_1 = (TextView) this.findViewById(R.id.tv_1);
		tv_2 = (TextView) this.findViewById(R.id.tv_2);

		phonetype = (EditText) layout1.findViewById(R.id.phone_type);
		et_desc = (EditText) layout1.findViewById(R.id.desc);
		edit_version = (EditText) layout1.findViewById(R.id.edit_version);
		// If the lookup fails, only the stack trace is printed and version keeps its default of
		// null.
		try {
			pm = getPackageManager();
			packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		edit_version.setText("爱营销 " + version);

		save_btn = (TextView) layout1.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneType = phonetype.getText().toString();
				String desc = et_desc.getText().toString();
				// Both fields must be non-empty per StringUtil.isEmpty; a failed check shows a
				// toast and returns before the dialog is shown, so nothing is left waiting on
				// mHandler.
				if (StringUtil.isEmpty(phoneType)) {
					Toast.makeText(ProblemActivity.this, "手机型号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(desc)) {
					Toast.makeText(ProblemActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				showLoadProgressDialog();
				saveProblem(phoneType, desc);
			}
		});

		listView = (ListView) layout2.findViewById(R.id.listview);
		// A transparent cache color hint stops ListView painting its default solid color behind
		// rows while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);

		phonetype.setText(PhonePackageUtil.getMmtyp());

		v1 = (LinearLayout) this.findViewById(R.id.v1);
		v2 = (LinearLayout) this.findViewById(R.id.v2);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);

		pageViews.add(layout1);
		pageViews.add(layout2);
		myAdapter = new MyPagerAdapter();
		viewpager.setAdapter(myAdapter);
		viewpager.setCurrentItem(0);
	}

	/**
	 * setCurrentItem(1) raises onPageSelected only when the page actually changes, so tapping the
	 * second tab from the form also reloads the list, while tapping it again on that page only
	 * repaints the header.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v1:
			v1.setBackgroundResource(R.drawable.p_select_01);
			v2.setBackgroundResource(R.drawable.p_select_12);
			tv_1.setTextColor(Color.WHITE);
			tv_2.setTextColor(Color.BLACK);
			viewpager.setCurrentItem(0);
			break;
		case R.id.v2:
			v2.setBackgroundResource(R.drawable.p_select_02);
			v1.setBackgroundResource(R.drawable.p_select_11);
			tv_2.setTextColor(Color.WHITE);
			tv_1.setTextColor(Color.BLACK);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the two prebuilt views from pageViews, each view being its own key object, which is
	 * why isViewFromObject compares by identity. destroyItem detaches a view but keeps it in the
	 * list, so instantiateItem can add the same instance back.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public int getCount() {
			return pageViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		// Save state
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Runs the upload off the UI thread and reports what 3 for ResultNum "1", what 4 for any other
	 * ResultNum, and what -1 for any exception, including an unparsable body or a missing
	 * ResultNum key.
	 */
	public void saveProblem(String phoneType, String desc) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String latnId = getLatnId();
					String managerId = getManagerId();
					// The phone model is sent twice, as problemTitle and as mobileType, both
					// passed through toStringJCE.
					String url = "JSONData?sType=android&queryType=AProblem" + "&problemTitle=" + toStringJCE(phoneType) + "&problemDesc=" + toStringJCE(desc) + "&latnId=" + latnId + "&managerId=" + managerId + "&version="+version+"&terminalType=android&mobileType="+toStringJCE(phoneType);
					String body = getBody(url);
					array = new JSONArray(body);
					obj = array.getJSONObject(0);
					String resultNum = obj.getString("ResultNum");
					if ("1".equals(resultNum)) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so messages from the worker threads are
	 * handled there, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();
			switch (msg.what) {
			case 2:
				listView.setVisibility(View.VISIBLE);
				list = (List<Map<String, Object>>) msg.obj;
				// list holds every page loaded so far; QProblem starts it anew on page 1.
				adapter3 = new CommonListAdapter3(ProblemActivity.this, list, pageNum);
				listView.setAdapter(adapter3);
				// A fresh adapter is built on each load, and the list scrolls back to the top even
				// after an appended page.
				listView.setSelection(0);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row at position list.size(), after the last row, triggers the next
						// page. For example, with pageNums 10, pageNum 2 and 21 rows, tapping
						// position 21 loads page 3.
						int listNum = JsonAConUtil.pageNums * pageNum;
						if (position == list.size()) {
							showLoadProgressDialog();
							pageNum++;
							QProblem(pageNum);
						}
					}
				});
				break;
			case 3:
				Toast.makeText(ProblemActivity.this, "保存使用反馈成功，谢谢您的使用和反馈", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(ProblemActivity.this, "保存使用反馈失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// A failed later page steps back, so its next-page row can be tapped again.
				if (pageNum > 1) {
					pageNum--;
				}
				Toast.makeText(ProblemActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(ProblemActivity.this, "保存使用反馈系统错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 问题列表
	 */
	private void QProblem(int pageNum) {
		// Rows already shown are captured here on the UI thread; the worker only copies them.
		final List<Map<String, Object>> shown = pageNum == 1 ? null : list;
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					getLatnId();
					getManagerId();
					// The pageNum parameter, not the field, fixes which page this thread fetches,
					// so a later change to the field does not alter a request already running.
					String url = "JSONData?" + "queryType=QProblem&sType=ios&pageNum=" + pageNum;
					String body = getBody(url);
					// The rows are built in a new list owned by this thread and handed to the
					// handler, which installs it as list on the UI thread.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					if (shown != null) {
						rows.addAll(shown);
					}
					JSONArray array = new JSONArray(body);
					// Each JSON object becomes one row of four display values. opt leaves a
					// missing key as null, but get on threeKey throws, which sends what 5 and
					// drops the whole page.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("paramValue1", obj.opt("fourKey"));
						item.put("paramValue2", obj.opt("sevenKey"));
						// For example, secondKey "Q" and threeKey "A" give "Q  A", with two spaces
						// between them.
						item.put("paramValue3", obj.opt("secondKey") + "  " + obj.get("threeKey"));
						item.put("paramValue4", obj.opt("sixKey"));
						rows.add(item);
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = rows;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

}
