/*
 * Loads the package detail records for the offer spec id passed in the intent. onCreate reads
 * offerSpecId and sets up the menu. Each onResume first checks ApplicationGlobal.isFinishing and,
 * if it is set, finishes the activity and exits the process. Otherwise it shows the loading dialog
 * and starts a background fetch. The thread parses the JSON array into MenuMarketing objects and
 * posts 17, 19 or 18 to handler; handler shows a toast for 18 and 19, finishes the activity on 19,
 * and dismisses the dialog in every case.
 */
package com.valvalio.appclient.activity.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.domain.MenuMarketing;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 营销产品，包权
 */
public class MenuMarketingDetailsActivity extends JSONWadeActivity implements
	MenuItem.OnMenuItemClickListener {

	private RelativeLayout imageView_home;
	private RelativeLayout imageView_show;
	private RelativeLayout imageView_search;
	private RelativeLayout imageView_more;

	private LinearLayout iv_home_z;
	private ImageView iv_home_l;
	private ImageView iv_home_r;
	private ImageView iv_home_z_c;

	private LinearLayout iv_set_z;
	private ImageView iv_set_l;
	private ImageView iv_set_r;
	private ImageView iv_set_z_c;


	private LinearLayout iv_show_z;
	private ImageView iv_show_l;
	private ImageView iv_show_r;
	private ImageView iv_show_z_c;
	
	private LinearLayout iv_search_z;
	private ImageView iv_search_l;
	private ImageView iv_search_r;
	private ImageView iv_search_z_c;

	//数据
	private JSONArray array;
	/**
	 * Replaced at the start of each fetch, so repeated resumes do not accumulate entries.
	 */
	private List<MenuMarketing> menuMarketings;

	//request
	private String offerSpecId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.menumarketing_details);
		init();
		initMenu(MenuMarketingDetailsActivity.this,2);
	}

	private void init() {
		// If the extra is absent this is null, and the query string then carries the text null.
		offerSpecId = getIntent().getStringExtra("offerSpecId");
		System.out.println("offerSpecId:"+offerSpecId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked before getData so that a closing application does not start a new fetch.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}

		// Runs on every resume, so returning to this screen fetches and parses the data again.
		getData();

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 18:
				ToastUtil.showLongToast(MenuMarketingDetailsActivity.this, "获取数据网络发生异常");
				break;
			case 19:
				ToastUtil.showLongToast(MenuMarketingDetailsActivity.this, "没查找到匹配的数据");
				finish();
				break;
			default:
				break;
			}
			// Dismisses the dialog opened in getData after every message, including 17, which has
			// no case of its own.
			progressDialog.dismiss();
		}
	};

	private void getData(){
		showLoadProgressDialog();
		new Thread(){
			public void run() {
				// The list is created before the try, so it is empty rather than stale when the
				// request fails.
				menuMarketings = new ArrayList<MenuMarketing>();
				try {
					String url = "JSONMenuMarket?QType=QPackageDetail&OfferSpecId="+offerSpecId;
					String reString;
					reString = getBody(url);
					System.out.println("JSONMenuMarket?QType=QPackageDetail&OfferSpecId="+offerSpecId);
					
					array = new JSONArray(reString);
					if(array.length() >0){
						for(int i = 0;i<array.length();i++){
							MenuMarketing menuMarketing = new MenuMarketing();
							// getJSONObject throws if an element is not an object, which sends the
							// whole load to code 18.
							menuMarketing.JsonToField_Detail(array.getJSONObject(i));
							menuMarketings.add(menuMarketing);
						}
						// Sent only after every element has been converted and added to
						// menuMarketings.
						handler.sendEmptyMessage(17);
					}else{
						handler.sendEmptyMessage(19);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			}
		}.start();
	}

}
