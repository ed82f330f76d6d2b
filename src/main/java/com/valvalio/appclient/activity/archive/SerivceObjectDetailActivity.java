/*
 * Shows the details and contact of one service object, taken from the "bean" and "nameBean"
 * parcelables. init must run before touch, because touch attaches listeners to the views that init
 * looks up. The product button shows a dialog and calls requestProduct, whose worker thread posts
 * message 6 with a product list bundle or message 7 to handler; handler then opens
 * ProductListActivity or shows a failure toast. The circuit button opens
 * SerivceObjectCircuitTypeActivity with the service id, and the two phone fields open the dialer.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.LinkManMessageBean;
import com.valvalio.appclient.aid.ProductBean;
import com.valvalio.appclient.domain.ServiceNameBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务对象详情页
 */
public class SerivceObjectDetailActivity extends JSONWadeActivity {

	// 服务对象名称
	private TextView fuwuduixiangmingcheng;
	// 中标标志
	private TextView zhongbiaobiaoshi;
	// 预警标志
	private TextView yujingbiaozhi;
	// 客户群等级
	private TextView kehuqundengji;
	// 地址
	private TextView dizhi;
	// 区域
	private TextView quyu;
	// 客户类型
	private TextView kehuleixing;
	// 客户名称
	private TextView customerName;
	// 客户手机号码
	private TextView customerMobilePhone;
	// 客户办公电话
	private TextView customerOfficePhone;
	// 产品信息按钮
	private Button productButton;
	// 电路信息按钮
	private Button circuitButton;

