/*
 * Shows an expandable tree of areas loaded from the server and lets the user pick a manager,
 * returning the manager's id and name to the caller with result code 1. Worker threads fetch each
 * request through getBody, parse the JSON array and post a Message to handler; handler runs on the
 * main thread, edits allMessageList and refreshes PullDownAdapter. Each row carries a dotted
 * commandId path and a bitMap flag, where 1 means collapsed and 0 means expanded. Tapping a
 * collapsed row loads its children below it, and tapping an expanded row removes the rows whose id
 * extends its own. A name search and the detail screen opened from each row's icon both end by
 * finishing with the chosen manager.
 */
package com.valvalio.appclient.activity.archive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.AreaBean;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.ManagerBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉列表
 */
public class SendRecManagerActivity extends JSONWadeActivity {

	private ListView pullDownListView;
	/**
	 * Rows currently shown, in display order; a child batch is inserted directly after its parent
	 * row, so every subtree is contiguous.
	 */
	private ArrayList<AreaBean> allMessageList;
	/**
	 * Most recent batch received in message 1.
	 */
	private ArrayList<AreaBean> transientList;
	private PullDownAdapter adapter;
	/**
	 * True until the first batch is handled. onResume loads the top level only while it is true,
	 * so a failed first load (message 8) is retried on the next resume.
	 */
	private boolean isFirst = true;
	/**
	 * Index where the next child batch goes, always one past the tapped row; message 1 marks the
	 * row at insertLocation - 1 as expanded.
	 */
	private int insertLocation = 0;
	/**
	 * Depth given to the next batch; getView indents 20 px per level.
	 */
	private int excursionLocaton = 0;
	/**
	 * Set when the first request returns exactly one area. Nothing here resets it, so every later
	 * row is also flagged root and collapse uses the root rules.
	 */
	private boolean isRoot = false;
	private EditText edit_name;
	private Button iv;
	private List<Map<String, Object>> list;

	private AlertDialog.Builder builder;
	private String selectManagerId;
	private String selectManagerName;
	/**
	 * Dialog currently shown, kept so a row click can dismiss it before finishing.
	 */
	private AlertDialog dialogToClose;
	private Map<String, Object> item;

	/**
	 * Parallel to managerNames: the row chosen in the message 3 dialog indexes both arrays.
	 */
	private String[] managerIds;
	private String[] managerNames;
	/**
	 * Sent as the page number of the name search.
	 */
	private int pageNum = 1;
	/**
	 * Taken from the launching intent and passed on unchanged to the detail screen.
	 */
	private String fromPage;

