/*
 * Shows one customer's archive record and lets the user edit the name, address and contact, call
 * or text the contact, start a visit record, and open per-topic detail screens. onCreate binds the
 * views, builds mHandler, wires the listeners and then starts one load through getData. getData
 * runs a request on a background thread, rebuilds list_custInfo from the JSON reply and posts a
 * message code; the handler renders that list on the main thread and sets QType. The list click
 * listener reads QType to choose the next request or screen. list_custInfo, custName, linkMan,
 * dates and serviceNbr are written by worker threads and read later by UI code.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods such as getBody, getLatnId, getManagerId, toStringJCE, showLoadProgressDialog, initMenu
 * and the progressDialog field are used here but not declared in this class, so they come from the
 * superclass chain.
 */
public class CustMenuActivity extends JSONWadeActivity implements
		MenuItem.OnMenuItemClickListener {

	private TextView bt_basicInfo;

	private TextView bt_QServNum;

	private TextView bt_QWareNum;

	private TextView bt_QCustFee;

	private TextView bt_QCustOwe;

	private TextView bt_QCust_touch;

	private TextView tv_visit;

	private TextView cust_Id_show;

	private TextView cust_name_show;

	private TextView cust_grade_show;

	private TextView cust_address_show;

	private TextView cust_contact_show;

	private TextView cust_listcust_show;

	private TextView cust_iftradecust_show;

	private RelativeLayout imageView_search;

	private RelativeLayout imageView_home;

	private RelativeLayout imageView_show;

	private RelativeLayout imageView_more;

	/**
	 * Holds the most recently parsed reply. Both worker threads and the edit dialogs overwrite it.
	 */
	private JSONArray array;

	private JSONObject obj;

	/**
	 * Scratch row map that the loader thread rebuilds for each JSON element before adding it to
	 * list_custInfo.
	 */
	private Map<String, Object> item;

	/**
	 * Rows for the current list or the basic-info panel. getData swaps in a new list on the worker
	 * thread before posting. The handler and the click listener then read it by position, so row
	 * order must match what is on screen.
	 */
	private List<Map<String, Object>> list_custInfo;

	private ListView lv;

	private CommonListAdapter2 adapter2;

	private CommonListAdapter3 adapter3;

	private CommonListAdapter4 adapter4;

	/**
	 * Set by the handler after each reply and read by the list click listener. An empty value
	 * makes row clicks do nothing.
	 */
	private String QType;

	/**
	 * Page number used by the handler to choose between building a new adapter (page 1) and
	 * updating the existing one. It starts at 1 and is not reassigned in this class.
	 */
	private int pageNum = 1;

	private ImageView iv_linear2;

	private ImageView iv_linear3;

	private ImageView iv_linear4;

	private ImageView iv_linear5;

	private ImageView iv_linear6;

	private ImageView iv_set_l;

	private ImageView iv_set_r;

	private ImageView iv_set_z_c;

	private LinearLayout iv_set_z;

	private ImageView iv_show_r;

	private ImageView iv_show_l;

	private ImageView iv_show_z_c;

	private LinearLayout iv_show_z;

	private ImageView iv_home_r;

	private ImageView iv_home_l;

	private ImageView iv_home_z_c;

	private LinearLayout iv_home_z;

	private ImageView iv_search_r;

	private ImageView iv_search_l;

	private ImageView iv_search_z_c;

	private LinearLayout iv_search_z;

	private ImageView iv_tel;

	private ImageView iv_visit;
	
	/**
	 * Customer key sent with every request and passed on to every screen this activity opens.
	 */
	private String custId;

	private String latnId;

	/**
	 * Product spec key for the QCustSM request. It is taken from a clicked QCustS row or, on the
	 * servToCust path, from the intent.
	 */
	private String prodSpecId;

	/**
	 * Package category key for the QCustWM request, taken from paramValue4 of a clicked QCustW
	 * row.
	 */
	private String dfltPoSpecCateId;

	private int imgwhich = 0;

	private String paramValue;
	
	private RelativeLayout RelativeLayout_cust_info;

	/**
	 * When this equals "servToCust", the first load shows product detail and hides the customer
	 * info panel instead of loading basic info.
	 */
	private String judge;
	
	private String custName;
	
	/**
	 * Raw "name-number" contact string. It is set from the QCustI reply and replaced after a
	 * successful contact edit. The visit buttons split it on '-'.
	 */
	private String linkMan;
	
	/**
	 * Forwarded as the "judge" extra when the visit text button opens VisitInfoActivity.
	 */
	private String backTo;
	
	/**
	 * Billing-cycle ids from the QCustO reply, one per row in row order, so dates[position]
	 * matches the clicked row.
	 */
	private String[] dates;

	private String servId;
	
	private RelativeLayout relative1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Android requires requestWindowFeature to run before setContentView, so these two calls
		// must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.custmenu);
		// Binds every view field. Each listener set below dereferences these views, so this must
		// run before any of them is wired.
		inti();
		initMenu(this, 2);
		// Starts the service-number lookup early so serviceNbr may already be replaced by the time
		// the user taps call. Until then the default is used.
		getServiceNbr();
		((TextView) findViewById(R.id.tv)).setText("客户视图");
		custId = getIntent().getStringExtra("custId");

		latnId = getLatnId();

		judge = getIntent().getStringExtra("judge");

		// Falls back to -1 when the intent carries no "imgwhich" extra.
		imgwhich = getIntent().getIntExtra("imgwhich", -1);

		paramValue = getIntent().getStringExtra("paramValue");

		backTo = getIntent().getStringExtra("backTo");
		
		servId = getIntent().getStringExtra("servId");

		/** 获取客户信息回复 **/
		mHandler = new Handler() {
			// Runs on the main thread, because the no-argument Handler binds to the looper of the
			// thread that creates it here in onCreate. Worker threads therefore post a code rather
			// than touching views. Codes: 1 basic info, 2 to 6 the five topic lists, 7 product
			// detail, 8 package detail, 9 no data or failure.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading dialog is dismissed for every code, including 9 and unmatched codes.
				progressDialog.cancel();
				Map<String, Object> item;
				lv.getLayoutParams();
				switch (msg.what) {
				/** 客户基本信息 **/
				case 1:

					// Only the first row fills the panel. An empty list leaves the previous texts
					// in place.
					if (list_custInfo.size() > 0) {
						item = list_custInfo.get(0);
						cust_Id_show.setText(item.get("custId").toString());
						cust_name_show.setText(item.get("custName").toString());
						cust_grade_show
								.setText(item.get("custType").toString());
						cust_address_show.setText(item.get("custAddr")
								.toString());
						cust_contact_show.setText(item.get("linkMan")
								.toString());
						cust_listcust_show.setText(item.get(
								"custBusinessTypeName").toString());
						cust_iftradecust_show.setText(item.get(
								"keyEnterpriseName").toString());
						// The visit controls become visible only when the reply's managerId equals
						// the current user's manager id.
						if(getManagerId().equals(item.get("managerId").toString())){
							tv_visit.setVisibility(View.VISIBLE);
							iv_visit.setVisibility(View.VISIBLE);
						}
					}
					break;
				/** 客户拥有产品信息回复 **/
				case 2:
					lv.setVisibility(View.VISIBLE);
					// A later page reuses the adapter built by an earlier page-1 reply and only
					// updates its page. Page 1 builds a new adapter and scrolls back to the top.
					if (pageNum != 1) {
						adapter2.setPageNum(pageNum);
						adapter2.notifyDataSetChanged();
					} else {
						adapter2 = new CommonListAdapter2(CustMenuActivity.this,
								list_custInfo, pageNum);
						lv.setAdapter(adapter2);
						lv.setSelection(0);
					}
					// Re-measures after each render so the list grows to fit all rows.
					setLvHeight(adapter2);
					// Marks product rows as clickable. A click then loads product detail using the
					// row's paramValue3 key.
					QType = "QCustSM";
					break;
				/** 客户使用套餐信息回复 **/
				case 3:
					lv.setVisibility(View.VISIBLE);
					if (pageNum != 1) {
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					} else {
						adapter3 = new CommonListAdapter3(
								CustMenuActivity.this, list_custInfo, pageNum);
						lv.setAdapter(adapter3);
						lv.setSelection(0);
					}
					setLvHeight(adapter3);
					// Package rows are clickable and lead to a QCustWM load keyed by paramValue4.
					QType = "QCustWM";
					break;
				/** 客户电信消费信息回复 **/
				case 4:
					lv.setVisibility(View.VISIBLE);
					if (pageNum != 1) {
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					} else {
						adapter3 = new CommonListAdapter3(
								CustMenuActivity.this, list_custInfo, pageNum);
						lv.setAdapter(adapter3);
						lv.setSelection(0);
					}
					setLvHeight(adapter3);
					// Fee rows and, below, contact-history rows and package-detail rows clear
					// QType, so clicking them does nothing.
					QType = "";
					break;
				/** 客户欠费信息回复 **/
				case 5:
					lv.setVisibility(View.VISIBLE);
					if (pageNum != 1) {
						adapter3.setPageNum(pageNum);
						adapter3.notifyDataSetChanged();
					} else {
						adapter3 = new CommonListAdapter3(
								CustMenuActivity.this, list_custInfo, pageNum);
						lv.setAdapter(adapter3);
						lv.setSelection(0);
					}
					setLvHeight(adapter3);
					// Arrears rows open the per-cycle arrears screen using the parallel dates
					// array.
					QType = "QCustOweInventory";
					break;
				/** 客户接触信息回复 **/
				case 6:
					lv.setVisibility(View.VISIBLE);
					if (pageNum != 1) {
						adapter4.setPageNum(pageNum);
						adapter4.notifyDataSetChanged();
					} else {
						adapter4 = new CommonListAdapter4(
								CustMenuActivity.this, list_custInfo, pageNum);
						lv.setAdapter(adapter4);
						lv.setSelection(0);
					}
					setLvHeight(adapter4);
					QType = "";
					break;
				/** 客户产品明细查询回复 **/
				case 7:
					// Unlike cases 2 to 6, detail replies always build a new adapter, whatever
					// pageNum is.
					adapter3 = new CommonListAdapter3(CustMenuActivity.this,
							list_custInfo, pageNum);
					lv.setAdapter(adapter3);
					lv.setVisibility(View.VISIBLE);
					lv.setSelection(0);
					setLvHeight(adapter3);
					// Detail rows open the service screen using the servID stored in paramValue4.
					QType = "toServ";
					break;
				/** 客户套餐明细查询回复 **/
				case 8:
					adapter3 = new CommonListAdapter3(CustMenuActivity.this,
							list_custInfo, pageNum);
					lv.setAdapter(adapter3);
					setLvHeight(adapter3);
					lv.setSelection(0);
					lv.setVisibility(View.VISIBLE);
					QType = "";
					break;
				case 9:
					// Hides the list and shows a no-data toast. QType keeps its previous value
					// here.
					lv.setVisibility(View.GONE);
					Toast.makeText(CustMenuActivity.this, "未查到相关数据",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}

			}

		};

		// Dispatches a row tap on QType. Two values start another getData call with a key from the
		// tapped row; two others open a new screen. Any other value ignores the tap.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ("QCustSM".equals(QType)) {
					// For QCustS rows, paramValue3 holds the reply's threeKey. It becomes the
					// prodSpecId sent by the QCustSM request.
					prodSpecId = (String) list_custInfo.get(position).get(
							"paramValue3");
					showLoadProgressDialog();
					getData(1, "QCustSM");
				} else if ("QCustWM".equals(QType)) {
					// For QCustW rows, paramValue4 holds the reply's dfltPoSpecCateId.
					dfltPoSpecCateId = (String) list_custInfo.get(position).get(
							"paramValue4");
					showLoadProgressDialog();
					getData(1, "QCustWM");
				}else if ("toServ".equals(QType)) {
					Intent mIntent = new Intent(CustMenuActivity.this,ServMsgMainActivity.class);
					// For QCustSM rows, paramValue4 holds the reply's servID. custId and the
					// current prodSpecId go along with it.
					mIntent.putExtra("servId", list_custInfo.get(position).get("paramValue4").toString());
					mIntent.putExtra("judge", "custMenu");
					mIntent.putExtra("custId", custId);
					mIntent.putExtra("prodSpecId", prodSpecId);
					startActivity(mIntent);
				}else if ("QCustOweInventory".equals(QType)) {
					Intent intent = new Intent(CustMenuActivity.this,CustOweInVentoryActivity.class);
					intent.putExtra("QType", QType);
					intent.putExtra("custId", custId);
					// dates was filled in the same order as the arrears rows, so the index lines
					// up with the tapped row.
					intent.putExtra("date", dates[position]);
					startActivity(intent);
				}
			}
		});

		// Opens a new visit record dated today, formatted as four-digit year, two-digit month and
		// two-digit day joined by '-'. The "judge" extra is whatever backTo arrived with.
		tv_visit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(CustMenuActivity.this, VisitInfoActivity.class);
				SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");  
				Date mDate= new Date(System.currentTimeMillis());  
				String date=dateFormat.format(mDate);
				mIntent.putExtra("if_Visit", "0");
				mIntent.putExtra("date",date);
				mIntent.putExtra("custName",custName);
				mIntent.putExtra("judge",backTo);
				mIntent.putExtra("custId",custId);
				// Splits the stored contact, for example "name-12345" into linkMan "name" and
				// linkNbr "12345". A value with no '-' sends neither extra, and "a-b-c" sends only
				// "a" and "b".
				String [] str=linkMan.split("-");
				if(str.length>1){
					mIntent.putExtra("linkMan",str[0]);
					mIntent.putExtra("linkNbr",str[1]);
				}
				startActivity(mIntent);
			}
		});
		
		// Same as the visit text button, except the "judge" extra is fixed to "QueryCommon".
		iv_visit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(CustMenuActivity.this, VisitInfoActivity.class);
				SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");  
				Date mDate= new Date(System.currentTimeMillis());  
				String date=dateFormat.format(mDate);
				mIntent.putExtra("if_Visit", "0");
				mIntent.putExtra("date",date);
				mIntent.putExtra("custName",custName);
				mIntent.putExtra("judge","QueryCommon");
				mIntent.putExtra("custId",custId);
				String [] str=linkMan.split("-");
				if(str.length>1){
					mIntent.putExtra("linkMan",str[0]);
					mIntent.putExtra("linkNbr",str[1]);
				}
				startActivity(mIntent);
			}
		});
		
		// Only resets the five topic button labels. It sends no request.
		bt_basicInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				bt_QServNum.setText("客户拥有产品信息");
				bt_QWareNum.setText("客户使用套餐信息");
				bt_QCustFee.setText("客户电信消费信息");
				bt_QCustOwe.setText("客户欠费信息");
				bt_QCust_touch.setText("客户接触视图");
			}
		});

		// All five topic buttons share one listener, which tells them apart by view id.
		bt_QServNum.setOnClickListener(itemClick);
		bt_QWareNum.setOnClickListener(itemClick);
		bt_QCustFee.setOnClickListener(itemClick);
		bt_QCustOwe.setOnClickListener(itemClick);
		bt_QCust_touch.setOnClickListener(itemClick);

		/** 修改客户名 **/
		ImageView updatename = (ImageView) findViewById(R.id.updatename);
		// Opens an edit dialog for the customer name. Saving sends a UCustName request and updates
		// the label only if the reply parses.
		updatename.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builer = new AlertDialog.Builder(
						CustMenuActivity.this);
				LayoutInflater inflater = LayoutInflater
						.from(CustMenuActivity.this);
				final View view = inflater.inflate(
						R.layout.update_cust_name, null);
				final AlertDialog dialog = builer.create();
				dialog.setView(view, 0, 0, 0, 0);
				final EditText custname = (EditText) view
						.findViewById(R.id.custnamevalue);
				// Prefills from the shown name only after a basic-info reply has filled
				// list_custInfo.
				if (list_custInfo.size() > 0) {
					custname.setText(cust_name_show.getText().toString());
				}
				TextView save_btn = (TextView) view
						.findViewById(R.id.save_btn);
				save_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String custName = custname.getText().toString();
						try {
							// custId is trimmed and the new name is passed through toStringJCE
							// before being placed in the query string.
							String jsonStr = getBody("JSONCust?QType=UCustName&latnId="
									+ latnId
									+ "&custId="
									+ StringUtil.trim(custId)
									+ "&custName=" + toStringJCE(custName));
							// Success means only that the reply parses as a JSON array. Any
							// exception from the request or the parse leads to the failure toast,
							// and the array's contents are not checked.
							array = new JSONArray(jsonStr);
							Toast.makeText(CustMenuActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							// The shown name changes only on success. The local custName shadows
							// the field, so the field is left unchanged here.
							cust_name_show.setText(custName);
						} catch (Exception e) {
							Toast.makeText(CustMenuActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						// The dialog closes after both success and failure.
						dialog.cancel();
					}
				});

				TextView c_btn = (TextView) view.findViewById(R.id.c_btn);
				c_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();
			}
		});

		/** 修改客户地址 **/
		ImageView updateaddr = (ImageView) findViewById(R.id.updateaddr);
		// Same flow as the name edit, but with a UCustAddr request and the address label.
		updateaddr.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builer = new AlertDialog.Builder(
						CustMenuActivity.this);
				LayoutInflater inflater = LayoutInflater
						.from(CustMenuActivity.this);
				final View view = inflater.inflate(
						R.layout.update_cust_addr, null);
				final AlertDialog dialog = builer.create();
				dialog.setView(view, 0, 0, 0, 0);
				final EditText custaddr = (EditText) view
						.findViewById(R.id.custaddrvalue);

				if (list_custInfo.size() > 0) {
					custaddr.setText(cust_address_show.getText().toString());
				}
				TextView save_btn = (TextView) view
						.findViewById(R.id.save_btn);
				save_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String custAddr = custaddr.getText().toString();
						try {
							String jsonStr = getBody("JSONCust?QType=UCustAddr&latnId="
									+ latnId
									+ "&custId="
									+ StringUtil.trim(custId)
									+ "&custAddr=" + toStringJCE(custAddr));
							array = new JSONArray(jsonStr);
							Toast.makeText(CustMenuActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							cust_address_show.setText(custAddr);
						} catch (Exception e) {
							Toast.makeText(CustMenuActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						dialog.cancel();
					}
				});

				TextView c_btn = (TextView) view.findViewById(R.id.c_btn);
				c_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		/** 修改客户联系人信息 **/
		ImageView updaterela = (ImageView) findViewById(R.id.updaterela);
		// Edits the contact as a name plus mobile and office phone. The reply is judged the same
		// way as for the name edit.
		updaterela.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builer = new AlertDialog.Builder(
						CustMenuActivity.this);
				LayoutInflater inflater = LayoutInflater
						.from(CustMenuActivity.this);
				final View view = inflater.inflate(
						R.layout.update_cust_rela, null);
				final AlertDialog dialog = builer.create();
				dialog.setView(view, 0, 0, 0, 0);
				final EditText namev = (EditText) view
						.findViewById(R.id.namevalue);
				final EditText mobilev = (EditText) view
						.findViewById(R.id.mobilevalue);
				final EditText office_phonev = (EditText) view
						.findViewById(R.id.office_phonevalue);

				if (list_custInfo.size() > 0) {
					// The stored contact is "name-number". The first part prefills the name field.
					String[] linkmans = list_custInfo.get(0).get("linkMan")
							.toString().split("-");

					if (linkmans.length > 0) {
						namev.setText(linkmans[0]);
					}
					if (linkmans.length > 1) {
						// Only one number is stored, so the same second part prefills both the
						// mobile and office fields.
						mobilev.setText(linkmans[1]);
						office_phonev.setText(linkmans[1]);
					}

				}
				TextView save_btn = (TextView) view
						.findViewById(R.id.save_btn);
				save_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String name = namev.getText().toString();
						String mobile = mobilev.getText().toString();
						String office_phone = office_phonev.getText()
								.toString();
						// Builds the new shown value with the office phone taking precedence. For
						// example, name "A" with office "" and mobile "139" gives "A-139", while
						// office "021" gives "A-021".
						String linkMan = name;
						if (StringUtil.isNotEmpty(office_phone)) {
							linkMan += "-" + office_phone;
						} else if (StringUtil.isNotEmpty(mobile)) {
							linkMan += "-" + mobile;
						}
						// An empty name shows a toast and leaves the dialog open, because cancel
						// runs only in the else branch.
						if (StringUtil.isEmpty(name)) {
							Toast.makeText(CustMenuActivity.this, "姓名不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								String jsonStr = getBody("JSONCust?QType=UCustRela&latnId="
										+ latnId
										+ "&custId="
										+ StringUtil.trim(custId)
										+ "&name="
										+ toStringJCE(name)
										+ "&officePhone="
										+ toStringJCE(office_phone)
										+ "&mobile="
										+ toStringJCE(mobile));
								array = new JSONArray(jsonStr);
								Toast.makeText(CustMenuActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
								// The explicit this is needed because the local linkMan shadows
								// the field. The visit buttons read the field.
								CustMenuActivity.this.linkMan = linkMan;
								cust_contact_show.setText(linkMan);
							} catch (Exception e) {
								Toast.makeText(CustMenuActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							dialog.cancel();
						}

					}
				});

				TextView c_btn = (TextView) view.findViewById(R.id.c_btn);
				c_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();
			}
		});

		// 呼叫客户联系人
		iv_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choice index which follows the order of items: 0 platform call, 1 direct dial, 2
				// text message.
				new AlertDialog.Builder(CustMenuActivity.this).setTitle(
						"操作选择").setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads the shown contact text rather than the field, so a
								// just-saved contact edit is used.
								String linkMan = cust_contact_show.getText()
										.toString();
								String[] linkmans = linkMan.split("-");
								switch (which) {
								case 0:
									// Restores the default when the service-number lookup stored
									// an empty string.
									if(StringUtil.isEmpty(serviceNbr)){
										serviceNbr = "118316";
									}
									// An empty contact skips both the device check and the dial,
									// and shows the empty-contact toast instead.
									if (linkMan.length() > 0) {
										Log.i("model==========", Build.MODEL);
										// This is a substring test, so any model string containing
										// "MI" or "HUAWEI" anywhere takes the prompt path.
										if (StringUtil.isNotEmpty(Build.MODEL)
												&& (Build.MODEL.indexOf("MI") >= 0||Build.MODEL.indexOf("HUAWEI") >= 0)) {
											new AlertDialog.Builder(
													CustMenuActivity.this)
													.setTitle("友情提醒")
													.setMessage(
															"外呼平台自动呼叫功能暂不支持小米或华为终端，请按提示信息，输入被叫号码进行外呼")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// On those devices only the service number is
																	// dialed, and the user keys in the contact number by
																	// hand.
																	Uri uri = Uri.parse("tel:"+
																					serviceNbr);
																	Intent intent = new Intent(
																			Intent.ACTION_DIAL,
																			uri);
																	startActivity(intent);
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	dialog.cancel();
																}
															}).show();
											// Leaves case 0 after showing the prompt, so the
											// combined platform URI below is not dialed.
											break;
										}
										// Platform call: dials serviceNbr, then three pause
										// commas, then the contact number, ending with an encoded '#'.
										// Example: "118316" and "name-12345" give
										// "tel:118316,,,12345%23".
										Uri uri = Uri.parse("tel:"+
												serviceNbr + ",,," + (linkmans.length > 1 ? linkmans[1] : linkMan) + Uri.encode("#"));
										Intent intent = new Intent(
												Intent.ACTION_DIAL, uri);
										startActivity(intent);
									} else {
										Toast.makeText(CustMenuActivity.this, "联系方式为空",Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:
									// Direct dial and text both need a second '-' part. A bare
									// name shows the empty-contact toast.
									if (linkmans.length > 1) {
										Uri uri = Uri.parse("tel:"
												+ linkmans[1]);
										Intent intent = new Intent(
												Intent.ACTION_DIAL, uri);
										startActivity(intent);
									} else {
										Toast.makeText(CustMenuActivity.this, "联系方式为空",Toast.LENGTH_SHORT).show();
									}
									break;
								case 2:
									if (linkmans.length > 1) {

										// An sms: URI with ACTION_SENDTO opens a messaging app
										// addressed to the number.
										Uri uri = Uri.parse("sms:"
												+ linkmans[1]);
										Intent intent = new Intent(
												Intent.ACTION_SENDTO, uri);
										startActivity(intent);
									} else {
										Toast.makeText(CustMenuActivity.this, "联系方式为空",Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).show();
			}
		});
		// The first load depends on where the activity was opened from. "servToCust" goes straight
		// to product detail with the prodSpecId from the intent; anything else loads basic info.
		if ("servToCust".equals(judge)) {
			prodSpecId =  getIntent().getStringExtra("prodSpecId");
			showLoadProgressDialog();
			getData(1, "QCustSM");
			RelativeLayout_cust_info.setVisibility(View.GONE);
		}else {
			showLoadProgressDialog();
			getData(1, "QCustI");
		}
	}

	private int height;

	/**
	 * Sum of measured row heights from the last setLvHeight call.
	 */
	private int totalHeight;
	
	/**
	 * Order must match the which cases in the call dialog.
	 */
	private String[] items = { "平台外呼", "直接拨打", "发送短信" };

	/**
	 * Default service number used until getServiceNbr replaces it.
	 */
	private String serviceNbr = "118316";

	/** 初始化资源 **/
	public void inti() {
		// Binds the layout's views to fields. onCreate calls this right after setContentView and
		// before any listener is wired.
		bt_basicInfo = (TextView) findViewById(R.id.button_basicInfo);
		bt_QServNum = (TextView) findViewById(R.id.button_QServNum);
		bt_QWareNum = (TextView) findViewById(R.id.button_QWareNum);
		bt_QCustFee = (TextView) findViewById(R.id.button_QCustFee);
		bt_QCustOwe = (TextView) findViewById(R.id.button_QCustOwe);
		bt_QCust_touch = (TextView) findViewById(R.id.button_QCust_touch);
		cust_Id_show = (TextView) findViewById(R.id.cust_Id_show);
		cust_name_show = (TextView) findViewById(R.id.cust_name_show);
		cust_grade_show = (TextView) findViewById(R.id.cust_grade_show);
		cust_address_show = (TextView) findViewById(R.id.cust_address_show);
		cust_contact_show = (TextView) findViewById(R.id.cust_contact_show);
		cust_listcust_show = (TextView) findViewById(R.id.cust_listcust_show);
		cust_iftradecust_show = (TextView) findViewById(R.id.cust_iftradecust_show);
		iv_linear2 = (ImageView) findViewById(R.id.iv_linear2);
		iv_linear3 = (ImageView) findViewById(R.id.iv_linear3);
		iv_linear4 = (ImageView) findViewById(R.id.iv_linear4);
		iv_linear5 = (ImageView) findViewById(R.id.iv_linear5);
		iv_linear6 = (ImageView) findViewById(R.id.iv_linear6);
		tv_visit = (TextView) findViewById(R.id.tv_visit);
		lv = (ListView) findViewById(R.id.lv);
		// A transparent cache color hint stops the list painting a solid background behind rows
		// while it scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		iv_tel = (ImageView) findViewById(R.id.iv_tel);
		iv_visit = (ImageView) findViewById(R.id.iv_visit);
		RelativeLayout_cust_info = (RelativeLayout) findViewById(R.id.RelativeLayout_cust_info);
		relative1 = (RelativeLayout) findViewById(R.id.relative1);
	}

	/** itemButton监听事件 **/
	private View.OnClickListener itemClick = new View.OnClickListener() {
		// Starts CustMenuItemActivity with the QType and title for the tapped topic button.
		public void onClick(View v) {
			Intent it = new Intent(CustMenuActivity.this,
					CustMenuItemActivity.class);
			// Stays true only when the view id matches one of the five topic buttons. Any other
			// view starts nothing.
			boolean flag = true;

			// 根据点击的view分别实现业务
			int viewId = v.getId();
			/** 客户拥有产品信息 **/
			if (R.id.button_QServNum == viewId) {
				it.putExtra("QType", "QCustS");
				it.putExtra("titleName", "客户拥有产品信息");
			}
			/** 客户使用套餐信息 **/
			else if (R.id.button_QWareNum == viewId) {
				it.putExtra("QType", "QCustW");
				it.putExtra("titleName", "客户使用套餐信息");
			}
			/** 客户电信消费信息 **/
			else if (R.id.button_QCustFee == viewId) {
				it.putExtra("QType", "QCustF");
				it.putExtra("titleName", "客户电信消费信息");
			}
			/** 客户欠费信息 **/
			else if (R.id.button_QCustOwe == viewId) {
				it.putExtra("QType", "QCustO");
				it.putExtra("titleName", "客户欠费信息");
			}
			/** 客户接触视图 **/
			else if (R.id.button_QCust_touch == viewId) {
				it.putExtra("QType", "QCustB");
				it.putExtra("titleName", "客户接触视图");
			} else {
				flag = false;
			}
			if (flag) {
				// Every matched topic passes the same latnId and custId pair.
				it.putExtra("latnId", latnId);
				it.putExtra("custId", custId);
				startActivity(it);
			}
		}
	};

	/**
	 * 从外系统获取客户信息
	 * 
	 * @param pageNum
	 *            页数
	 * @param QType
	 *            客户信息类型
	 */
	public void getData(final int pageNum, final String QType) {
		// Each call starts its own thread, so overlapping calls can race on list_custInfo and the
		// other shared fields. Each matched QType posts its own code on success, 9 when the reply
		// array is empty or any step throws, and no message when QType matches no branch.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg;
				String jsonStr;
				try {
					// Each matched branch below assigns a fresh list again before filling it.
					if (pageNum == 1) {
						list_custInfo = new ArrayList<Map<String, Object>>();
					} else {
						list_custInfo = CustMenuActivity.this.list_custInfo;
					}
					if ("QCustI".equals(QType)) {
						// The request has the form JSONArchive?QType=QCustI&latnId=…&custId=…,
						// with custId trimmed.
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						// An empty array posts code 9, which hides the list and shows the no-data
						// toast.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("custName", StringUtil.toNotNullString(obj.optString("custName")).trim());
								item.put("custAddr", StringUtil.toNotNullString(obj.optString("custAddr")).trim());
								// A missing or empty linkMan is stored as "", so later split calls
								// get a single empty part.
								if(StringUtil.isNotNullOrEmpty(obj.optString("linkMan"))){
									item.put("linkMan", StringUtil.toNotNullString(obj.optString("linkMan")).trim());
								}else {
									item.put("linkMan", "");
								}
								item.put("custId", StringUtil.toNotNullString(obj.optString("custId")).trim());
								item.put("custType", StringUtil.toNotNullString(obj.optString("custType")).trim());
								item.put("custBusinessTypeName", StringUtil.toNotNullString(obj.optString("custBusinessTypeName")).trim());
								item.put("keyEnterpriseName", StringUtil.toNotNullString(obj.optString("keyEnterpriseName")).trim());
								item.put("managerId", StringUtil.toNotNullString(obj.optString("managerId")).trim());
								// These fields are overwritten for each row, so with several rows
								// the last row's values win.
								custName = StringUtil.toNotNullString(obj.optString("custName")).trim();
								linkMan = StringUtil.toNotNullString(obj.optString("linkMan")).trim();
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustS".equals(QType)) {
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// Rows carry display text with labels in paramValue1 and
								// paramValue2, and the raw threeKey in paramValue3 for the click
								// handler.
								item.put("paramValue1", "  产品规格 : "
										+ obj.optString("name").trim());
								item.put("paramValue2", "  产品数 : "
										+ obj.optString("servNum").trim());
								item.put("paramValue3", obj.optString("threeKey").trim());
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustW".equals(QType)) {
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", "  销售品大类 : "
										+ obj.optString("name").trim());
								item.put("paramValue2", "  销售品数 : "
										+ obj.optString("servNum").trim());
								item.put("paramValue3", "  销售品小类 : "
										+ obj.optString("sName").trim());
								// Key read on click to drive the QCustWM request.
								item.put("paramValue4", obj.optString("dfltPoSpecCateId").trim());
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustF".equals(QType)) {
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put(
										"paramValue1",
										"  统计月份 : " + obj.optString("cycleId"));
								item.put("paramValue2", "  总费用（元） : "
										+ obj.optString("fee"));
								item.put("paramValue3", "  费用环比 : "
										+ obj.optString("feePercent"));
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustO".equals(QType)) {
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						// Sized to the reply length even when it is empty, so dates never keeps
						// stale entries from an earlier reply.
						dates = new String[array.length()];
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put(
										"paramValue1",
										"  统计月份 : " + obj.optString("cycleId")
										);
								item.put("paramValue2", "  欠费状态 : "
										+ obj.optString("oweState"));
								item.put("paramValue3", "  欠费（元） : "
										+ obj.optString("owe"));
								// Row i's cycle id, used as the "date" extra when row i is tapped.
								dates[i] = obj.optString("cycleId").toString();
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustB".equals(QType)) {
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId));
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// Contact-history rows join pairs with '-'. For example,
								// custDetail "x" and standardAddress "y" give "  x-y" in
								// paramValue2.
								item.put("paramValue1", "  "
										+ obj.optString("custName"));
								item.put(
										"paramValue2",
										"  "
												+ obj.optString("custDetail")
												+ "-"
												+ obj.optString("standardAddress"));
								item.put("paramValue3",
										"  " + obj.optString("pc") + "-"
												+ obj.optString("createdDate"));
								item.put(
										"paramValue4",
										"  "
												+ obj.optString("contactTel"));
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					}
					else if ("QCustSM".equals(QType)) {
						// Uses the prodSpecId set from a tapped QCustS row or from the intent,
						// appended without trimming.
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId)
								+ "&prodSpecId=" + prodSpecId);
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								// servID goes into paramValue4, which the "toServ" click reads.
								item.put("paramValue4", obj.optString("servID").trim());
								item.put("paramValue1", obj.optString("servName").trim());
								item.put("paramValue2", obj.optString("accNbr").trim());
								item.put("paramValue3", obj.optString("servAddr").trim());
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 7;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} else if ("QCustWM".equals(QType)) {
						// Uses the dfltPoSpecCateId set from a tapped QCustW row.
						jsonStr = getBody("JSONArchive?QType=" + QType
								+ "&latnId=" + latnId + "&custId="
								+ StringUtil.trim(custId)
								+ "&dfltPoSpecCateId=" + dfltPoSpecCateId);
						array = new JSONArray(jsonStr);
						list_custInfo = new ArrayList<Map<String, Object>>();
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								item = new HashMap<String, Object>();
								item.put("paramValue1", obj.optString("keyId").trim());
								item.put("paramValue2", obj.optString("threeKey").trim());
								item.put("paramValue3", obj.optString("firstKey").trim());
								item.put("paramValue4", obj.optString("secondKey").trim());
								list_custInfo.add(item);
							}
							msg = new Message();
							msg.what = 8;
							mHandler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					} 
				} catch (Exception e) {
					// Any failure, from the request or from JSON parsing, is reported as code 9.
					e.printStackTrace();
					msg = new Message();
					msg.what = 9;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Fetches the platform service number once on a background thread and only overwrites
	 * serviceNbr. It posts no message.
	 */
	public void getServiceNbr(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				Message msg;
				String jsonStr;
				JSONArray nbrArr;
				JSONObject nbrObj;
				try {
					jsonStr = getBody("IMCss?sqlName=getServiceNbr");
					nbrArr = new JSONArray(jsonStr);
					if (nbrArr.length() > 0) {
							nbrObj = nbrArr.getJSONObject(0);
							// optString returns "" when the key is absent. The call dialog then
							// restores the default before dialing.
							serviceNbr = nbrObj.optString("servicenbr");
					}
				} catch (Exception e) {
					// On failure serviceNbr keeps its previous value.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Stays null until onCreate assigns it. getData posts to it, so getData must not run before
	 * that assignment.
	 */
	private Handler mHandler = null;

	@Override
	protected void onResume() {
		super.onResume();
		// When the global flag is set, resuming this screen finishes it and ends the process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}

	// 设置listView是高度
	public void setLvHeight(BaseAdapter adapter) {
		// Gives the list a fixed height equal to the sum of its rows, so it shows every row
		// without scrolling itself.
		totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lv);
			// measure(0, 0) passes UNSPECIFIED specs for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = 1;
		// For example, 3 rows of 80 px with a 2 px divider give 240 + 6 + 100 = 346 px, with 100
		// px added as extra room.
		params.height = totalHeight
				+ (lv.getDividerHeight() * (adapter.getCount())) + 100;

		lv.setLayoutParams(params);
	}

}