	/**
	 * First holds the launching intent in init, then is overwritten each time the circuit button
	 * is clicked; the handler and the phone listeners use local intents instead.
	 */
	private Intent intent;
	private LinkManMessageBean linkManBean;
	private ServiceNameBean serviceNameBean;
	/**
	 * Assigned in onCreate after touch(). requestProduct only uses it once a click happens, and
	 * that can only follow onCreate returning.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchobjectdetails);		
		init();
		touch();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for both 6 and 7, so the dialog shown by the product button is always
				// closed.
				ProgressDialogUtil.dismiss();
				switch (msg.what) {
				// 6 carries the "productList" bundle built in requestProduct. 7 means the product
				// array was empty or the request failed.
				case 6:
					Intent intent = new Intent(SerivceObjectDetailActivity.this,
							ProductListActivity.class);
					intent.putExtras(msg.getData());
					// ProductListActivity receives the service id next to the copied "productList"
					// extra.
					intent.putExtra("serviceId", serviceNameBean.getServiceId());
					startActivity(intent);
					break;
				case 7:
					ToastUtil.showShortToast(SerivceObjectDetailActivity.this, "数据加载失败，请重新请求");
					break;
				}
			}
		};

	}

	/**
	 * 按钮事件设置
	 */
	private void touch() {

		// 产品信息
		productButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressDialogUtil.show(SerivceObjectDetailActivity.this,
						"正在请求数据，请稍后", true);
				// The second argument becomes the page number, so this first request sends
				// "&PageNum=1".
				requestProduct(serviceNameBean.getServiceId(), 1);
			}
		});

		// 电路信息
		circuitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				intent = new Intent(getApplicationContext(),
						SerivceObjectCircuitTypeActivity.class);
				// SerivceObjectCircuitTypeActivity.initWidget reads this "keyName" extra as the
				// service id for its query.
				intent.putExtra("keyName", serviceNameBean.getServiceId());
				startActivity(intent);

			}
		});

		customerOfficePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统自带的拨打电话
				Uri uri = Uri.parse("tel:"
						+ customerOfficePhone.getText().toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});

		customerMobilePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统自带的拨打电话
				Uri uri = Uri.parse("tel:"
						+ customerMobilePhone.getText().toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Both parcelables must be present, or the first getter call on the missing bean below
		// throws a NullPointerException. If the intent has no extras at all, getExtras() already
		// returns null.
		intent = this.getIntent();
		linkManBean = (LinkManMessageBean) intent.getExtras().getParcelable(
				"bean");
		serviceNameBean = (ServiceNameBean) intent.getExtras().getParcelable(
				"nameBean");

		fuwuduixiangmingcheng = (TextView) this
				.findViewById(R.id.fuwuduixiangmingcheng);
		// The literal text "null" is shown as an empty field. The same rule is repeated for every
		// field below.
		if ("null".equals(serviceNameBean.getServiceName()))
			fuwuduixiangmingcheng.setText("");
		else
			fuwuduixiangmingcheng.setText(serviceNameBean.getServiceName());

		zhongbiaobiaoshi = (TextView) this.findViewById(R.id.zhongbiaobiaoshi);
		if ("null".equals(serviceNameBean.getGuaranteeFlag()))
			zhongbiaobiaoshi.setText("");
		else
			zhongbiaobiaoshi.setText(serviceNameBean.getGuaranteeFlag());

		yujingbiaozhi = (TextView) this.findViewById(R.id.yujingbiaozhi);
		if ("null".equals(serviceNameBean.getWaringFlag()))
			yujingbiaozhi.setText("");
		else
			yujingbiaozhi.setText(serviceNameBean.getWaringFlag());

		kehuqundengji = (TextView) this.findViewById(R.id.kehuqundengji);
		if ("null".equals(serviceNameBean.getGroupLevel()))
			kehuqundengji.setText("");
		else
			kehuqundengji.setText(serviceNameBean.getGroupLevel());

		dizhi = (TextView) this.findViewById(R.id.dizhi);
		if ("null".equals(serviceNameBean.getServiceAddr()))
			dizhi.setText("");
		else
			dizhi.setText(serviceNameBean.getServiceAddr());
		
		quyu = (TextView) this.findViewById(R.id.quyu);
		if ("null".equals(serviceNameBean.getArea()))
			quyu.setText("");
		else
			quyu.setText(serviceNameBean.getArea());

		kehuleixing = (TextView) this.findViewById(R.id.kehuleixing);
		if ("null".equals(serviceNameBean.getServLevel()))
			kehuleixing.setText("");
		else
			kehuleixing.setText(serviceNameBean.getServLevel());

		customerName = (TextView) this.findViewById(R.id.customerName);
		if ("null".equals(linkManBean.getContactName()))
			customerName.setText("");
		else
			customerName.setText(linkManBean.getContactName());

		customerMobilePhone = (TextView) this
				.findViewById(R.id.customerMobilePhone);
		if ("null".equals(linkManBean.getMobilePhn()))
			customerMobilePhone.setText("");
		else
			customerMobilePhone.setText(linkManBean.getMobilePhn());

		customerOfficePhone = (TextView) this
				.findViewById(R.id.customerOfficePhone);
		if ("null".equals(linkManBean.getOfficePhn()))
			customerOfficePhone.setText("");
		else
			customerOfficePhone.setText(linkManBean.getOfficePhn());

		// touch() calls setOnClickListener on both buttons, so these lookups must have run first.
		productButton = (Button) this.findViewById(R.id.findProduct);
		circuitButton = (Button) this.findViewById(R.id.findCircuit);
	}

	/**
	 * 请求数据
	 * 
	 * @param serviceId
	 *            服务对象ID
	 */
	public void requestProduct(final String serviceId,final int totalNum) {

		// For example, serviceId " 42 " with totalNum 1 gives
		// "JSONPFIntfWS?QType=QServObjPT&service_id=42&PageNum=1". trim runs on the calling UI
		// thread, before the worker starts.
		final String jsonUil = "JSONPFIntfWS?QType=QServObjPT" + "&service_id="
				+ serviceId.trim() + "&PageNum=" + totalNum;
		// This outer try only wraps creating and starting the thread; failures inside run are
		// handled by the inner catch.
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
						String responses = getBody(jsonUil);
						JSONArray array = new JSONArray(responses);
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ProductBean bean = new ProductBean();
								// prodNum and prodTypeId are stored with display labels, so "3"
								// becomes "产品数量：3"; prodSpecId is stored raw.
								bean.setProdNum("产品数量："
										+ obj.getString("prodNum"));
								bean.setProdSpecId(obj.getString("prodSpecId"));
								bean.setProdTypeId("产品类型："
										+ obj.getString("prodTypeId"));
								productList.add(bean);
							}
							// The bundle is attached only for what 6; what 7 carries no data.
							msg.what = 6;
							bundle.putParcelableArrayList("productList",
									productList);
							msg.setData(bundle);
						} else {
							msg.what = 7;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure sends 7, so the handler still dismisses the dialog and shows
						// the failure toast.
						handler.sendEmptyMessage(7);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(ApplicationGlobal.isFinishing){
			finish();
			System.exit(0);
		} 
	}

}
