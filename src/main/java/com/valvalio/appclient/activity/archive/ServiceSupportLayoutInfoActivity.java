/*
 * Shows one service order's basic details, passed in through the launching Intent, and on request
 * loads that order's tracking list from the server. onCreate fills the detail fields and wires two
 * tabs: the basic-info tab shows the detail panel, and the progress tab hides it and starts a
 * background fetch. getXmlInfo runs on that worker thread, stores the returned XML in xmlString
 * and posts message 1, or posts 2 on an empty reply or any error. The Handler then runs on the
 * main thread, parses xmlString with MySAXParser and binds the parsed rows to the ListView. The
 * fetch therefore has to complete before message 1 is handled, because that is the only point
 * where xmlString gets its value.
 */
package com.valvalio.appclient.activity.archive;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.control.RSSFeed;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.MySAXHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ServiceSupportLayoutInfoActivity  extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_more;
	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private LinearLayout iv_home_z;
	private LinearLayout iv_search_z;
	private LinearLayout iv_show_z;
	private LinearLayout iv_set_z;
	private ImageView iv_home_r;
	private ImageView iv_home_l;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private ImageView iv_set_l;
	private ImageView iv_home_z_c;
	private ImageView iv_search_z_c;
	private ImageView iv_show_z_c;
	private ImageView iv_set_z_c;
	private ImageView iv_set_r;
	private LinearLayout LinearLayout_serv_info;
	private ListView lv;//跟踪单
	private TextView button_basicInfo;
	private TextView tv_progress;
	/**
	 * Created in onCreate on the main thread, so the messages getXmlInfo posts from its worker
	 * thread are handled on the main thread, where views may be changed.
	 */
	private Handler mHandler;
	
	private String title;
	private String inteOrderId;
	private String servTypeId;
	private String partyName;
	private String co_id;
	private String contactInfo;
	private String key;
	private String area;
	private String state;
	
	private RSSFeed feed;
	
	private JSONObject obj;//跟踪单
	private JSONArray array;
	private String xmlString;//跟踪单
	private List<Map<String, Object>> data ;
	
	private TextView accnbr_show;
	private TextView serv_name_show;
	private TextView serv_grade_show;
	private TextView serv_address_show;
	private TextView state_show;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.servicesupportlayoutinfo);
		initMenu(this, 2);
		findViewById();
		//获取值
		title = this.getIntent().getStringExtra("title");//用户名号
		// inteOrderId is also the value getXmlInfo sends to the server, so a null extra makes that
		// fetch fail and report message 2.
		inteOrderId = this.getIntent().getStringExtra("inteOrderId");//业务流水号
		servTypeId = this.getIntent().getStringExtra("servTypeId");//业务类型
		partyName = this.getIntent().getStringExtra("partyName");//申请人
		co_id = this.getIntent().getStringExtra("co_id");//EPRM系统用户ID
		contactInfo = this.getIntent().getStringExtra("contactInfo");//地址
		key = this.getIntent().getStringExtra("key");//用于区分，用于确定跳入跟踪单
		area = this.getIntent().getStringExtra("area");
		
		//步骤1：将数据展示到页面上
		//将用户名号、业务流水号等展示到页面上
		accnbr_show.setText(title);
		serv_name_show.setText(inteOrderId);
		serv_grade_show.setText(servTypeId);
		serv_address_show.setText(contactInfo);
		// The last detail field shows the "area" extra; the "state" field is never read from the
		// Intent.
		state_show.setText(area);
		//步骤2：进度展示
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is cancelled before the switch, so it closes for every message code,
				// including unknown ones.
				progressDialog.cancel();
				switch (msg.what) { 
				    case 1:
				    	lv.setVisibility(View.VISIBLE);
				    	// MySAXParser returns null when parsing fails; that is told as message 2 is.
				    	feed=MySAXParser(xmlString);//将XML字符串，转换成自定义标签对应的ArrayList。
				    	if (feed == null) {
				    		Toast.makeText(ServiceSupportLayoutInfoActivity.this, "未取到相关数据", Toast.LENGTH_SHORT).show();
				    		break;
				    	}
						// Rows are read from the parsed feed; an empty list shows a toast rather
						// than an empty adapter.
						data = feed.getAllItemForListView();
						if (data.size()>0) {
							final CommonListAdapter4 adapter4 = new CommonListAdapter4(
									ServiceSupportLayoutInfoActivity.this, data,1);
							lv.setAdapter(adapter4);
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Only marks the tapped row in the adapter; no other screen is
									// opened.
									adapter4.setSelectItem(position);
								} 
							});
						}else {
							Toast.makeText(ServiceSupportLayoutInfoActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
						}
				    	break;
				    case 2:
				    	//返回的数组为空（长度为0），或请求、解析失败
				    	Toast.makeText(ServiceSupportLayoutInfoActivity.this, "未取到相关数据", Toast.LENGTH_SHORT).show();
				    	break;
				    default:
				    	break;
				}
			}
		};

		//点击进入基本信息
		button_basicInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Switches to the basic-info tab: the detail panel is shown, the list is hidden
				// and the two tab backgrounds swap.
				LinearLayout_serv_info.setVisibility(View.VISIBLE);
				button_basicInfo.setBackgroundResource(R.drawable.cust_info_2_02);
				tv_progress.setBackgroundResource(R.drawable.cust_info_2_08);
				lv.setVisibility(View.GONE);
			}
		});
		//点击进入进度查看
		tv_progress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				LinearLayout_serv_info.setVisibility(View.GONE);
				button_basicInfo.setBackgroundResource(R.drawable.cust_info_2_08);
				tv_progress.setBackgroundResource(R.drawable.cust_info_2_02);
				// Each tap on the progress tab starts a new fetch, so repeated taps re-query the
				// server and rebuild the list.
				lv.setVisibility(View.VISIBLE);
				
				showLoadProgressDialog();
				// The network call runs off the main thread; its result reaches the UI only
				// through mHandler.
				new Thread() {
					public void run() {
						getXmlInfo("QRecieveI");//调用跟踪单接口
					}
				}.start();
			}
		});
		
	}
	
	/**
	 * Overloads the framework's findViewById(int) with a no-argument version that looks up and
	 * caches every view used here. It must run before any field it sets is used.
	 */
	public void findViewById() {
		accnbr_show = (TextView) findViewById(R.id.accnbr_show);
		serv_name_show = (TextView) findViewById(R.id.serv_name_show);
		serv_grade_show = (TextView) findViewById(R.id.serv_grade_show);
		serv_address_show = (TextView) findViewById(R.id.serv_address_show);
		state_show = (TextView) findViewById(R.id.state_show);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		button_basicInfo = (TextView) findViewById(R.id.button_basicInfo);
		imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
		imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
		imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
		imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
		
		LinearLayout_serv_info = (LinearLayout) findViewById(R.id.RelativeLayout_serv_info);//基本信息
		lv = (ListView) findViewById(R.id.listView1);//跟踪单
		// A transparent cache colour hint stops the list from showing a solid background while it
		// scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);
	}
	
	/*
	 *调用跟踪单接口 
	 */
	public void getXmlInfo(String QType){
		try {
			// The co_id query parameter carries the trimmed inteOrderId, not the co_id extra.
			String xmlInfosString = getBody("JSONPFIntfWS?QType="+QType+"&co_id="+inteOrderId.trim());
			System.out.println("JSONPFIntfWS?QType="+QType+"&co_id="+inteOrderId.trim());
			array = new JSONArray(xmlInfosString);
			if(array.length()>0){
				obj=array.getJSONObject(0);
				// Only the first array element is used, and only its recieveInfoXml field is kept;
				// a missing field throws and ends up as message 2.
				xmlString=obj.getString("recieveInfoXml");
				Message msg=new Message();
				msg.what=1;
				mHandler.sendMessage(msg);
			}else{
				//返回的数组为空
				Message msg=new Message();
				msg.what=2;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network, JSON or a null order id, is reported the same way as
			// an empty reply.
			mHandler.sendEmptyMessage(2);
		}
	}
	/** 
	 * 将字符串转换成RSSFeed(自定义模型)--需要fromxml自定义的标签；设置FeedItem这个模型
	 */ 
	public RSSFeed MySAXParser(String xml){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// MySAXHandler matches elements by localName, which a parser fills only with namespaces on.
			factory.setNamespaceAware(true);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			MySAXHandler mySAXHandler = new MySAXHandler();
			xmlReader.setContentHandler(mySAXHandler);
			//外部实体一律解析为空内容
			xmlReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to an empty stream, so a DOCTYPE or entity
					// reference in the server XML never causes a lookup outside the string.
					return new InputSource(new StringReader(""));
				}
			});
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);

			xmlReader.parse(source);
			// The handler builds the feed while parsing, so the result is read only after parse
			// returns.
			return mySAXHandler.getRSSFeed();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions; callers must handle null.
		return null;
	}
	/*
	 * 退出程序
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
		// A global exit flag set elsewhere makes any resumed screen close itself and end the
		// process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
}
