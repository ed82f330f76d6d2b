/*
 * Shows one of several paged server queries as a list, picked by the url extra, with optional
 * service-count and customer-change buttons above it. onCreate reads the extras, wires the views
 * and builds mHandler, then starts whichever loads apply. queryData, queryDataIndex and
 * queryClientInfoChange each fetch JSON through getBody on a background thread and post one
 * Message. Its what code (1 rows, 3 service counts, 17 customer changes, 2 empty or failed) tells
 * the handler which view update to make on the main thread. The same url string picks the server
 * query, the row fields, the adapter class and the screen opened on a row tap, so those if-chains
 * must name the same values. The fields pageNum, list_Info, item, obj and array are shared between
 * the loader threads and the handler.
 */
package com.valvalio.appclient.activity.home;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.CustMenuActivity;
import com.valvalio.appclient.activity.archive.InforViewActivity;
import com.valvalio.appclient.activity.archive.MyWorkViewActivity;
import com.valvalio.appclient.activity.archive.SearchInfoActivity;
import com.valvalio.appclient.activity.archive.ServMsgMainActivity;
import com.valvalio.appclient.activity.grid.GridMsgMainActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.control.CommonListAdapter5s;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 各个浏览页面的公共界面
 */
public class QueryCommonActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener,View.OnClickListener{

	private ImageView iv_home_l,iv_home_r;
	private ImageView iv_show_l,iv_show_r;
	private ImageView iv_search_l,iv_search_r;
	private ImageView iv_set_l,iv_set_r;
	private LinearLayout iv_home_z;
	private ImageView iv_home_z_c;
	private LinearLayout iv_show_z;
	private ImageView iv_show_z_c;
	private LinearLayout iv_search_z;
	private ImageView iv_search_z_c;
	private LinearLayout iv_set_z;
	private ImageView iv_set_z_c;
	private RelativeLayout imageView_more,imageView_search,imageView_home,imageView_show;
	
	/**
	 * Tapping this label opens the search screen with the typed text for the customer and service
	 * queries. It is hidden when urlParamName is 网格名称 or empty.
	 */
	private TextView txt_param_name;
	private TextView txt_param_name_2;
	private JSONObject obj;	// 保存json对象
	private JSONArray array;
	/**
	 * Rows shown in the list, one map per row with keys paramValue0 to paramValue5. It is replaced
	 * on page 1 and appended to on later pages, and its size is also the position of the load-more
	 * row.
	 */
	private List<Map<String, Object>> list_Info;
	private Button editText_day,btnClientAdd,btnClientReduce,btnClientComplaint;
	private RelativeLayout relativeClient;
	/**
	 * Map last built by a loader thread. queryDataIndex fills it with index1 to index4 for case 3
	 * of the handler, and queryData also replaces it once per row.
	 */
	private Map<String, Object> item;
	/**
	 * Only one of the three adapters is built per screen, picked by url in the handler; every
	 * later use must test url the same way to reach the adapter that exists.
	 */
	private CommonListAdapter3 simpleAdapter3;
	private CommonListAdapter4 simpleAdapter4;
	private CommonListAdapter5s simpleAdapter5s;
	private ListView lv;
    
    /**
     * urlParamName labels the search field, paramValue is the search text sent with queries and
     * row taps, and isHome is "true" when the home page opened this screen.
     */
    private String url = "",urlParamName,paramValue,isHome;// url地址中的类型
    private String fTag;
    
	/**
	 * Raised by the load-more row and lowered by any what=2 reply while above 1, so it stays on
	 * the last page that actually loaded rows.
	 */
	private int pageNum = 1; // 当前页码
	private int pageNumZJ,pageNumCT;
	private String objType;
	private Handler mHandler;
	/**
	 * index1 to index4 hold the service counts as text; they stay null until a what=3 reply, and
	 * the count buttons treat null like "0".
	 */
	private String sIndex = "QServMsgIndex",index1=null,index2=null,index3=null,index4=null;
	/**
	 * The four service-count buttons. Case 3 appends counts to their current labels, so onDateSet
	 * resets them to the bare labels before each new query.
	 */
	private Button[] button;
	
	/**
	 * Customer-change counts from case 17; null until that reply arrives, and the client buttons
	 * treat null like "0".
	 */
	private String strClientAdd,strClientReduce,strClientComplaint;
	/**
	 * Date shown in the picker, with mMonth zero-based as in Calendar and DatePickerDialog; seeded
	 * with yesterday in onCreate and replaced on each pick.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Yesterday as yyyyMMdd, set once in onCreate; queryClientInfoChange always sends this value,
	 * not a date picked later.
	 */
	private String dateTimeI;
	