	@SuppressLint("HandlerLeak")
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.send_recmanager_layout);
		// Created on the main thread, so handleMessage runs there; worker threads only post
		// messages, and all list and dialog changes happen in this handler.
		handler = new Handler() {
			@SuppressLint({ "UseValueOf", "ShowToast" })
			public void handleMessage(Message msg) {
				// Every result, including empty and error messages, ends the progress dialog here;
				// the station and name requests post 8 when they throw.
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case 1:
					if (!isFirst) {
						// After the first load, the tapped parent switches to the expanded icon
						// (0), so its next tap collapses instead of fetching again.
						allMessageList.get(insertLocation - 1).setBitMap(0);
					}
					isFirst = false;
					if (transientList != null && !transientList.isEmpty()) {
						// Clearing the old batch leaves allMessageList intact because addAll
						// copied its references.
						transientList.clear();
					}
					transientList = msg.getData().getParcelableArrayList("list");
					// Example: tapping row 2 sets insertLocation to 3, so the children occupy
					// indices 3 onward and later rows shift down.
					allMessageList.addAll(insertLocation, transientList);
					adapter.allList(allMessageList);
					break;
				case 3:

					// Lists the names from searchName; the tapped index picks the matching id and
					// name, which are returned with result 1 before the activity finishes.
					dialogToClose = new AlertDialog.Builder(
							SendRecManagerActivity.this)
							.setTitle("请选择")
							.setItems(managerNames,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (dialogToClose != null) {
												dialogToClose.dismiss();
											}
											selectManagerId = managerIds[which];
											selectManagerName = managerNames[which];
											Intent intent = new Intent();
											intent.putExtra("selectManagerId",
													selectManagerId);
											intent.putExtra("selectManagerName",
													selectManagerName);
											Log.d("selectmanager=query=", selectManagerId + "----" + selectManagerName);
											setResult(1, intent);
											finish();
										}
									}).show();

					break;
				case 4:
					ArrayList<ManagerBean> beanList = msg.getData()
							.getParcelableArrayList("beanList");
					// The adapter shows one row per manager from searchCustomMessage, each with
					// the radiobutton image.
					CustomDialog dialgo = new CustomDialog(
							SendRecManagerActivity.this, beanList,
							R.drawable.radiobutton);
					cleanAllCache();
					// show() returns the AlertDialog, which is stored so a row click in
					// CustomDialog can dismiss it.
					dialogToClose = createDialog(dialgo).show();

					break;
				case 6:
					int size = msg.getData().getInt("size");
					String index = msg.getData().getString("index");
					ArrayList<AreaBean> removeList = new ArrayList<AreaBean>();
					for (int i = 0; i < allMessageList.size(); i++) {
						// A command id is the parent's id plus the child's position and a dot, so
						// descendants share the tapped row's id as a prefix. For example, index
						// "0.2." with size 4 removes "0.2.1." and "0.2.1.3." but keeps "0.2." and "0.3.".
						if (index.length() == 1) {
							if (index.equals(allMessageList.get(i)
									.getCommandId().substring(0, 1))
									&& allMessageList.get(i).getCommandId()
											.length() > size) {
								removeList.add(allMessageList.get(i));
							}
						} else {
							if (allMessageList.get(i).getCommandId().length() > size
									&& index.equals(allMessageList.get(i)
											.getCommandId().substring(0, size))) {
								removeList.add(allMessageList.get(i));
							}
						}
					}
					allMessageList.removeAll(removeList);
					adapter.allList(allMessageList);
					break;

				case 7:
					// Posted when a station or manager request returns an empty array.
					ToastUtil.showShortToast(SendRecManagerActivity.this, "无下级经理可以切换!");
					break;
				case 8:
					ToastUtil.showShortToast(SendRecManagerActivity.this, "请求数据失败，请稍后重试");
					break;
				case 9:
					ArrayList<AreaBean> removeAllList = new ArrayList<AreaBean>();
					// Starts at 1 so the single root row stays and every row below it is removed.
					for (int i = 1; i < allMessageList.size(); i++) {
						removeAllList.add(allMessageList.get(i));
					}
					allMessageList.removeAll(removeAllList);
					adapter.allList(allMessageList);
					break;
				}

			}

		};

		init();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the detail screen. Its chosen manager is forwarded with result 1 and
		// this activity finishes too. A null intent, as when the user backs out, leaves this
		// screen open.
		case 1:
			if (data != null) {
				String managerId = data.getStringExtra("selectManagerId");
				String managerName = data.getStringExtra("selectManagerName");
				Intent intent = new Intent();
				intent.putExtra("selectManagerId", managerId);
				intent.putExtra("selectManagerName", managerName);
				Log.d("selectmanager=query=", managerId + "----" + managerName);
				setResult(1, intent);
				finish();
			}
			break;
		}
	}

	// 获取手机IMSI
	public String getImsi() {
		// Reading the subscriber id needs the READ_PHONE_STATE permission, and the call may return
		// null when no SIM is present.
		TelephonyManager telephonyManager = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getSubscriberId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			String areaId = getAreaID();
			// The same area substitution is made for the name search.
			if ("8".equals(getLatnId())) {
				areaId = "801";
			}
			queryStation(areaId, excursionLocaton, "");
		}
		// A global flag: when it is set, resuming this screen finishes it and ends the whole
		// process.
		if (ApplicationGlobal.isFinishing) {
			this.finish();
			System.exit(0);
		}
	}

	@SuppressLint({ "ParserError", "ParserError" })
	private void init() {
		pullDownListView = (ListView) findViewById(R.id.pullDownListView);
		pullDownListView.setCacheColorHint(Color.TRANSPARENT);
		allMessageList = new ArrayList<AreaBean>();
		transientList = new ArrayList<AreaBean>();
		// The adapter receives the same list object that message handling edits; allList then
		// triggers the redraw.
		adapter = new PullDownAdapter(allMessageList);
		pullDownListView.setAdapter(adapter);
		fromPage = getIntent().getStringExtra("fromPage");
		edit_name = (EditText) findViewById(R.id.edit_name);
		iv = (Button) findViewById(R.id.iv);

		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String staffName = edit_name.getText().toString();
				searchName(staffName, pageNum);
			}
		});
	}

	/**
	 * 请求接口(JSONWade) 第一次请求地市信息
	 * 
	 * @param areaId
	 */

	public void queryStation(final String areaId,
			final int excursionLocation, final String mark) {
		// Whatever the handler receives next dismisses this dialog; the failure path posts message
		// 8 for that.
		ProgressDialogUtil.show(this, "正在请求数据，请稍后", true);
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<AreaBean> beanList = new ArrayList<AreaBean>();
					// A null areaId throws inside the try, and the catch posts message 8.
					String url = "JSONData?queryType=QueryOtherStation&areaId="
							+ areaId.trim();
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						// The root check reads isFirst, which only message 1 clears, so a later
						// single-child expansion does not set isRoot.
						if (array.length() == 1 && isFirst == true) {
							isRoot = true;
						}
						for (int i = 0; i < array.length(); i++) {
							StringBuffer sb = new StringBuffer();
							// Child id = parent id + position + ".", e.g. mark "1." and i = 2 give
							// "1.2."; the collapse logic depends on this prefix scheme.
							sb.append(mark);
							sb.append("" + i);
							sb.append(".");
							JSONObject obj = array.getJSONObject(i);
							AreaBean bean = new AreaBean();
							bean.setAreaID(obj.optString("AreaID"));
							bean.setAreaName(obj.optString("AreaName"));
							bean.setLevel(excursionLocation);
							// New rows start collapsed, so their first tap fetches their children.
							bean.setBitMap(1);
							bean.setRoot(isRoot);
							bean.setCommandId(sb.toString());
							beanList.add(bean);
						}
						bundle.putParcelableArrayList("list", beanList);
						msg.what = 1;
						msg.setData(bundle);
					} else {
						msg.what = 7;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(8);

				}

			}
		}.start();

	}

	/**
	 * 请求网格经理
	 */

	public void searchCustomMessage(final String areaId, final String latnID) {
		// Unlike the other requests, this one shows no progress dialog, and an exception posts no
		// message, so the handler is not called on failure.
		new Thread() {

			public void run() {
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<ManagerBean> beanList = new ArrayList<ManagerBean>();
					String url = "JSONData?queryType=QueryStation&areaId="
							+ areaId + "&latnID=" + latnID;
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ManagerBean bean = new ManagerBean();
							bean.setManagerID(obj.optString("managerID"));
							bean.setManagerName(obj.optString("managerName"));
							beanList.add(bean);
						}
						msg.what = 4;
						bundle.putParcelableArrayList("beanList", beanList);
						msg.setData(bundle);
					} else {

						msg.what = 7;
					}
					handler.sendMessage(msg);

				} catch (Exception e) {

				}
			};
		}.start();

	}

	/**
	 * Draws allMessageList as indented rows and turns row taps into expand requests, collapse
	 * messages or a jump to the detail screen.
	 */
	class PullDownAdapter extends BaseAdapter {

		private ArrayList<AreaBean> beanList;

		public PullDownAdapter(ArrayList<AreaBean> beanList) {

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

		/**
		 * Replaces the backing list and redraws; message handling passes allMessageList itself, so
		 * the reference normally stays the same.
		 */
		public void allList(ArrayList<AreaBean> list) {
			beanList = list;
			this.notifyDataSetChanged();
		}

		class ViewHodler {

			TextView textView;
			ImageView imageView;
			ImageView spinnerImageView;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh row view is inflated on every call, so each row's listeners capture the bean
			// at this position.
			final AreaBean bean = beanList.get(position);
			ViewHodler viewHolder;
			viewHolder = new ViewHodler();
			convertView = LayoutInflater.from(SendRecManagerActivity.this)
					.inflate(R.layout.contact_tree, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.spinnerImageView = (ImageView) convertView
					.findViewById(R.id.spinnerImageView);
			// Left padding grows with depth: level 2 gives 40 px of indent.
			viewHolder.imageView.setPadding(bean.getLevel() * 20,
					viewHolder.imageView.getPaddingTop(), 0,
					viewHolder.imageView.getPaddingBottom());
			viewHolder.textView.setText(bean.getAreaName());
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.layout1);

			if (1 == bean.getBitMap()) {
				viewHolder.imageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.radiobutton_1));
			} else {
				viewHolder.imageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.radiobutton));
			}

			viewHolder.spinnerImageView.setImageBitmap(BitmapFactory
					.decodeResource(getResources(),
							R.drawable.aa_button_stop_pressed));
			final int click = position;
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A collapsed row records where its children go and their depth, then requests
					// them with its own commandId as the prefix for their ids.
					if (1 == bean.getBitMap()) {
						insertLocation = click + 1;
						excursionLocaton = bean.getLevel() + 1;
						queryStation(bean.getAreaID(), excursionLocaton,
								bean.getCommandId());
					} else {
						// The row is marked collapsed before the removal message is posted, so its
						// next tap fetches again.
						bean.setBitMap(1);
						Message msg = new Message();
						msg.what = 6;
						Bundle bundle = new Bundle();
						// In a rooted tree the single-segment id is the root, so message 9 clears
						// everything but row 0.
						if (isRoot == true) {
							// Only one dot, at the end, marks a top-level id such as "0."; deeper
							// ids such as "0.1." contain more.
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
			// The detail screen opens with request code 1, and onActivityResult relays its
			// selection.
			viewHolder.spinnerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(SendRecManagerActivity.this,SendStationDetailActivity.class);
					it.putExtra("areaId", bean.getAreaID());
					it.putExtra("latnId", getLatnId());
					it.putExtra("fromPage", fromPage);
					startActivityForResult(it, 1);
				}
			});
			// Borders follow position: a lone row is fully framed, the first and last rows get
			// half frames and the rows between get square ones.
			if (beanList.size() == 1) {
				layout.setBackgroundResource(R.drawable.layout_border);
			} else if (position == 0) {
				layout.setBackgroundResource(R.drawable.layout_border_half);
			} else if (position == beanList.size() - 1) {
				layout.setBackgroundResource(R.drawable.layout_border_half2);
			} else {
				layout.setBackgroundResource(R.drawable.layout_border_square);
			}

			return convertView;
		}
	}

	/**
	 * A list adapter, despite its name, for the manager rows of the message 4 dialog. It decodes
	 * the image passed as theme once and reuses it for every row.
	 */
	class CustomDialog extends BaseAdapter {

		private Context context;
		private ArrayList<ManagerBean> messageList;
		private Bitmap bitmap;

		public CustomDialog(Context context, ArrayList<ManagerBean> beanList,
				int theme) {
			this.context = context;
			messageList = beanList;
			bitmap = BitmapFactory.decodeResource(this.context.getResources(),
					theme);
		}

		@Override
		public int getCount() {

			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder aHolder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customitem, null);
			aHolder.textView = (TextView) convertView
					.findViewById(R.id.list_priority_value);
			aHolder.imageView = (ImageView) convertView
					.findViewById(R.id.list_priority_img);
			aHolder.imageView.setImageBitmap(bitmap);
			aHolder.textView.setText(messageList.get(position).getManagerName());
			aHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			final int location = position;
			// Uses the same result path as the message 3 dialog: dismiss, return the manager with
			// result 1 and finish.
			aHolder.linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogToClose != null) {
						dialogToClose.dismiss();
					}
					selectManagerId = messageList.get(location).getManagerID();
					selectManagerName = messageList.get(location)
							.getManagerName();
					Intent intent = new Intent();
					intent.putExtra("selectManagerId", selectManagerId);
					intent.putExtra("selectManagerName", selectManagerName);
					Log.d("selectmanager=query=", selectManagerId + "----" + selectManagerName);
					setResult(1, intent);
					finish();
				}
			});
			return convertView;
		}

		class Holder {
			TextView textView;
			ImageView imageView;
			LinearLayout linearLayout;
		}
	}

	/**
	 * The item listener is null because each CustomDialog row handles its own click; the builder
	 * is also kept in the builder field.
	 */
	public AlertDialog.Builder createDialog(BaseAdapter adapter) {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.radiobutton_1);
		builder.setTitle("岗位信息");
		builder.setCancelable(true);
		builder.setAdapter(adapter, null);
		return builder;
	}

	private void searchName(final String staffName, final int pageNum) {
		ProgressDialogUtil.show(this, "正在查询，请稍后", false);
		new Thread() {
			public void run() {
				try {
					PackageManager pm = getPackageManager();
					// Rebuilt on each search; the handler reads only managerIds and managerNames.
					list = new ArrayList<Map<String, Object>>();
					String areaId = getAreaID();
					if ("8".equals(getLatnId())) {
						areaId = "801";
					}
					String url = "JSONData?queryType=QueryStationFromName&areaID="
							+ areaId
							+ "&latnID="
							+ getLatnId()
							+ "&sType=Android"
							+ "&sVersion="
							+ getVersionName(pm)
							+ "&pageNum="
							+ pageNum
							+ "&staffName=" + toStringJCE(staffName);
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					// Sized to the response. An empty array still reaches message 3, which shows a
					// dialog with no entries.
					managerIds = new String[array.length()];
					managerNames = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						item = new HashMap<String, Object>();
						item.put("managerID", obj.get("managerID"));
						item.put("managerName", obj.get("managerName"));
						list.add(item);
						// get() throws when managerID is missing, which aborts the whole search
						// and posts 8; a missing managerName becomes an empty string.
						managerIds[i] = obj.get("managerID").toString();
						managerNames[i] = obj.optString("managerName")
								.toString();
					}
					Message msg = new Message();
					// Carries no data: the handler reads managerIds and managerNames directly,
					// which this thread filled before sending.
					msg.what = 3;
					
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		}.start();
	}
}
