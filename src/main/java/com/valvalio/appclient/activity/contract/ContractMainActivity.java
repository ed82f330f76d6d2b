/*
 * Shows a contract dashboard with three tabs, one activity each, picked by three radio buttons,
 * plus a dialog for choosing the area the tabs report on. The area list is a tree loaded one level
 * at a time. queryStation fetches an area's children on a worker thread and posts them to the
 * handler, which splices them into allMessageList, the list the dialog's adapter shows. A row
 * click expands or collapses a branch through the shared fields insertLocation, excursionLocaton
 * and isRoot; the click sets them before the query and the handler reads them afterwards.
 * Confirming a pick stores it in shared preferences and restarts the activity.
 */
package com.valvalio.appclient.activity.contract;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeTabActivity;
import com.valvalio.appclient.aid.AreaBean;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说    明： 合同信息模块
 */
public class ContractMainActivity extends JSONWadeTabActivity implements CompoundButton.OnCheckedChangeListener{
	/* 第一次请求数据 */
	private boolean isFirst=true;
	
	/* 往LIST中插入的位置 */
	private int insertLocation=0;
	/* 偏移量 */
	private int excursionLocaton=0;
	/* 是否为第一级 */
	private boolean isRoot=false;
	
	/**
	 * Flattened tree shown in the picker, in display order; the adapter holds this same list, so
	 * each change is followed by adapter.allList to redraw.
	 */
	private ArrayList<AreaBean> allMessageList;
	/**
	 * Latest batch of children received by the handler, held until it is spliced into
	 * allMessageList.
	 */
	private ArrayList<AreaBean> transientList;

	private TabHost mHost;
    private Button editTextAreaShow;
    
    private PullDownAdapter adapter;
    private Handler handler;
    /* 选择的areaID,areaName */
    private String choseAreaId = "";
    private String choseAreaName = "";
    /**
     * Area the dashboard currently shows, read from storage in onResume; choseAreaId and
     * choseAreaName hold the radio pick until it is confirmed.
     */
    private String currentAreaId="";
	private String currentAreaName="";
    