	/**
	 * 日期监听类
	 */
   	private DatePickerDialog.OnDateSetListener mDateSetListener =
       	new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view,
   						int year, int monthOfYear, int dayOfMonth) {
   					// Stored so the next dialog opens on the date just picked.
   					mYear = year;
   					mMonth = monthOfYear;
   					// monthOfYear is zero-based, so values 0 to 8 become "01" to "09" after adding
   					// 1. For example, monthOfYear 2 and dayOfMonth 7 give "03" and "07", and the
   					// button shows the year followed by 0307.
   					String mm = monthOfYear < 9 ? "0" + (monthOfYear + 1) : String
   							.valueOf(monthOfYear + 1);
   					mDay = dayOfMonth;
   					String dd = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
   					editText_day.setText(String.valueOf(mYear) + mm + dd);
   					// Resets the plain labels because case 3 of the handler appends counts to
   					// whatever text the buttons hold; without this, each pick would add another
   					// count to the label.
   					button[0].setText("用户增加");
   					button[1].setText("用户减少");
   					button[2].setText("当月拆机 ");
   					button[3].setText("保号停机");
   					// The new date is read back from editText_day's text inside queryDataIndex.
   					queryDataIndex();
       	}
   	};
   	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this); // 将该Actitivity加入列表中
        setContentView(R.layout.querycommon);
        // Steps back one day so the default date is yesterday; Calendar rolls month and year over,
        // so on the 1st this gives the last day of the previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String yestedayDate = sdf.format(date);
        mYear = c.get(Calendar.YEAR); // 获取年份
    	mMonth = c.get(Calendar.MONTH);// 获取月份
    	mDay = c.get(Calendar.DAY_OF_MONTH);// 获取日期
    	// Removing the dashes gives the same yyyyMMdd form that onDateSet produces.
    	dateTimeI = yestedayDate.replace("-","");
    	
        
    	Intent mIntent =  getIntent();
    	// Absent extras leave these fields null; most later tests are written as
    	// constant.equals(field), so a null value simply matches nothing.
    	url = mIntent.getStringExtra("url");
    	urlParamName = mIntent.getStringExtra("urlParamName");
    	paramValue = getIntent().getStringExtra("paramValue");
    	isHome = getIntent().getStringExtra("isHome");
    	
        // All four buttons route to onClick, which switches on the view id.
        button = new Button[4];
        button[0] = (Button) findViewById(R.id.query_tv1);
       	button[1] = (Button) findViewById(R.id.query_tv2);
    	button[2] = (Button) findViewById(R.id.query_tv3);
    	button[3] = (Button) findViewById(R.id.query_tv4);
    	button[0].setOnClickListener(this);
     	button[1].setOnClickListener(this);
     	button[2].setOnClickListener(this);
     	button[3].setOnClickListener(this);
     	
        //初始化菜单
     	initMenu(this, 2);
        
    	String urlName = mIntent.getStringExtra("urlName");
    	list_Info = new ArrayList<Map<String, Object>>();// 信息保存

    	// Final so the click listeners below can read the typed text at the time of the tap.
    	final EditText edit_param_value = (EditText) findViewById(R.id.edit_param_value);
        ImageView iv = (ImageView) findViewById(R.id.iVCommon);
        txt_param_name = (TextView)findViewById(R.id.txt_param_name);
		txt_param_name_2 = (TextView)findViewById(R.id.txt_param_name_2);
		TextView txt_param_name2 = (TextView)findViewById(R.id.txt_param_name2);
		txt_param_name2.setText(urlName);   // 标题内容
		TextView tv_param_name = (TextView)findViewById(R.id.tv_param_name);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_common_param);
        RelativeLayout relative = (RelativeLayout)findViewById(R.id.query_relative_);
       
        editText_day = (Button) findViewById(R.id.editText_day);	// 选择日期
        editText_day.setText(dateTimeI);
        relativeClient = (RelativeLayout) findViewById(R.id.relativeClient); // 客户变更清单栏
        btnClientAdd = (Button) findViewById(R.id.btnClientAdd);
        btnClientReduce = (Button) findViewById(R.id.btnClientReduce);
        btnClientComplaint = (Button) findViewById(R.id.btnClientComplaint);
        btnClientAdd.setOnClickListener(this);
        btnClientReduce.setOnClickListener(this);
        btnClientComplaint.setOnClickListener(this);
        editText_day.setOnClickListener(this);
        
        // For the grid-name search only the text link is hidden; the input row stays visible.
        if ("网格名称".equals(urlParamName)) {
			txt_param_name.setVisibility(View.GONE);
		}
        
        // Without a parameter name the whole input row and the link are hidden, leaving only the
        // list.
        if(StringUtil.isEmpty(urlParamName)){
        	rl.setVisibility(View.GONE); 
        	txt_param_name.setVisibility(View.GONE);
        }else {
        	tv_param_name.setText(urlParamName+":");
		}
        
       //	从首页跳转过来时的参数赋值
    	if("true".equals(isHome)){
    		// Removes the stored home-page values from settings, writing them at once with commit,
    		// then shows the passed value in the input field.
    		SharedPreferences.Editor editor = settings.edit();
    		editor.remove("paramValue");
    		editor.remove("isHome");
    		editor.commit();
    		edit_param_value.setText(paramValue);
    	}
    	
        lv = (ListView) findViewById(R.id.listCommonValue);
        // Stays hidden until case 1 of the handler sets the first page's adapter.
        lv.setVisibility(View.GONE);
        lv.setCacheColorHint(Color.TRANSPARENT);    //拖动列表时的背景颜色
        
        txt_param_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    
				// Other urls ignore the tap.
				if("QCustMsg".equals(url) || "QServMsg".equals(url)){
					Intent i = new Intent(QueryCommonActivity.this, SearchInfoActivity.class);
	            	i.putExtra("url", url);
	            	i.putExtra("paramValue", edit_param_value.getText().toString());
	       			startActivity(i);
				}
			}
		});
        
        txt_param_name_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    
				// Same as the label above, but the search screen gets no typed text.
				if("QCustMsg".equals(url) || "QServMsg".equals(url)){
					Intent i = new Intent(QueryCommonActivity.this, SearchInfoActivity.class);
	            	i.putExtra("url", url);
	       			startActivity(i);
				}
			}
		});
      
        
        // The search icon works for any url and saves the typed text into paramValue, so later
        // queries and row taps carry it.
        iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    
				paramValue = edit_param_value.getText().toString();
				Intent i = new Intent(QueryCommonActivity.this, SearchInfoActivity.class);
            	i.putExtra("url", url);
            	i.putExtra("paramValue", paramValue);
       			startActivity(i);
			}
		});
        

        
        // 更新UI
        mHandler = new Handler() {
			// Created in onCreate on the main thread, so each view change posted by the loader
			// threads runs there.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 停止
				progressDialog.cancel();
				// Every reply, failures included, cancels the dialog each loader shows first; each
				// loader posts exactly one message on every path, so the dialog is always closed.
				switch (msg.what) {

				case 1:
					// Rows of the page just loaded, built by queryData.
					List<Map<String, Object>> pageItems = (List<Map<String, Object>>) msg.obj;
					// Page 1 replaces the list object, so the adapter built below must be new;
					// later pages append to the object the current adapter already holds.
					if (pageNum == 1) {
						list_Info = pageItems;
					} else {
						list_Info.addAll(pageItems);
					}
					// This url group uses CommonListAdapter4; the same four names are tested again
					// in the row tap handler below.
					if("QMaturityServ".equals(url) || "QNearbyCust".equals(url) || "QDisassembleServ".equals(url) || "MyIncomByMonth".equals(url)){
						// For pages after the first, the adapter already holds list_Info, which
						// the new rows were appended to above. So only the page number is pushed and the view
						// refreshed. Page 1 builds a new adapter over the new list.
						if (pageNum != 1) {
							simpleAdapter4.setPageNum(pageNum);
							simpleAdapter4.notifyDataSetChanged();
						} else {
							if ("QMaturityServ".equals(url)) {
								// Only QMaturityServ passes the extra argument 4.
								simpleAdapter4 = new CommonListAdapter4(QueryCommonActivity.this, list_Info, pageNum, 4);
							}else {
								simpleAdapter4 = new CommonListAdapter4(QueryCommonActivity.this, list_Info, pageNum);
							}
							lv.setAdapter(simpleAdapter4);
							lv.setVisibility(View.VISIBLE);
						}
					}else if ("QServ4S".equals(url) || "QTMITV".equals(url)) {
						if (pageNum != 1) {
							simpleAdapter5s.setPageNum(pageNum);
							simpleAdapter5s.notifyDataSetChanged();
						}else {
							simpleAdapter5s = new CommonListAdapter5s(QueryCommonActivity.this, list_Info, pageNum);
							lv.setAdapter(simpleAdapter5s);
							lv.setVisibility(View.VISIBLE);
						}
					}else {
						// All remaining urls use CommonListAdapter3, and only QMCustOwe passes the
						// extra argument 3.
						if (pageNum != 1) {
							simpleAdapter3.setPageNum(pageNum);
							simpleAdapter3.notifyDataSetChanged();
						} else {
							if ("QMCustOwe".equals(url)) {
								simpleAdapter3 = new CommonListAdapter3(QueryCommonActivity.this, list_Info, pageNum, 3);
							}else {
								simpleAdapter3 = new CommonListAdapter3(QueryCommonActivity.this, list_Info, pageNum);
							}
							lv.setAdapter(simpleAdapter3);
							lv.setVisibility(View.VISIBLE);
						}
					}
					
					// The listener is set again on each page; it reads the pageNum and list_Info
					// fields at tap time, so it sees the current page and rows.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				        	int listNum = JsonAConUtil.pageNums * pageNum;  // 已加载各页的满页条数
				        	// With 20 rows loaded, positions 0 to 19 are data rows and position 20
				        	// asks for the next page.
				        	if(position == list_Info.size()){  // “加载更多”条目的位置
				        		showLoadProgressDialog();
				        		// pageNum goes up before the request; a what=2 reply steps it back
				        		// if that page is empty or fails.
				        		pageNum = pageNum + 1;
				        		queryData(pageNum);
				        	}else {

				        		if("QMaturityServ".equals(url) || "QNearbyCust".equals(url) || "QDisassembleServ".equals(url) || "MyIncomByMonth".equals(url)){
				        			// Marks the tapped row in whichever adapter this url group
				        			// built.
				        			simpleAdapter4.setSelectItem(position);			 
			        				simpleAdapter4.notifyDataSetChanged();
				        		}else if ("QServ4S".equals(url) || "QTMITV".equals(url)) {
				        			simpleAdapter5s.setSelectItem(position);			 
			        				simpleAdapter5s.notifyDataSetChanged();
								}else {
				        			simpleAdapter3.setSelectItem(position);			 
			        				simpleAdapter3.notifyDataSetChanged();
								}
				        		// A null search value becomes empty, so the next screen receives a
				        		// string.
				        		if (StringUtil.isEmpty(paramValue)) {
				        			paramValue = "";
								}
				        		// paramValue0 holds the record id with the two leading spaces
				        		// added in queryData, and trim removes them. Each url group opens
				        		// its own detail screen; urls not listed, such as MyIncomByMonth,
				        		// only mark the row.
				        		if("QCustMsg".equals(url) || "QNearbyCust".equals(url) || "QMCustOwe".equals(url) || "QMaturityServ".equals(url)){
				        			Intent i = new Intent(QueryCommonActivity.this, CustMenuActivity.class);
				        			i.putExtra("custId", list_Info.get(position).get("paramValue0").toString().trim());
				        			i.putExtra("judge", url);
									i.putExtra("backTo", "QueryCommon");
									i.putExtra("url", url);
									i.putExtra("paramValue", paramValue);
				        			startActivity(i);
				        		}else if("QServMsg".equals(url) || "QWarnCust".equals(url) || "QTMITV".equals(url) || "QServ4S".equals(url) || "QTMBroadband".equals(url) || "QTMTianYi".equals(url) || "QDisassembleServ".equals(url)){
				        			Intent i = new Intent(QueryCommonActivity.this, ServMsgMainActivity.class);
				        			i.putExtra("servId", list_Info.get(position).get("paramValue0").toString().trim());
				        			i.putExtra("judge", url);
				        			i.putExtra("url", url);
									i.putExtra("paramValue", paramValue);
				        			startActivity(i);
				        		}else if ("QGridMsg".equals(url) || "QNearbyGrid".equals(url)) {
									Intent i = new Intent(QueryCommonActivity.this,GridMsgMainActivity.class);
									i.putExtra("gridId", list_Info.get(position).get("paramValue0").toString().trim());
									i.putExtra("judge", url);
									i.putExtra("paramValue", paramValue);
									startActivity(i);
								}else if ("QNDoWork".equals(url) || "QNReadWork".equals(url)) {
									Intent i = new Intent(QueryCommonActivity.this,MyWorkViewActivity.class);
									i.putExtra("workId", list_Info.get(position).get("paramValue0").toString().trim());
									i.putExtra("judge", url);
									i.putExtra("url", url);
									i.putExtra("paramValue", paramValue);
									startActivity(i);
								}else if ("QNearbyInfo".equals(url) ) {  
									Intent mIntent = new Intent(QueryCommonActivity.this, InforViewActivity.class);
									mIntent.putExtra("infoId", list_Info.get(position).get("paramValue0").toString().trim()); 
						            mIntent.putExtra("judge", url); 
						            mIntent.putExtra("url", url); 
						            mIntent.putExtra("paramValue", paramValue); 
						            startActivity(mIntent);
								}

				        	}
				        
				        	}
				        });
					break;

				// Posted by all three loaders on an empty array or any exception.
				case 2:
					// An empty or failed later page keeps the shown rows and steps back a page.
					if (pageNum != 1) {
						pageNum--;
					}
					// urlName comes from onCreate, so the message names this screen's query even
					// when the failed load was a count query.
					Toast.makeText(QueryCommonActivity.this, "未查到相关"+urlName+"数据", Toast.LENGTH_SHORT).show();
					break;
				case 3:  // 服务指标
					// Reads the map that queryDataIndex filled just before posting what=3;
					// toString turns each JSON number or string into text.
					index1 = item.get("index1").toString();
					index2 = item.get("index2").toString();
					index3 = item.get("index3").toString();
					index4 = item.get("index4").toString();
					
					// Each label becomes its current text, a space, the count and 个; for example,
					// a count of 5 on 用户增加 gives 用户增加 5 个.
					String text1 = button[0].getText().toString()+" " +index1+" 个";
					String text2 = button[1].getText().toString()+" " +index2+" 个";
					String text3 = button[2].getText().toString()+" " +index3+" 个";
					String text4 = button[3].getText().toString()+" " +index4+" 个";
					
					new SpannableString(text1);
					new SpannableString(text2);
					new SpannableString(text3);
					new SpannableString(text4);
					// sIndex is only ever assigned QServMsgIndex in this class, so this branch
					// runs on every what=3 reply.
					if ("QServMsgIndex".equals(sIndex)) {
						button[0].setText(text1);
						button[1].setText(text2);
						button[2].setText(text3);
						button[3].setText(text4);
					}
					break;
				case 17:  // 客户变更
					try {
						// getString throws on a missing key, so a partial reply leaves all three
						// button labels unchanged, though counts read before the missing key are
						// kept.
						JSONObject obj = (JSONObject) msg.obj;
						strClientAdd = obj.getString("clientAdd");
						strClientReduce = obj.getString("clientReduce");
						strClientComplaint = obj.getString("clientComplaint");
						btnClientAdd.setText("客户增加 " + strClientAdd + "个");
						btnClientReduce.setText("客户减少 " + strClientReduce + "个");
						btnClientComplaint.setText("客户投诉 " + strClientComplaint + "个");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			};
		};

        // The loads start once mHandler is set: their threads report to it.
        // Only the customer query shows the client-change bar and loads its counts.
        if ("QCustMsg".equals(url)) {
			relativeClient.setVisibility(View.VISIBLE);
			queryClientInfoChange();// 查询客户变更指标
		}
        
        if ("用户号码".equals(urlParamName)) {
			relative.setVisibility(View.VISIBLE);
			queryDataIndex();// 查询服务指标
		}
        
        if(!"QCustMsg".equals(url) && !"QServMsg".equals(url)){
        	pageNum = 1;
    		showLoadProgressDialog();  // 显示加载进度条
            queryData(pageNum);        // 请求服务端获取数据的线程
    	}
	}

	// 查询
	public void queryData(final int pageNum) {
		// The request runs off the main thread; the pageNum argument, not the field, is sent to
		// the server.
		new Thread() {
			public void run() {
				super.run();
				try {
					String QType = "";
					String pararmName = "";
					
					// 获取X，Y坐标
					String X_Coordinate = settings.getString("X_Coordinate", "0");
					// Both coordinates default to "0" when none has been stored.
					String Y_Coordinate = settings.getString("Y_Coordinate", "0");
					
					// The parameter shadows the field. The rows of this page are collected in their
					// own list and handed to the handler, which starts list_Info afresh on page 1 and
					// appends to the same list object on later pages. This is why the handler only calls
					// notifyDataSetChanged on an existing adapter when pageNum is not 1.
					final List<Map<String, Object>> pageItems = new ArrayList<Map<String, Object>>();
					// Maps url to the server query name. Most names match the url, but QTMITV,
					// QServ4S and MyIncomByMonth map to other names, and QServMsg depends on
					// isLoginManager. Only QCustMsg, QServMsg and QGridMsg set a parameter name
					// for the search text.
					if("QCustMsg".equals(url)){
						QType = "QCustMsg";
						pararmName = "custName";
					}else if ("QWarnCust".equals(url)) {
						QType = "QWarnCust";
					}else if ("QMCustOwe".equals(url)) {
						QType = "QMCustOwe";
					}else if ("QMaturityServ".equals(url)) {
						QType = "QMaturityServ";
					}else if ("QServMsg".equals(url)) {
						if(isLoginManager()){
							QType = "queryServMsgByArea";//查询某个经理业务档案查询
						}else{
							QType = "QServMsg";  
						}
						pararmName = "QAccNbr";
					}else if ("QNearbyCust".equals(url)) {
						QType = "QNearbyCust";
					}else if ("QTMITV".equals(url)) {
						QType = "My4GPhoneList";
					}else if ("QServ4S".equals(url)) {
						QType = "MySmartPhoneList";
					}else if ("QTMBroadband".equals(url)) {
						QType = "QTMBroadband";
					}else if ("QTMTianYi".equals(url)) {
						QType = "QTMTianYi";
					}else if ("MyIncomByMonth".equals(url)) {
						QType = "MyIncomByMouth";
					}else if ("QDisassembleServ".equals(url)) {
						QType = "QDisassembleServ";
					}else if ("QGridMsg".equals(url)) {
						QType = "QGridMsg";
						pararmName = "QGridName";
					}else if ("QNDoWork".equals(url)) {
						QType = "QNDoWork";
					}else if ("QNReadWork".equals(url)) {
						QType = "QNReadWork";
					}else if ("QNearbyInfo".equals(url)) {
						QType = "QNearbyInfo";
					}else if ("QNearbyGrid".equals(url)) {
						QType = "QNearbyGrid";
					}
					// A null or empty search text becomes "" and is written back to the field.
					paramValue = StringUtil.isNullOrEmpty(paramValue) ? "" : paramValue;
					// With an empty pararmName, this segment becomes "&=" followed by whatever
					// toStringJCE returns for the value.
					String jsonUrl = "JSONHomePage?QType=" + QType+"&latnId="+getLatnId()+"&pageNum="+pageNum+"&managerId="+getManagerId()+"&"+pararmName+"="+toStringJCE(paramValue)+"&areaId="+getAreaID();
					// Income and handset lists use the IMCss endpoint with the cycle from
					// getStatCycleId or getDayStatCycleId instead, and send no search text.
					if("MyIncomByMonth".equals(url)){ // 收入
						jsonUrl = "IMCss?sqlName="+QType+"&statCycle="+getStatCycleId()+"&pageNum="+pageNum;
					}else if ("QServ4S".equals(url) || "QTMITV".equals(url)) {
						jsonUrl = "IMCss?sqlName="+QType+"&statCycle="+getDayStatCycleId()+"&pageNum="+pageNum;
					}
					// The coordinates are appended to every form of the URL, the IMCss ones
					// included.
					jsonUrl = jsonUrl + "&X_Coordinate="+X_Coordinate+"&Y_Coordinate="+Y_Coordinate;
					
					String body = getBody(jsonUrl);
					// 解析出的是数组JSONArray，具体到数组里某一个和字段时再解析
					array = new JSONArray(body);
					
					System.out.println("---:::"+array.length());
					// An empty array falls through to a what=2 reply.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {

							obj = array.getJSONObject(i);
							// A new map per row, since pageItems keeps a reference to each one.
							item = new HashMap<String, Object>();
							String paramValue0 = "";
							String paramValue1 = "";
							String paramValue2 = "";
							String paramValue3 = "";
							String paramValue4 = "";
							String paramValue5 = "";
							
							// Each url fills paramValue0 to paramValue5 from its own JSON keys,
							// and slots a url does not fill stay "". getString throws on a missing
							// key, which drops the whole page through the catch below.
							if("QCustMsg".equals(url)){
								
								paramValue0 = "  " +obj.getString("custId");
								paramValue1 = "  " +obj.getString("custName");
								paramValue2 = "  " + obj.getString("custAddr");
								paramValue3 = "  [" + StringUtil.toNotNullString(obj.getString("custType"))+"]" +  "联系方式："  + StringUtil.toNotNullString(obj.getString("linkMan"));
							}else if("QGridMsg".equals(url) || "QNearbyGrid".equals(url)){
								paramValue0 = "  " +obj.getString("gridId");
								paramValue1 = "  " +obj.getString("gridName");
								paramValue2 = "  "+ obj.getString("gridTypeName");
								paramValue3 = "  " +obj.getString("gridAddr");
							}else if ("QServMsg".equals(url)) {
								paramValue0 = "  " +obj.getString("servId");
								paramValue1 = "  " +obj.getString("servName");
								paramValue2 = "  "+ obj.getString("accNbr");
								paramValue3 = "  " + obj.getString("servAddr");
							}else if ("QWarnCust".equals(url)) {
								paramValue0 = "  " +obj.getString("value");		// 服务号码
								paramValue1 = "  " + StringUtil.toNotNullString(obj.getString("keyId"))+"["+StringUtil.toNotNullString(obj.getString("threeKey"))+"]";// 服务号码
								paramValue2 = "  "+ obj.getString("firstKey");	// 业务品牌
								paramValue3 = "  " + obj.getString("secondKey");	// 服务状态
							}else if ("QMCustOwe".equals(url)) { // 客户编号
								paramValue0 = "  " +obj.getString("custId");			//客户编号
								paramValue1 = "  " +obj.getString("custName");	    	//客户名称
								paramValue2 = "  "+ obj.getString("linkNbr");			//联系号码
								paramValue3 = "  " + obj.getString("owe")+"元";		//欠费金额
							} else if("QMaturityServ".equals(url)){
								paramValue0 = "  " +obj.getString("value");			//服务号码
								paramValue1 = "  " + obj.getString("firstKey");		//业务品牌
								paramValue2 = "  "+ obj.getString("secondKey");			//服务状态
								paramValue3 = "  " + obj.getString("threeKey");			//合约状态
								paramValue4 = "  " + StringUtil.toNotNullString(obj.getString("fourKey"))+"-"+ StringUtil.toNotNullString(obj.getString("fiveKey"));
							}else if("QNearbyCust".equals(url)){
								paramValue0 = "  " +obj.getString("value");			//客户编号
								paramValue1 = "  " +obj.getString("keyId");	    	//客户名称
								paramValue2 = "  "+ obj.getString("firstKey");			//服务号码
								paramValue3 = "  " + obj.getString("fiveKey");			//客户地址
								paramValue4 = "  [" + StringUtil.toNotNullString(obj.getString("secondKey"))+"]" + StringUtil.toNotNullString(obj.getString("sixKey"))+"-"+ StringUtil.toNotNullString(obj.getString("sevenKey"));			//客户类型
							}else if("QTMBroadband".equals(url) || "QTMTianYi".equals(url)){
								paramValue0 = "  " +obj.getString("value");			// 服务号码
								paramValue1 = "  " + obj.getString("keyId");	    // 服务号码
								paramValue2 = "  "+ obj.getString("firstKey");		// 业务品牌
								paramValue3 = "  " + obj.getString("secondKey");	// 服务状态
								
							}else if("QServ4S".equals(url) || "QTMITV".equals(url)){
								paramValue0 = "  " +obj.getString("prod_id");	// 产品编号
								paramValue1 = " 用户号码： " +obj.getString("acc_nbr");	    // 服务号码
								paramValue2 = " 品牌： "+ obj.getString("mtrl_spec_nm"); // 物料品牌名称
								paramValue3 = " 型号： " + obj.getString("mtrl_brand");	 // 物料型号
								paramValue4 = " 智能机类型 " + obj.getString("terminal_type_name");	 // 智能机类型
								paramValue5 = " 出库时间： " + obj.getString("in_out_dt");	 // 出库时间
							}else if("MyIncomByMonth".equals(url)){
								
								// optString returns "" for a missing key instead of throwing, and
								// paramValue0 stays empty for this url.
								paramValue1 = "    ★总收入："+obj.optString("sum1")+"元";
								paramValue2 = "  现费收入："+obj.optString("sum3")+"元";
								paramValue3 = "  计费收入："+obj.optString("sum2")+"元";
								paramValue4 = "  收入账期："+obj.optString("stat_cycle_id")+"月";
							}else if("QDisassembleServ".equals(url)){
								paramValue0 = "  " +obj.getString("value");			//行政组织
								paramValue1 = "  " +obj.getString("keyId");	    	//客户名称
								paramValue2 = "  "+ obj.getString("firstKey");		//服务类型
								paramValue3 = "  " + obj.getString("secondKey");	//客户地址
								paramValue4 = "  " + obj.getString("threeKey");		//业务品牌
							}else if ("QNDoWork".equals(url) || "QNReadWork".equals(url)) {
								paramValue0 = "  " +obj.getString("workId");			//业务流水
								paramValue1 = "  " +obj.getString("workTitle");	    	//主题
								paramValue2 = "  "+ obj.getString("createManager");
								paramValue3 = "  " + obj.getString("createDate");
							}else if ("QNearbyInfo".equals(url)) {
								paramValue0 = "  " +obj.getString("infoId");			//信息编号
								paramValue1 = "  " +obj.getString("infoName");	    	//信息标题
								paramValue2 = "  "+ obj.getString("gridName");       //所属网格    
								paramValue3 = "  " + obj.getString("managerName");	//发布经理
								paramValue4 = "  " + obj.getString("createDate");	    //发布时间
							}
							
							item.put("paramValue0", paramValue0);		
							item.put("paramValue1", paramValue1);
							item.put("paramValue2", paramValue2);
							item.put("paramValue3", paramValue3);
							item.put("paramValue4", paramValue4);
							item.put("paramValue5", paramValue5);
							pageItems.add(item);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = pageItems;
						mHandler.sendMessage(msg);
						// return keeps the empty-result message below from also being sent.
						return;
					}
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					// Any network or parse error is reported the same way as an empty page.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			};

		}.start();
	}
	
	@Override
	public void onClick(View v) {
		// Count buttons open their detail list only when the count is known and not "0"; a null
		// count means its reply has not arrived yet.
		switch (v.getId()) {
		
		case R.id.editText_day:
			// mMonth stays zero-based here, as the dialog expects.
			DatePickerDialog mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			mDialog.show();
			break;

		case R.id.query_tv1:
			if (("0".equals(index1)) || (index1 == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "ServAdd");
	         	// getText returns a CharSequence, so the CharSequence overload of putExtra stores
	         	// the date as a CharSequence, not a String.
	         	i.putExtra("statCycleDay", editText_day.getText());
				startActivity(i);
			}
			break;
		case R.id.query_tv2:
			if ( ("0".equals(index2)) || (index2 == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "ServReduce");
	         	i.putExtra("statCycleDay", editText_day.getText());
				startActivity(i);
			}
			break;
		case R.id.query_tv3:
			if ( ("0".equals(index3)) || (index3 == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "Serv3");
	         	i.putExtra("statCycleDay", editText_day.getText());
				startActivity(i);
			}
			break;
		case R.id.query_tv4:
			if ( ("0".equals(index4)) || (index4 == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "Serv4");
	         	i.putExtra("statCycleDay", editText_day.getText());
				startActivity(i);
			}
			break;
		// The customer-change buttons send no date; they open their lists by url alone.
		case R.id.btnClientAdd:
			if ("0".equals(strClientAdd) || (strClientAdd == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "ClientAdd");
				startActivity(i);
			}
			break;
		case R.id.btnClientReduce:
			if ("0".equals(strClientReduce) || (strClientReduce == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "ClientReduce");
				startActivity(i);
			}
			break;
		case R.id.btnClientComplaint:
			if ("0".equals(strClientComplaint) || (strClientComplaint == null)) {
				toast();
			} else {
				Intent i = new Intent(this,SearchInfoActivity.class);
	         	i.putExtra("url", "ClientComplaint");
				startActivity(i);
			}
			break;
			
		}

	}

	/**
	 * 在视图树中递归查找DatePicker
	 */
	
	private DatePicker findDatePicker(ViewGroup parent) {  
	
	        // Depth-first search that checks each child before descending into it and returns the
	        // first DatePicker found, or null if there is none.
	        if(parent==null){  
	            return null;  
	        }  
		
		        int childCount = parent.getChildCount();  
		        for (int i = 0; i < childCount; i++) {
	           
					View child = parent.getChildAt(i);  
	
		            if (child instanceof DatePicker) {  
		                return (DatePicker) child;  
		            } else if (child instanceof ViewGroup) {  
		                DatePicker result = findDatePicker((ViewGroup) child);  
		                if (result != null)  
		                    return result;  
		            }  
		        }  
	        return null;  
   }
	
	
	
	// 查询客户变更指标
		public void queryClientInfoChange() {
			// Shows the dialog that the handler cancels on the reply.
			showLoadProgressDialog();
			new Thread(new Runnable() {
				public void run() {
					// Sends dateTimeI, the yesterday value set in onCreate.
					String jsonUrl = "JSONHomePage?QType=QCustChangeInfo"+"&latnId="+getLatnId()+"&managerId="+getManagerId()+"&dateTime="+dateTimeI+"&areaId="+getAreaID();
					System.out.println(jsonUrl);
					try {
						String body = getBody(jsonUrl);
						// 解析出的是数组JSONArray，具体到数组里某一个和字段时再解析
						JSONArray array = new JSONArray(body);
						if (array.length() > 0) {
							// Only the first element is read, and it must hold clientAdd,
							// clientReduce and clientComplaint for case 17.
							JSONObject obj = array.getJSONObject(0);
							Message msg = new Message();
							msg.obj = obj;
							msg.what = 17;
							mHandler.sendMessage(msg); // 向Handler发送消息,更新UI
						} else {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
                        
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				};
			}).start();
		}
		
	// 查询服务指标
		public void queryDataIndex() {
			showLoadProgressDialog();
			new Thread(new Runnable() {
				public void run() {

					try {
						// The date is the current text of editText_day: yesterday from onCreate or
						// the last pick, in yyyyMMdd.
						String jsonUrlIndex = "JSONHomePage?QType=QServMsgIndex"+"&latnId="+getLatnId()+"&managerId="+getManagerId()+"&dateTime="+editText_day.getText();
						
						Log.i("jsonUrlIndex:", jsonUrlIndex);
						String bodyIndex = getBody(jsonUrlIndex);
						// Writes the shared array, obj and item fields that queryData also uses;
						// case 3 reads item after this message.
						array = new JSONArray(bodyIndex);
						if (array.length() <= 0) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}else {
							if (array.length() > 0) {
								// The last element is used, unlike queryClientInfoChange, which
								// takes the first.
								obj = array.getJSONObject(array.length()-1);
								item = new HashMap<String, Object>();
								// obj.get returns the raw JSON value and throws if a key is
								// missing, which sends what=2 instead.
								item.put("index1", obj.get("userAdd"));
								item.put("index2", obj.get("userReduce"));
								item.put("index3", obj.get("disassemble"));
								item.put("index4", obj.get("downtime"));
							}
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				};
			}).start();
		}
	
	/**
	 * Shown when a count button is tapped while its count is null or "0".
	 */
	public void toast(){
		Toast.makeText(this, "无清单数据", Toast.LENGTH_SHORT).show();
	}

}
