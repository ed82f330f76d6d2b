/*
 * Lists the services found for one location, one page at a time. init reads grid, building, cell,
 * tenement and service values from the Intent, and onCreate then loads page 1. getData fetches the
 * page for pageNum on a worker thread, turns each JSON object into a RoomProductInventory, and
 * posts what 17 with the rows, 19 for an empty page or 18 on any exception. handler appends the
 * rows, sets up or advances the adapter, and dismisses the dialog. Tapping the row just past the
 * last item loads the next page, a data row opens ServMsgMainActivity, and the claim button opens
 * GridUserClaimsActivity.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.grid.GridUserClaimsActivity;
import com.valvalio.appclient.control.RoomProductInventoryAdapter;
import com.valvalio.appclient.domain.RoomProductInventory;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoomProductInventoryActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener{
	private RoomProductInventoryAdapter adapter;
	private List<RoomProductInventory> roomProductInventories;
	private ListView lvProductInventors;
	private String gridId, cellNo,buildingId,tenementId,buildingName,gridName,judge,
			servId,accNbr,servName;
	/**
	 * pageNum is the page to request next; it is reset to a fresh list only at 1, and what 18
	 * steps it back so a failed page can be asked for again.
	 */
	private int pageNum = 1;  //分页
	public Button btnClaimUser;
	
	private ImageView iv_home_l, iv_home_r, iv_search_l, iv_search_r,
	iv_show_l, iv_show_r, iv_set_l, iv_set_r;
	private LinearLayout iv_home_z, iv_show_z, iv_search_z, iv_set_z;
	private ImageView iv_home_z_c, iv_show_z_c, iv_search_z_c, iv_set_z_c;
	private RelativeLayout imageView_search, imageView_home, imageView_show,
	imageView_more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roomproductinventory);
		init();
		initMenu(this,2);
		getData();
	}

	private void init(){
		lvProductInventors = (ListView)findViewById(R.id.lvProductInventors);
		btnClaimUser = (Button)findViewById(R.id.btnClaimUser);
		btnClaimUser.setOnClickListener(clickListener);
		lvProductInventors.setOnItemClickListener(itemClickListener);
		gridId = getIntent().getStringExtra("gridId");
		gridName = getIntent().getStringExtra("gridName");
		cellNo = getIntent().getStringExtra("cellNo");
		buildingId = getIntent().getStringExtra("buildingId");
		buildingName = getIntent().getStringExtra("buildingName");
		tenementId = getIntent().getStringExtra("tenementId");
		judge = getIntent().getStringExtra("judge");
		accNbr = getIntent().getStringExtra("accNbr");
		servName = getIntent().getStringExtra("servName");
		servId = getIntent().getStringExtra("servId");
	}
	
	/**
	 * The ten values read in init are passed on under the same keys, so GridUserClaimsActivity
	 * receives what this screen was given.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnClaimUser:
				Intent intent = new Intent(RoomProductInventoryActivity.this,GridUserClaimsActivity.class);
				intent.putExtra("buildingId", buildingId);
				intent.putExtra("buildingName", buildingName);
				intent.putExtra("gridName", gridName);
				intent.putExtra("gridId", gridId);
				
				intent.putExtra("judge", judge);
				intent.putExtra("servName", servName);
				intent.putExtra("accNbr", accNbr);
				intent.putExtra("servId", servId);
				intent.putExtra("cellNo", cellNo);
				intent.putExtra("tenementId", tenementId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With N rows per page, the adapter on page 2 and 2N + 1 rows, position 2N + 1 is the
			// row just past the last item, which is the "more" row.
			int listNum = JsonAConUtil.pageNums*adapter.getPageNum();
			if(position ==  roomProductInventories.size()){ //点击更多的时候
				// pageNum is raised before the fetch; if the fetch fails, what 18 lowers it again.
				pageNum++;
				getData();
			}
			else{
				// Any position below the list size indexes roomProductInventories directly to get
				// that row's servID.
				Intent intent = new Intent(RoomProductInventoryActivity.this,ServMsgMainActivity.class);
				intent.putExtra("servId", roomProductInventories.get(position).servID);
				startActivity(intent);
			}
		}
	};

	public void getData(){
		// The progress dialog is shown on the calling thread before the worker starts, and handler
		// dismisses it after every outcome code.
		showLoadProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This runs on the worker thread: page 1 gets a new empty list, and later pages
				// keep the current list so handler can append to it.
				roomProductInventories = pageNum == 1 ? new ArrayList<RoomProductInventory>():roomProductInventories;
				// The values are appended as they are, so a missing Intent extra appears as the
				// text null.
				String jsonUrl = "JSONGrid?QType=QServListByT"
						+ "&gridId=" + gridId + "&latnId=" + getLatnId() + "&cellNo=" + cellNo + "&buildingId=" + buildingId
						+ "&tenementId=" + tenementId + "&pageNum=" + pageNum;
				try {
					String body = getBody(jsonUrl);
					JSONArray array = new JSONArray(body);
					// Rows are gathered in a separate list and handed to the main thread, so the
					// list the adapter shows changes only in handleMessage.
					List<RoomProductInventory> rows = new ArrayList<RoomProductInventory>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							RoomProductInventory productInventory = new RoomProductInventory();
							productInventory.JsonToField(array.getJSONObject(i));
							rows.add(productInventory);
						}
						handler.obtainMessage(17, rows).sendToTarget();
					}else {
						// An empty page adds nothing; unlike what 18, it leaves pageNum at its
						// raised value.
						handler.sendEmptyMessage(19);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			}
		}).start();
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				roomProductInventories.addAll((List<RoomProductInventory>) msg.obj);
				// First load: adapter is null, so one is built with pageNum 1. Page 2:
				// getPageNum() is 1, so a new adapter is built with 2 and set again. Page 3: it is
				// 2, so it becomes 3 and notifyDataSetChanged redraws the same list object.
				if(adapter == null || adapter.getPageNum() == 1){
					adapter = new RoomProductInventoryAdapter(RoomProductInventoryActivity.this,roomProductInventories,pageNum);
					lvProductInventors.setAdapter(adapter);
				}else{
					adapter.setPageNum(adapter.getPageNum()+1);
					adapter.notifyDataSetChanged();
				}
				
				break;
			case 18:
				ToastUtil.showLongToast(RoomProductInventoryActivity.this, "获取数据网络发生异常");
				// The guard keeps pageNum at 1 or more when the first page fails.
				if (pageNum > 1) {
					pageNum--;
				}
				break;
			case 19:
				ToastUtil.showLongToast(RoomProductInventoryActivity.this, "没查找到匹配的数据");
				break;
			}
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// When ApplicationGlobal.isFinishing is true on return to this screen, it finishes and
		// System.exit(0) ends the whole process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
}