    private Intent totalView;
	private Intent developView;
	private Intent servChangeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_contract_main);

		totalView = new Intent(this, OverallViewActivity.class);/* 总体视图 */
		// The extra is taken before onResume assigns currentAreaId; no tab reads it (they query
		// the stored area, where the picker stores its pick).
		totalView.putExtra("areaId", currentAreaId);
		developView = new Intent(this, ManagerDevelopViewActivity.class);/* 发展视图 */
		developView.putExtra("areaId", currentAreaId);
		servChangeView = new Intent(this, ManagerChangeViewActivity.class);/* 维护变化视图 */
		servChangeView.putExtra("areaId", currentAreaId);
		
		// init needs the three intents above, since each tab is built from one of them.
		init();
		initMenu(this,0);
		
		
		// Runs on the main thread and acts on the worker's results by what: 1 splices loaded
		// children, 6 collapses one branch, 9 collapses everything below the single root, 7
		// reports no children and 8 reports a failed request. Every message first dismisses the
		// progress dialog that queryStation showed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case 1:
					if (isFirst == true) {
						
					} else {
						// insertLocation - 1 is the row that was expanded; its icon flag becomes 0
						// so a later click collapses it. The first load has no parent row and
						// inserts at 0.
						allMessageList.get(insertLocation - 1).setBitMap(0);
					}
					isFirst = false;
					// 清空缓存
					if (transientList != null && !transientList.isEmpty())
						transientList.clear();
					
					transientList = msg.getData().getParcelableArrayList("list");
					// Children go right after their parent, e.g. expanding row 3 inserts them from
					// position 4 on. addAll copies the references, so clearing transientList on
					// the next load leaves these rows in place.
					allMessageList.addAll(insertLocation, transientList);
					adapter.allList(allMessageList);
					break;
				case 6:
					int size = msg.getData().getInt("size");
					String index = msg.getData().getString("index");
					ArrayList<AreaBean> removeList = new ArrayList<AreaBean>();
					for (int i = 0; i < allMessageList.size(); i++) {
						if(index.length()==1){
							if (index.equals(allMessageList.get(i).getCommandId().substring(0, 1)) && allMessageList.get(i).getCommandId().length() > size) {
								removeList.add(allMessageList.get(i));
							}	
						}else {
							// Removes every descendant of the collapsed row, that is rows whose id
							// is longer and starts with its id. Collapsing "0.1." (size 4) removes
							// "0.1.3." but keeps "0.12.", whose first four characters are "0.12".
							if (allMessageList.get(i).getCommandId().length() > size && index.equals(allMessageList.get(i).getCommandId().substring(0, size))) {
								removeList.add(allMessageList.get(i));
							}
						}
					}
					allMessageList.removeAll(removeList);
					adapter.allList(allMessageList);
					break;
				case 9:
					ArrayList<AreaBean> removeAllList = new ArrayList<AreaBean>();
					// Starts at 1 so only the first row, the single root, stays.
					for (int i = 1; i < allMessageList.size(); i++) {
						removeAllList.add(allMessageList.get(i));
					}
					allMessageList.removeAll(removeAllList);
					adapter.allList(allMessageList);
					break;
				case 7:
					ToastUtil.showShortToast(ContractMainActivity.this, "无下级区域!");
					break;
				case 8:
					ToastUtil.showShortToast(ContractMainActivity.this, "请求数据失败，请稍后重试");
					break;
				}
			}
		};
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio unchecks another, which also fires here; only the newly checked one
		// picks the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				mHost.setCurrentTabByTag("total_tab");
				break;
			case R.id.radio_button1:
				mHost.setCurrentTabByTag("develop_tab");
				break;
			case R.id.radio_button2:
				mHost.setCurrentTabByTag("change_tab");
				break;
			}
		}
	}
	
	
	private void init() {
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
		// The tags given below must match those in onCheckedChanged; the first tab added is shown
		// first.
		mHost = this.getTabHost();
		
		/*--------默认视图--------*/
		mHost.addTab(buildTabSpec("total_tab", R.string.contract_total, totalView));
		mHost.addTab(buildTabSpec("develop_tab", R.string.contract_develop,developView));
		mHost.addTab(buildTabSpec("change_tab", R.string.contract_change, servChangeView));
		
		editTextAreaShow = (Button) findViewById(R.id.editText_areaShow);

		allMessageList = new ArrayList<AreaBean>();
		transientList = new ArrayList<AreaBean>();
		// The adapter is given allMessageList itself, so it shows rows as the handler adds and
		// removes them.
		adapter = new PullDownAdapter(allMessageList);

	}
	
	/**
	 * Each tab's content is an activity launched from the given Intent, and its label comes from a
	 * string resource.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
	}
	
	
	/**
	 * 退出程序 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and asks for confirmation; confirming clears the caches, ends the
			// activities registered with ExitApplication and then kills the process.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cleanAllCache();
							ExitApplication.getInstance().exit(am);
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume so the label follows the stored area.
		currentAreaId=getAreaID();
		currentAreaName=getAreaName();
		editTextAreaShow.setText(currentAreaName);
		// isFirst turns false only when the handler receives a loaded list, so an empty or failed
		// first query is repeated on the next resume. The first query uses level 0 and an empty
		// mark, so top-level ids are "0.", "1." and so on.
		if (isFirst)
			queryStation("120000001", excursionLocaton, "");
		// When ApplicationGlobal.isFinishing is set, the activity finishes and the process exits.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * @param areaId
	 *            区域ID
	 * 
	 * @param excursionLocation
	 *            偏移值
	 * 
	 * @param mark
	 *            区域的逻辑ID(树级的ID)
	 */
	public void queryStation(final String areaId, final int excursionLocation, final String mark) {
		// Shown here and dismissed by the handler whichever message the worker sends.
		ProgressDialogUtil.show(this, "正在请求数据，请稍后", true);
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<AreaBean> list = new ArrayList<AreaBean>();
					String jsonUrl = "JSONData?queryType=QueryOtherStation&areaId=" + areaId.trim();
					String response = getBody(jsonUrl);
					// The response must be a JSON array of objects with AreaID and AreaName; any
					// network or parse exception ends in message 8.
					JSONArray array = new JSONArray(response);
					if (array.length() > 0) {
						// isRoot becomes true only when a load made before the first list arrives
						// returns exactly one area; it then stays true and is copied into every
						// bean loaded later.
						if (array.length() == 1) {
							if (isFirst == true) {
								isRoot = true;
							}
						}
						for (int i = 0; i < array.length(); i++) {
							// commandId is the parent's commandId plus the child's index and a dot.
							// For example, mark "0." and i = 12 give "0.12.", so ids of two
							// branches never share a prefix.
							StringBuffer sb = new StringBuffer();
							sb.append(mark);
							sb.append("" + i);
							sb.append(".");
							JSONObject obj = array.getJSONObject(i);
							AreaBean bean = new AreaBean();
							bean.setAreaID(obj.getString("AreaID"));
							bean.setAreaName(obj.getString("AreaName"));
							// Level is the depth used to indent the row; flag 1 marks a row not
							// yet expanded.
							bean.setLevel(excursionLocation);
							bean.setBitMap(1);
							bean.setRoot(isRoot);
							bean.setCommandId(sb.toString());
							list.add(bean);
						}
						bundle.putParcelableArrayList("list", list);
						msg.what = 1;
						msg.setData(bundle);
					} else {
						msg.what = 7;
					}
					// Sending from the worker hands the result to the main thread, where the list
					// and adapter may be touched.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		}.start();
	}

	public void selectAreaTmDialoge(View source) {
		// The list rows carry their own click listeners, so the dialog gets no item listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择区域").setIcon(null).setAdapter(adapter, null);
		setPositiveButton(builder);
		setNegativeButton(builder).create().show();
	}
	
	private void closeDialog(DialogInterface dialog,boolean isClose){
		try {
			// Writes isClose into the private mShowing field that the dialog's superclass
			// declares, found by reflection. The confirm path passes false when no area was
			// chosen, keeping the dialog open, and true otherwise; failures are only printed.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog,isClose);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder){
		return builder.setPositiveButton("确定", 
				
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A pick needs both an id and a name; otherwise a toast asks for one and the
				// dialog stays open.
				if (StringUtil.isNotEmpty(choseAreaId) && StringUtil.isNotEmpty(choseAreaName)) {
					editTextAreaShow.setText(choseAreaName);
					currentAreaId=choseAreaId;
					currentAreaName=choseAreaName;
					// The tabs query getAreaID(), the stored area: the pick is stored there.
					getSharedPreferences("WADE_MOBILE_STORAGE", 0).edit().putString("areaID", currentAreaId).putString("areaName", currentAreaName).commit();
					closeDialog(dialog,true);
					// A tab's screen loads once, and 总览 shown already is not switched to again: the
					// dashboard starts again, on 总览, for the picked area.
					startActivity(getIntent());
					finish();
				} else {
					ToastUtil.showShortToast(ContractMainActivity.this, "请选择区域！");
					closeDialog(dialog,false);
				}
			}
		});
	}
	
	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder){
		return builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling discards the pending selection so a later confirm cannot
						// reuse it, and closes the dialog that a confirm without a pick kept open.
						choseAreaId = "";
						choseAreaName = "";
						closeDialog(dialog,true);
					}
				});
	}

	/**
	 * Adapter for the picker rows; states maps each area id to whether its radio is checked, so
	 * the check survives redraws.
	 */
	class PullDownAdapter extends BaseAdapter {

		HashMap<String, Boolean> states = new HashMap<String, Boolean>();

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

		public void allList(ArrayList<AreaBean> list) {
			beanList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final AreaBean bean = beanList.get(position);
			// Each call inflates a fresh row and ignores convertView, so every row gets new
			// listeners bound to its own position and bean.
			ViewHodler viewHolder = new ViewHodler();
			View view = LayoutInflater.from(ContractMainActivity.this).inflate(R.layout.area_tm_select_tree, null);
			viewHolder.textView = (TextView) view.findViewById(R.id.text);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.icon);
			final RadioButton radio = (RadioButton) view.findViewById(R.id.radio_btn);
			viewHolder.rdBtn=radio;
			// Indents 20 pixels per level, e.g. a level-2 area starts 40 pixels in.
			viewHolder.imageView.setPadding(20 * bean.getLevel(), viewHolder.imageView.getPaddingTop(), 0, viewHolder.imageView.getPaddingBottom());
			viewHolder.textView.setText(bean.getAreaName());
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout1);
			// Flag 1 (not expanded) and 0 (expanded) select the two icons.
			if (1 == bean.getBitMap()) {
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.radiobutton_1));
			} else {
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.radiobutton));
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An unexpanded row loads its children into the place right below it, one
					// level deeper; an expanded row is marked unexpanded and its branch is removed
					// through the handler.
					if (1 == bean.getBitMap()) {
						insertLocation = position + 1;
						excursionLocaton = bean.getLevel() + 1;
						queryStation(bean.getAreaID(), excursionLocaton, bean.getCommandId());

					} else {
						bean.setBitMap(1);
						Message msg = new Message();
						msg.what = 6;
						Bundle bundle = new Bundle();
						if (isRoot){
							// A top-level id such as "0." has its only dot at the end; under a
							// single root, collapsing it sends 9, which clears all rows but the
							// first.
							if(bean.getCommandId().indexOf('.') == bean.getCommandId().length() - 1){
								msg.what = 9;
							}else{
								String index = bean.getCommandId();
								int size = bean.getCommandId().length();
								bundle.putString("index", index);
								bundle.putInt("size", size);
								msg.setData(bundle);
							}
						}else {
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
			
			viewHolder.rdBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the pending pick from this row's position, which the confirm button
					// later stores.
					choseAreaId = ((AreaBean) getItem(position)).getAreaID();
					choseAreaName = ((AreaBean) getItem(position)).getAreaName();
					// Only one radio is checked at a time. All known areas are reset, then the
					// clicked one stores its state.
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					states.put(bean.getAreaID(), radio.isChecked());
					notifyDataSetChanged();
				}
			});
			
			boolean res = false;
			// Areas never seen are treated as unchecked and recorded as false, so the reset
			// loop also covers them.
			if (states.get(bean.getAreaID()) == null
					|| states.get(bean.getAreaID()) == false) {
				res = false;
				states.put(bean.getAreaID(), false);
			} else
				res = true;
			viewHolder.rdBtn.setChecked(res);

			// Backgrounds differ for a lone row, the first row, the last row and the middle rows.
			if (beanList.size() == 1)
				layout.setBackgroundResource(R.drawable.lv);
			else if (position == 0)
				layout.setBackgroundResource(R.drawable.lvs);
			else if (position == beanList.size() - 1)
				layout.setBackgroundResource(R.drawable.lvx);
			else
				layout.setBackgroundResource(R.drawable.lvz);
			return view;
		}

		/**
		 * Holds the views of one row; it is built anew in each getView call and not kept on the
		 * view.
		 */
		class ViewHodler {
			TextView textView;
			ImageView imageView;
			RadioButton rdBtn;
		}
	}

}
