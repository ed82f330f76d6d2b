/*
 * Shows an expandable tree of areas loaded from the server, and lets the user pick a manager,
 * either under an area or by name search, to log in as, to hand back to a calling screen, or to
 * open in the visit log. Worker threads run each query through getBody, parse the JSON array and
 * post a numbered Message to the one Handler built in onCreate, which updates the UI on the main
 * thread. allMessageList holds the visible tree rows in display order, and PullDownAdapter renders
 * it. A row click sets insertLocation and excursionLocaton before querying, so the handler knows
 * where to splice in the children and at what depth. Each row's commandId records its path as
 * dotted indices, and collapsing uses that path to find the row's descendants.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.admin.HomeManagerActivity;
import com.valvalio.appclient.aid.AreaBean;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.ManagerBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherStationActivity extends JSONWadeActivity {
	private ListView pullDownListView;
	private PullDownAdapter adapter;
	/**
	 * Visible rows in display order, with every expanded node's descendants directly after it; the
	 * adapter draws this same list object.
	 */
	private ArrayList<AreaBean> allMessageList;
	/**
	 * Children returned by the most recent expansion query.
	 */
	private ArrayList<AreaBean> transientList;
	/**
	 * True until the first query result is handled; it gates the initial load in onResume, root
	 * detection in queryStation and the row update in message 1.
	 */
	private boolean isFirst = true;
	/**
	 * Index where the next query result is spliced in: 0 for the initial load, otherwise the
	 * clicked position plus 1.
	 */
	private int insertLocation = 0; // 下标位置
	/**
	 * Depth given to the next fetched rows; each row's depth times 20 becomes its left indent.
	 */
	private int excursionLocaton = 0; // 层数
	/**
	 * Set when the first response holds exactly one area; collapsing a top-level row then removes
	 * every row after the first.
	 */
	private boolean isRoot = false;// 判断是否是根节点
	private Handler handler;
	private Map<String, Object> item;
	private List<Map<String, Object>> list;
	/**
	 * Filled by searchName in parallel with managerIds, so the same index in both arrays names the
	 * same manager.
	 */
	private String[] managerNames;
	private String[] managerIds;
	private String selectManagerId;// 选中经理id
	private TextView title;
	/**
	 * The value "saleFlowSave" makes a chosen person be returned to the caller instead of logged
	 * in as.
	 */
	private String fromPage;// 标记从哪个界面跳转过来的
	private AlertDialog dialogToClose;
	private AlertDialog.Builder builder;

	private String selectManagerName;// 选中员工
	
	private Button iv;
	/**
	 * Page number sent with each name search.
	 */
	private int pageNum = 1;
	private EditText edit_name;
	
	/**
	 * Read from the "isLog" extra; when true, a chosen manager opens WorkLogMainActivity instead
	 * of logging in.
	 */
	private Boolean isLog = false;// 判断是否从走访跳过来的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.otherstationactivity);
		// Created on the main thread, so handleMessage runs there. Codes: 1 inserts children, 3
		// shows name-search results, 4 shows the manager dialog, 6 collapses a subtree, 7 means no
		// results, 8 means failure, 9 collapses under the root, 16 means the identity is ready.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The progress dialog is dismissed for every code, because the background tasks
				// report back through this handler.
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case 1:
					/*
					 * First debut load root directory node. Then the expansion
					 * of each point, all the child nodes of his brother node
					 * inserted into his behind.
					 */
					if (!isFirst)// 非第一次请求数据
					{
						// insertLocation - 1 is the row that was clicked. Setting it to 0 marks it
						// expanded, so its next click collapses it. On the first load
						// insertLocation is 0, which would give index -1.
						allMessageList.get(insertLocation - 1).setBitMap(0);// 改变点击节点的状态为不点击状态
					}
					isFirst = false;
					if (transientList != null && !transientList.isEmpty()) {
						// addAll below copies the elements into allMessageList, so clearing the
						// previous list removes no visible rows.
						transientList.clear();
					}
					transientList = msg.getData().getParcelableArrayList("list");/* 一次展开的兄弟姊妹 */
					// Example: clicking row 2 sets insertLocation to 3, so the children take
					// indices 3 onward and the rows that were at index 3 and later move down
					// behind them.
					allMessageList.addAll(insertLocation, transientList);
					adapter.allList(allMessageList);
					break;
				case 3:
					// Lists managerNames; the chosen index "which" also picks the id from
					// managerIds.
					dialogToClose = new AlertDialog.Builder(OtherStationActivity.this).setTitle("请选择").setItems(managerNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialogToClose != null) {
								dialogToClose.dismiss();
							}
							selectManagerId = managerIds[which];
							selectManagerName = managerNames[which];
							if(isLog){// 走访
								Intent intent = new Intent(OtherStationActivity.this, WorkLogMainActivity.class);
								intent.putExtra("selectManagerId", selectManagerId);
								intent.putExtra("selectManagerName", selectManagerName);
								startActivity(intent);
								finish();
							}else if ("saleFlowSave".equals(fromPage)) {// 选处理人员：不以其身份登录，直接返回
								// Skips the login and goes straight to message 16, which returns
								// the selection to the caller.
								handler.sendEmptyMessage(16);
							}else{//其他直接查询
								searchPerson(managerIds[which]);
							}
						}
					}).show();

					break;
				// 填充岗位列表信息
				case 4:
					ArrayList<ManagerBean> list = msg.getData().getParcelableArrayList("beanList");
					CustomDialog dialgo = new CustomDialog(OtherStationActivity.this, list, R.drawable.radiobutton);
					cleanAllCache();// 清除所有的缓存
					// The dialog is kept in dialogToClose so that a row click in CustomDialog can
					// dismiss it.
					dialogToClose = createDialog(dialgo).show();

					break;
				// index is the collapsed node's commandId and size is its length. Example:
				// collapsing "0.1." (size 4) removes "0.1.0." and "0.1.0.2.", which are longer and
				// start with "0.1.". It keeps "0.1." itself (not longer) and "0.10." (its first
				// four characters are "0.10").
				case 6:
					int size = msg.getData().getInt("size");
					String index = msg.getData().getString("index");
					ArrayList<AreaBean> removeList = new ArrayList<AreaBean>();
					for (int i = 0; i < allMessageList.size(); i++) {
						// 移除被折叠节点下的所有子节点
						if (index.length() == 1) {
							// For a one-character index, only the first character of each
							// commandId is compared.
							if (index.equals(allMessageList.get(i).getCommandId().substring(0, 1)) && allMessageList.get(i).getCommandId().length() > size) {
								removeList.add(allMessageList.get(i));
							}
						} else if (allMessageList.get(i).getCommandId().length() > size && index.equals(allMessageList.get(i).getCommandId().substring(0, size))) {
							removeList.add(allMessageList.get(i));
						}
					}
					// Matches are collected first and removed afterwards, because removing while
					// walking by index would skip the element after each removal.
					allMessageList.removeAll(removeList);
					adapter.allList(allMessageList);

					break;
				case 7:
					ToastUtil.showShortToast(OtherStationActivity.this, "无下级经理可以切换!");
					break;
				case 8:
					ToastUtil.showShortToast(OtherStationActivity.this, "请求数据失败，请稍后重试");
					break;
				// With a single root every other row is its descendant, so everything except index
				// 0 is dropped.
				case 9:
					// 根节点折叠
					ArrayList<AreaBean> removeAllList = new ArrayList<AreaBean>();
					for (int i = 1; i < allMessageList.size(); i++) {
						removeAllList.add(allMessageList.get(i));
					}
					allMessageList.removeAll(removeAllList); // 清除
					adapter.allList(allMessageList);
					break;
				// Reached after searchPerson has stored the new identity, or directly from the
				// name dialog when fromPage is "saleFlowSave".
				case 16: // 登录成功
					Log.d("e", getAreaTypeID());
					if ("saleFlowSave".equals(fromPage)) {//流程保存跳转过来的
						Intent intent = new Intent(OtherStationActivity.this, SaleFlowSaveActivity.class);
						intent.putExtra("selectManagerId", selectManagerId);
						intent.putExtra("selectManagerName", selectManagerName);
						Log.d("selectmanager=query=", selectManagerId+"----"+selectManagerName);
						// Result code 1 carries the chosen id and name back to the activity that
						// started this one.
						setResult(1, intent);
						finish();
					}else{
						// The "27" check comes before isLoginManager, so it wins when both hold.
						if ("27".equals(getAreaTypeID())) {//营业员登入
							Intent intent = new Intent(OtherStationActivity.this, M_MainMenuActivity.class);
							startActivity(intent);
							finish();
							break;
						} else if (isLoginManager()) { // 判断是否是格变经理
							Intent mIntent = new Intent(OtherStationActivity.this, HomeManagerActivity.class);
							startActivity(mIntent);
							finish();
							break;
						}
						// Fallback when neither special case applies.
						Intent intent = new Intent(OtherStationActivity.this, BranchMainActivity.class);
						startActivity(intent);
						finish();
					}
					break;

				}
			}
		};
		init();
	}

	/**
	 * 明细界面(OtherStationDetailActivity)选中的处理人员，原样返回给调用者(SaleFlowSaveActivity)。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used to open OtherStationDetailActivity. When the detail
		// screen returns no data, this screen stays open.
		if (requestCode == 1 && data != null) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * 获取手机的IMSI
	 * 
	 * @return
	 */
	public String getImsi() {
		// The subscriber id is sent as the imsi login parameter in searchPerson.
		TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSubscriberId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The root is loaded only while no result has been handled yet, so coming back from
		// another screen does not add the root rows a second time. A failed first load is retried
		// on the next resume.
		if (isFirst) {
			String areaId = getAreaID();
			// Latn "8" always queries area "801", the same rule searchName uses.
			if ("8".equals(getLatnId())) {// 8地市使用801
				areaId = "801";
			}
			queryStation(areaId, excursionLocaton, "");
		}
		
		//判断是否关闭程序
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		}
	}

	private void init() {
		pullDownListView = (ListView) findViewById(R.id.pullDownListView);
		pullDownListView.setCacheColorHint(Color.TRANSPARENT);
		allMessageList = new ArrayList<AreaBean>();
		transientList = new ArrayList<AreaBean>();
		// The adapter holds the same list object, so in-place changes show once
		// notifyDataSetChanged runs.
		adapter = new PullDownAdapter(allMessageList);
		pullDownListView.setAdapter(adapter);
		Intent intent = getIntent();
		fromPage = intent.getStringExtra("fromPage");
		isLog = getIntent().getBooleanExtra("isLog", false);
		title = (TextView) findViewById(R.id.title);
		if(isLog){
			title.setText("走访情况"); 
		}
		edit_name = (EditText) findViewById(R.id.edit_name);
		iv = (Button) findViewById(R.id.iv);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String staffName = edit_name.getText().toString();// 名称
				// Searches with whatever text is present, including an empty string.
				searchName(staffName, pageNum);
			}
		});
	}

	/**
	 * @请求下级岗位列表，结果插入到点击节点之后
	 */
	public void queryStation(final String areaId, final int excursionLocation, final String mark) {
		// Dismissed by the handler when the worker's message arrives.
		ProgressDialogUtil.show(OtherStationActivity.this, "正在请求数据，请稍后", true);
		new Thread() {
			//根据ID进入下级渠道（点击展开）
			public void run() {
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<AreaBean> list = new ArrayList<AreaBean>();
					String jsonUrl = "JSONData?queryType=QueryOtherStation&areaId=" + areaId.trim();
					String body = getBody(jsonUrl);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						// isRoot can only become true on the initial load. Note that isFirst is
						// read here on the worker thread.
						if (array.length() == 1 && isFirst) {
							isRoot = true;
						}
						for (int i = 0; i < array.length(); i++) {
							// Each child's commandId is the parent's mark plus its own index and a
							// dot. Example: with mark "0.", the children become "0.0.", "0.1.",
							// "0.2.".
							StringBuffer sb = new StringBuffer();
							sb.append(mark);
							sb.append(i + "");
							sb.append(".");
							JSONObject obj = array.getJSONObject(i);
							AreaBean bean = new AreaBean();
							bean.setAreaID(obj.optString("AreaID"));
							bean.setAreaName(obj.optString("AreaName"));
							bean.setLevel(excursionLocation);
							// 1 marks a row as collapsed, so clicking it expands it.
							bean.setBitMap(1);
							bean.setRoot(isRoot);
							bean.setCommandId(sb.toString());
							list.add(bean);
						}
						bundle.putParcelableArrayList("list", list);
						msg.what = 1;
						msg.setData(bundle);
					} else {
						// An empty response shows a toast, and the clicked row keeps its collapsed
						// state.
						msg.what = 7;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A network or JSON error reports code 8.
					handler.sendEmptyMessage(8);
				}
			};
		}.start();
	}

	/** 查询区域下的经理 */
	public void searchCustomMessage(final String areaId, final String latnID) {
		// No progress dialog is shown here, and on an exception no message is sent.
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<ManagerBean> beanList = new ArrayList<ManagerBean>();
					String jsonUrl = "JSONData?queryType=QueryStation&areaId=" + areaId + "&latnID=" + latnID;
					String body = getBody(jsonUrl);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ManagerBean bean = new ManagerBean();
							bean.setManagerID(obj.optString("managerID"));
							bean.setManagerName(obj.optString("managerName"));
							beanList.add(bean);
						}
						// Code 4 shows these managers through CustomDialog.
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
	 * @创建岗位信息对话框
	 */
	public AlertDialog.Builder createDialog(BaseAdapter adapter) {
		// The builder is stored in a field. The listener is null because CustomDialog.getView
		// attaches its own click handler to each row.
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.radiobutton_1);
		builder.setTitle("岗位信息");
		builder.setCancelable(true);
		builder.setAdapter(adapter, null);
		return builder;
	}

	/**
	 * 查询人员并以其身份登录
	 */
	public void searchPerson(final String tManagerTypeID) {
		// Read on the UI thread before the worker starts.
		final String imsi = getImsi();
		ProgressDialogUtil.show(OtherStationActivity.this, "获取人员信息，请稍后", false);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONArray paramArray = new JSONArray();
					PackageManager pm = OtherStationActivity.this.getPackageManager();
					// With an empty id the parameter array is sent empty.
					if (StringUtil.isNotEmpty(tManagerTypeID)) {
						JSONObject param = new JSONObject();
						param.put("paramName", "managerID");
						param.put("paramValue", tManagerTypeID);
						paramArray.put(param);

						param = new JSONObject();
						param.put("paramName", "sType");
						param.put("paramValue", "Android");
						paramArray.put(param);

						param = new JSONObject();
						param.put("paramName", "sVersion");
						param.put("paramValue", getVersionName(pm));
						paramArray.put(param);

						param = new JSONObject();
						param.put("paramName", "imsi");
						param.put("paramValue", imsi);
						paramArray.put(param);

						param = new JSONObject();
						param.put("paramName", "tType");
						param.put("paramValue", "android");
						paramArray.put(param);
					}
					String body = getBody("JSONLogin", paramArray);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						// Only a response with exactly one record is stored and reported; other
						// sizes send no message.
						if (array.length() == 1) {
							JSONObject obj = array.getJSONObject(0);
							String staffCode = obj.optString("staffCode");// 员工编号
							// getString throws when the key is missing, which ends in the catch
							// block before anything is stored.
							String managerTypeID = obj.getString("managerTypeID");// 经理类型编号
							String pwd = obj.optString("passWord");// 密码
							// These values replace the stored login fields, so later screens act
							// as the selected manager.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("staffCode", staffCode); // 员工编号
							editor.putString("pwd", pwd);
							editor.putString("managerID", obj.optString("managerID")); // 经理编号
							editor.putString("managerTypeID", managerTypeID); // 经理类型编号
							editor.putString("SID", obj.optString("SID"));
							editor.putString("areaTypeId", obj.optString("areaTypeId")); // 区域类型编号
							editor.putString("ifContract", obj.optString("ifContract")); // 是否有合同
							editor.putString("staffID", obj.optString("staffID")); // 员工编号
							editor.putString("areaID", obj.optString("areaID")); // 区域编号
							editor.putString("staffName", obj.optString("staffName")); // 员工名字
							editor.putString("fullAreaName", obj.optString("fullAreaName")); // 员工地区全名
							editor.putString("ifComputer", obj.optString("ifComputer")); // 是否使用电脑
							editor.putString("managerTypeName", obj.optString("managerTypeName")); // 经理类型名称
							editor.putString("areaName", obj.optString("areaName")); // 地区名称
							editor.putString("latnId", obj.optString("latnId")); // 本地网编号
							editor.putString("sumAreaId", obj.optString("sumAreaId")); // 省区编号
							editor.putString("relaMobile", obj.optString("relaMobile")); // 关联号码
							// 存在则保存，否则置空
							if (obj.has("salesManagerType")) {
								editor.putString("salesManagerType", obj.optString("salesManagerType"));
							} else {
								editor.putString("salesManagerType", "");
							}
							// Example: areaName "A", managerTypeName "B" and managerID "7" give
							// "A_B(7)".
							String managerTypeName0 = new StringBuilder(obj.optString("areaName")).append("_").append(obj.optString("managerTypeName")).append("(").append(obj.optString("managerID")).append(")").toString();
							editor.putString("managerTypeName0", managerTypeName0);
							// commit writes synchronously, so the values are stored before message
							// 16 is sent.
							editor.commit();

							Message msg = new Message();
							msg.what = 16;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 按员工名称查询经理
	 */
	private void searchName(final String staffName, final int pageNum) {
		ProgressDialogUtil.show(OtherStationActivity.this, "正在查询，请稍后", false);
		new Thread() {
			@Override
			public void run() {
				try {
					PackageManager pm = OtherStationActivity.this.getPackageManager();
					// The list, the item map and both arrays are rebuilt on every search. An empty
					// response gives empty arrays and an empty dialog.
					list = new ArrayList<Map<String, Object>>();
					String areaId = getAreaID();
					if ("8".equals(getLatnId())) {// 8地市使用801
						areaId = "801";
					}
					String jsonUrl = "JSONData?queryType=QueryStationFromName&areaID=" + areaId + "&latnID=" + getLatnId() + "&sType=Android&sVersion=" + getVersionName(pm) + "&pageNum=" + pageNum + "&staffName=" + toStringJCE(staffName);
					String body = getBody(jsonUrl);
					JSONArray array = new JSONArray(body);
					managerIds = new String[array.length()];
					managerNames = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						item = new HashMap<String, Object>();
						item.put("managerID", obj.get("managerID"));
						item.put("managerName", obj.get("managerName"));
						list.add(item);
						// get throws when managerID is missing, which leads to code 8.
						managerIds[i] = obj.get("managerID").toString();
						managerNames[i] = obj.optString("managerName");
					}
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		}.start();
	}

	/**
	 * Adapter for the manager dialog built by message 4. The drawable passed as theme is decoded
	 * once and shown on every row.
	 */
	class CustomDialog extends BaseAdapter {

		private Context context;
		private ArrayList<ManagerBean> messageList;
		private Bitmap bitmap;

		public CustomDialog(Context context, ArrayList<ManagerBean> messageList, int theme) {
			this.context = context;
			this.messageList = messageList;
			this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), theme);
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

		class Holder {
			TextView textView;
			ImageView imageView;
			LinearLayout linearLayout;
		}

		@Override
		public View getView(final int location, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.customitem, null);
			holder.textView = (TextView) view.findViewById(R.id.list_priority_value);
			holder.imageView = (ImageView) view.findViewById(R.id.list_priority_img);
			holder.imageView.setImageBitmap(this.bitmap);
			holder.textView.setText(messageList.get(location).getManagerName());
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
			holder.linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// dialogToClose holds the dialog created for message 4.
					if (dialogToClose != null) {
						dialogToClose.dismiss();
					}
					selectManagerId = messageList.get(location).getManagerID();
					selectManagerName = messageList.get(location).getManagerName();
					if(isLog){// 走访
						Intent intent = new Intent(OtherStationActivity.this, WorkLogMainActivity.class);
						intent.putExtra("selectManagerId", selectManagerId);
						intent.putExtra("selectManagerName", selectManagerName);
						startActivity(intent);
						finish();
					}else{//其他直接查询
						// Unlike the name-search dialog, this dialog has no "saleFlowSave" branch.
						searchPerson(messageList.get(location).getManagerID());
					}
				}
			});
			return view;
		}
	}

	/**
	 * @联系树自定义适配器
	 */
	class PullDownAdapter extends BaseAdapter {

		/**
		 * After allList this is the same object as allMessageList.
		 */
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
		 * Takes the caller's list and redraws all rows.
		 */
		public void allList(ArrayList<AreaBean> list) {
			this.beanList = list;
			this.notifyDataSetChanged();
		}

		class ViewHodler {
			TextView textView;
			ImageView imageView;
			ImageView spinnerImageView;
		}

		// 图片改变 指示展开或折叠
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Declared final so the click listeners act on this row's bean.
			final AreaBean bean = beanList.get(position);
			ViewHodler viewHolder = new ViewHodler();
			View view = LayoutInflater.from(OtherStationActivity.this).inflate(R.layout.contact_tree, null);
			viewHolder.textView = (TextView) view.findViewById(R.id.text);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.icon);
			viewHolder.spinnerImageView = (ImageView) view.findViewById(R.id.spinnerImageView);
			// Example: a row at level 2 gets a 40-pixel left padding.
			viewHolder.imageView.setPadding(bean.getLevel() * 20, viewHolder.imageView.getPaddingTop(), 0, viewHolder.imageView.getPaddingBottom());
			viewHolder.textView.setText(bean.getAreaName());
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout1);

			// radiobutton_1 marks a collapsed row; radiobutton marks an expanded one.
			if (1 == bean.getBitMap()) {// 展开
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radiobutton_1));
			} else {
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radiobutton));
			}

			// 查询细节的属性
			viewHolder.spinnerImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.aa_button_stop_pressed));

			final int click = position;
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (1 == bean.getBitMap()) {// 展开到下级内容
						// 触发展开事件
						insertLocation = click + 1;
						excursionLocaton = bean.getLevel() + 1;
						queryStation(bean.getAreaID(), excursionLocaton, bean.getCommandId());
					} else {
						// The row is reset to collapsed right away; the handler's
						// notifyDataSetChanged redraws its icon.
						bean.setBitMap(1);// 改变当前触发节点状态，为点击模式
						Message msg = new Message();
						msg.what = 6;
						Bundle bundle = new Bundle();
						if (isRoot) {
							// A commandId whose first dot is its last character is top level, for
							// example "0.". Under a single root it uses code 9.
							if (bean.getCommandId().indexOf('.') == bean.getCommandId().length() - 1) {
								msg.what = 9;
							} else {
								String index = bean.getCommandId();
								int size = bean.getCommandId().length();
								bundle.putString("index", index);
								bundle.putInt("size", size);
								msg.setData(bundle);
							}
						} else {// 无根节点
							// Without a single root, top-level rows collapse through prefix
							// matching too.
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
			viewHolder.spinnerImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen with request code 1, which onActivityResult passes
					// through to this screen's caller.
					Intent it = new Intent(OtherStationActivity.this, OtherStationDetailActivity.class);
					it.putExtra("areaId", bean.getAreaID());
					it.putExtra("latnId", getLatnId());
					it.putExtra("fromPage", fromPage);
					if(isLog){
						it.putExtra("isLog", true);
					}
					// 选处理人员时，明细界面选中的人员经 onActivityResult 返回
					startActivityForResult(it, 1);
				}

			});
			// 根据长度设置布局个性化
			if (beanList.size() == 1) {// 只有1个条目
				layout.setBackgroundResource(R.drawable.layout_border);
			} else if (position == 0) {// 第一个条目
				layout.setBackgroundResource(R.drawable.layout_border_half);
			} else if (position == beanList.size() - 1) {// 最后一个条目
				layout.setBackgroundResource(R.drawable.layout_border_half2);
			} else {
				layout.setBackgroundResource(R.drawable.layout_border_square);
			}
			return view;
		}
	}

}
