/*
 * Shows a paged list of order details for the service ID passed in the intent. queryOrderDetails
 * fetches the page named by pageNum on a worker thread, turns each JSON record into a map and
 * hands the page to mHandler. On the UI thread, mHandler appends the page to orderDetailList and
 * creates or refreshes the adapter. When the list holds a whole number of pages, the adapter adds
 * a trailing "more" row; clicking that row raises pageNum and fetches the next page.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity  extends JSONWadeActivity{
	private int pageNum = 1; // 当前分页页数
	/**
	 * Recomputed in getCount and getView as pageNums × pageNum, marking the position where the
	 * "more" row sits.
	 */
	private int listNum = 0; // 当前已加载页的条数上限
	private ListView orderDetailListView;
	
	private OrderDetailAdapt orderDetailAdapt;
	private String servId = "";
	
	/**
	 * The adapter holds this same list, so appending here and calling notifyDataSetChanged is
	 * enough to show a new page.
	 */
	private List<Map<String, String>> orderDetailList = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_listview);
		servId = getIntent().getStringExtra("servId");
		orderDetailListView = (ListView) findViewById(R.id.lv_order_detail_listview);
		orderDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A local copy that shadows the field; if pageNums were 10, on page 1 the "more"
				// row sits at position 10.
				int listNum = JsonAConUtil.pageNums * pageNum;

				if (position == listNum) { // 点击更多 按钮 获取下一页数据
					// pageNum is raised before the refresh, so getCount sees the larger listNum
					// and hides the "more" row until the next page arrives; for example, 10 items
					// with listNum 20 gives a count of 10.
					pageNum++;
					orderDetailAdapt.notifyDataSetChanged();
					queryOrderDetails();
				}
			}
		});
		queryOrderDetails();
	}
	
	private void queryOrderDetails(){
		
		showLoadProgressDialog();
		new Thread() {
			public void run() {
				super.run();
				try {
					String jsonUrl ="JSONUserArriveServlet?QType=queryOrderDetails&servId="+servId+"&latnId="+getLatnId()+"&pageNum="+pageNum+"&sType=android";
					String data = getBody(jsonUrl);
					Log.e("wolf-------->", "queryOrderDetails data = " + data);
					JSONArray array = new JSONArray(data);
					 
					// An empty page posts message 2 and leaves the list as it is, so with pageNum
					// already raised the "more" row stays hidden.
					if(array.length()>0){
						Map<String ,String> map = null;
						JSONObject obj = null;
						List<Map<String, String>> pageList = new ArrayList<Map<String, String>>();
						for(int i = 0;i<array.length();i++){
							obj = array.getJSONObject(i);
							map = new HashMap<String,String>();
							map.put("ComarketingPeople", obj.optString("ComarketingPeople"));//联合营销发起人
							map.put("compeleteDt", obj.optString("compeleteDt"));//完成日期
							map.put("Channel", obj.optString("Channel"));//渠道
							map.put("typeName", obj.optString("typeName"));//订单状态
							pageList.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = pageList;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what =2;
						mHandler.sendMessage(msg);
					}
					
 
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.cancel();
					// The toast is posted to the UI thread because this catch block runs on the
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(OrderDetailsActivity.this, "数据异常!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
	

    class OrderDetailAdapt extends BaseAdapter {

    	private Context mContext;

		private List<Map<String, String>> list;
		public OrderDetailAdapt(Context con,List<Map<String, String>> list){
			this.mContext = con;
			this.list = list;
		}

		@Override
		public int getCount() {
			listNum = JsonAConUtil.pageNums * pageNum;
			// A short final page gives exactly size rows; otherwise one more row is added for
			// "more". For example, pageNums 10, pageNum 1 and 10 items give 11 rows.
			return list.size()<listNum?list.size():list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> itemProduct;
			View view = null;
			if(list.size()>0){
			   view = convertView;
			   listNum = JsonAConUtil.pageNums * pageNum;
			   ViewHolder viewHolder = null;
			   // The extra row at listNum is inflated from the next-page layout and gets no data.
			   if (position == listNum) {
				   view = LayoutInflater.from(mContext).inflate(R.layout.nextpage_list_layout, parent, false);
			   }
			   else if(position != list.size()){
				   itemProduct = list.get(position);
				   view = LayoutInflater.from(mContext).inflate(R.layout.order_details_item, null);
				   
				   viewHolder = new ViewHolder();
				   
				   viewHolder.comarketingPeople = (TextView)view.findViewById(R.id.comarketing_people_id);
				   viewHolder.completeDate = (TextView)view.findViewById(R.id.tv_complete_date_id);
				   viewHolder.types = (TextView)view.findViewById(R.id.tv_type_name);
				   viewHolder.channelName = (TextView)view.findViewById(R.id.tv_channel_name);
				   
				   viewHolder.comarketingPeople.setText(itemProduct.get("ComarketingPeople"));
				   viewHolder.completeDate.setText(itemProduct.get("compeleteDt"));
				   viewHolder.types.setText(itemProduct.get("typeName"));
				   viewHolder.channelName.setText(itemProduct.get("Channel"));
				   view.setTag(viewHolder);
			   }
			}
			return view;
		}
	}
	
           private static class ViewHolder {
        	   private TextView comarketingPeople; //联合营销人
        	   private TextView completeDate; // 完成日期
        	   private TextView types; //订单状态
        	   private TextView channelName; // 渠道
        }
           
    /**
     * Created on the main thread, so page results are applied on the UI thread; the adapter is
     * created lazily on the first page, and later pages only trigger a refresh.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is cancelled before either branch, so both results and the empty case
			// close it.
			progressDialog.cancel();
			switch (msg.what) {
			case 1:
				orderDetailList.addAll((List<Map<String, String>>) msg.obj);
				if(orderDetailAdapt==null){
					orderDetailAdapt = new OrderDetailAdapt(OrderDetailsActivity.this,orderDetailList);
					orderDetailListView.setAdapter(orderDetailAdapt);
				}
				else{
					orderDetailAdapt.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(OrderDetailsActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();;
				break;
			default:
				break;
			}
		}
	};
}
