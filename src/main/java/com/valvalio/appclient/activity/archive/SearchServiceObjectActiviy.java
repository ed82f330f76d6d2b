/*
 * Searches service objects by a typed name, lists the results page by page with a "next page" row
 * at the end, and opens a detail screen with contact data for a tapped row. searchQuery and
 * searchLinkMan each run a request on a worker thread and report to the shared handler with a
 * code: 1 for a page of beans, 0 for an empty later page, 3 for an empty first page, 4 for contact
 * data, 5 and 6 for failures. The handler, the adapter and the click listeners share totalNum,
 * isFirst, currentItem and the two bean lists. totalNum and isFirst must be reset before a new
 * search's first page is requested.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.LinkManMessageBean;
import com.valvalio.appclient.domain.ServiceNameBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchServiceObjectActiviy extends JSONWadeActivity {

	private ListView listView;
	private Handler handler;
	private JSONArray array;
	private JSONObject obj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//----------设置显示无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);//用于取消显示Android自带的标题栏
		// Registers this activity with ExitApplication.
		ExitApplication.getInstance().addActivity(this);
			// This comes after requestWindowFeature, because Android rejects window features
			// requested once content has been set.
			setContentView(R.layout.searchserviceobject);
			//初始化控件
			initInterface();
			//监听
			touch();
			// The handler is created after touch(), but it is only used once a request thread
			// replies.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					ProgressDialogUtil.dismiss();
					switch (msg.what){
					//查询数据成功
					case 1 :
						listView.setVisibility(View.VISIBLE);
						// The old page list is emptied before the field is pointed at the list
						// that just arrived.
						if(!serviceNameList.isEmpty() && serviceNameList.size()!=0){
							serviceNameList.clear();
						}
						serviceNameList = msg.getData().getParcelableArrayList("beanList");
						// For a new search the handler first appends, then clears, then refills
						// allDataList. The result is that allDataList holds only the first page of
						// the new search.
						allDataList.addAll(serviceNameList);
						//第一次加载
						if(isFirst){
							adapter = new SearchValueItemAdapter(serviceNameList, SearchServiceObjectActiviy.this, totalNum);
							if(!allDataList.isEmpty() && allDataList.size()!=0){
								allDataList.clear();
								allDataList.addAll(serviceNameList);
							}
							listView.setAdapter(adapter);
							isFirst = false;
						}else{
							adapter = new SearchValueItemAdapter(allDataList, SearchServiceObjectActiviy.this, totalNum);
							listView.setAdapter(adapter);
							listView.setSelection((totalNum-1)*30);
						}
						// After this step totalNum is one more than the page just shown, which
						// matches the adapter's current+1 used by the next-page row.
						totalNum++;
					break;
					case 3 :
						listView.setVisibility(View.GONE);
						ToastUtil.showShortToast(SearchServiceObjectActiviy.this, "没有符合条件的数据");
						break;
					case 4 :
						Intent intent = new Intent(SearchServiceObjectActiviy.this,SerivceObjectDetailActivity.class);
						Bundle bundle = new Bundle();
						LinkManMessageBean bean = msg.getData().getParcelable("linkManBean");
						// currentItem was saved by the row click that started searchLinkMan, so
						// the detail screen gets the same row's bean as the contact lookup.
						ServiceNameBean nameBean = (ServiceNameBean)adapter.getItem(currentItem);
						bundle.putParcelable("bean", bean);
						bundle.putParcelable("nameBean", nameBean);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					// Besides failed first-page searches, code 5 also arrives when a contact
					// lookup returns an empty array, and then it hides the list as well.
					case 5 :
						listView.setVisibility(View.GONE);
						ToastUtil.showShortToast(SearchServiceObjectActiviy.this, "加载数据失败，请重新再试");
						break;
					case 6 :
						ToastUtil.showShortToast(SearchServiceObjectActiviy.this, "加载数据失败，请重新再试");
						break;
					}
				}
			};
	}
	/**
	 * 监听的方法
	 */
	private void touch(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener (){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap at or past the end of beanList is the next-page row, whose own TextView
				// listener loads the next page, so it starts no contact lookup.
				if(arg2>=adapter.beanList.size()){
					return;
				}
				ProgressDialogUtil.show(SearchServiceObjectActiviy.this, "正在请求数据，请稍后", true);
				currentItem = arg2;
				ServiceNameBean bean = (ServiceNameBean)adapter.getItem(arg2);
					searchLinkMan(bean.getServiceId());
			}

			});
		searchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				serviceName = messge.getText().toString();
				// An empty field only shows a toast. Any other text resets paging to page 1 and
				// marks the reply as a new search.
				if(!"".equals(serviceName)){
					ProgressDialogUtil.show(SearchServiceObjectActiviy.this, "正在请求数据，请稍后", true);
					isFirst = true;
					totalNum = 1;
					searchQuery(totalNum);
				}
				else{
					ToastUtil.showShortToast(SearchServiceObjectActiviy.this, "请输入查询条件");
				}
			}
		});
	}
	/**
	 * 初始化数据方法
	 */
	private void initInterface(){
		serviceNameList = new ArrayList<ServiceNameBean>();
		listView = (ListView)findViewById(R.id.listview);
		//取消掉缓存的颜色属性
		listView.setCacheColorHint(Color.TRANSPARENT);
		messge = (EditText)findViewById(R.id.searchConditional);
		searchView = (Button)findViewById(R.id.searchbutton);
	}
	
	private int totalNum = 1,currentItem = 0;
	private String serviceName;
	private boolean isFirst = false;
	private ArrayList<ServiceNameBean> serviceNameList;
	private SearchValueItemAdapter adapter;
	private Button searchView;
	private ArrayList<ServiceNameBean> allDataList = new ArrayList<ServiceNameBean>();
	private EditText messge;
	
	public void searchLinkMan(final String serviceId){
		new Thread(){
			@Override
			public void run(){
				super.run();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The service id is trimmed before it goes into the query string.
				String jsonUrl = "JSONPFIntfWS?QType=QServObjCI&service_id="+serviceId.trim();
			try {
				String responseMessage = getBody(jsonUrl);
				JSONArray array = new JSONArray(responseMessage);
				if(array.length()>0){
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						// Each row overwrites the same bundle key, so when several contacts come
						// back the last one is passed on.
						LinkManMessageBean linkManBean = new LinkManMessageBean();
						// getString throws on a missing key, which lands in the catch and sends
						// code 6.
						linkManBean.setContactName(obj.getString("contactName"));
						linkManBean.setMobilePhn(obj.getString("mobilePhn"));
						linkManBean.setOfficePhn(obj.getString("officePhn"));
						msg.what = 4;
						bundle.putParcelable("linkManBean", linkManBean);
						msg.setData(bundle);
					}
				}
				else{
					msg.what = 5;
				}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 6;
				}
				
				// Sent even after an exception, with what set to 6, so the handler dismisses the
				// progress dialog and reports the failure while the list stays.
				handler.sendMessage(msg);
			}}.start();
	}
	
	/**
	 * 查询方法
	 * 
	 * @param totalNum
	 */
	public void searchQuery(final int totalNum) {
		// The name is passed through the inherited toStringJCE before being placed in the query
		// string, and the page number is sent as PageNum.
		final String jsonUrl = "JSONPFIntfWS?QType=QServObjI&key="
				+ toStringJCE(serviceName) + "&PageNum=" + totalNum;
		Log.e("---jsonUrl---", jsonUrl + "");
		new Thread() {
			public void run() {
				super.run();
				try {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					ArrayList<ServiceNameBean> beanList = new ArrayList<ServiceNameBean>();
					String responseMessage = getBody(jsonUrl);
					JSONArray array = new JSONArray(responseMessage);
					// An empty first page sends code 3, which hides the list; an empty later page
					// only closes the progress dialog.
					if (array.length() == 0) {
						msg.what = totalNum == 1 ? 3 : 0;
						handler.sendMessage(msg);
					} else {
						// Always true in this branch, since the empty case was handled above.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ServiceNameBean bean = new ServiceNameBean();
								// Every field is read with getString, so one row without a key
								// fails the whole page through the catch below.
								bean.setArea(obj.getString("area"));
								bean.setGroupLevel(obj.getString("groupLevel"));
								bean.setGuaranteeFlag(obj.getString("guaranteeFlag"));
								bean.setServiceAddr(obj.getString("serviceAddr"));
								bean.setServiceId(obj.getString("serviceId"));
								bean.setServiceName(obj.getString("serviceName"));
								bean.setServLevel(obj.getString("servLevel"));
								bean.setWaringFlag(obj.getString("waringFlag"));
								beanList.add(bean);
							}
							msg.what = 1;
							bundle.putParcelableArrayList("beanList", beanList);
							msg.setData(bundle);
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure on page 1 hides the list through code 5; on a later page, code 6
					// keeps the pages already shown.
					handler.sendEmptyMessage(totalNum == 1 ? 5 : 6);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the global flag is set, this screen finishes and System.exit(0) ends the whole
		// process as soon as the screen comes back to the front.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
	
	class ViewHolder{
		TextView t1;
		TextView t2;
		TextView t3;
	}
	
	
	

	/**
	 * 查询结果列表适配器，末尾附带下一页按钮
	 *
	 */
	class SearchValueItemAdapter extends BaseAdapter{
		/**
		 * The adapter keeps a reference to the given list, so changes made through addList and
		 * removeList act on the caller's list.
		 */
		private ArrayList<ServiceNameBean> beanList;
		private Context context;
		/**
		 * listNum is the row count the loaded pages would fill (pageNums*current); the next-page
		 * row appears only when that many beans are held.
		 */
		private int listNum = 0,current = 1;
		public SearchValueItemAdapter(ArrayList<ServiceNameBean> beanList,Context context,int current){
			this.beanList = beanList;
			this.context = context;
			this.current = current;
			listNum = JsonAConUtil.pageNums*current;
		}

		public int getCount() {
				// A short last page means no more data, so only the beans are counted. A full page
				// adds one extra row for "next page". For example, with current 2, the extra row
				// appears only when at least 2*pageNums beans are held.
				if(beanList.size()<listNum){
					return beanList.size();
				}else{
					return beanList.size()+1;
				}
		}

		public Object getItem(int arg0) {
			return beanList.get(arg0);
		}
		/**
		 * Appends the new beans and raises the full-page threshold to the given page, then
		 * refreshes the list.
		 */
		public void addList(ArrayList<ServiceNameBean> list,int current){
			for(int i=0;i<list.size();i++){
				beanList.add(list.get(i));
			}
			listNum = JsonAConUtil.pageNums*current;
			notifyDataSetChanged();
		}
		public void removeList(){
			if(!beanList.isEmpty()&&beanList.size()!=0)
				beanList.clear();
			notifyDataSetChanged(); 
			}
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int arg0, View arg1, ViewGroup arg2) {
		
			View view ;
			// The index pageNums*current is one past the last bean of full pages. getCount only
			// counts that row when the pages are full, so it is the next-page row.
			if(arg0==JsonAConUtil.pageNums*current){
				view = LayoutInflater.from(context).inflate(R.layout.nextpage_list_layout, null);
				TextView t1 = (TextView)view.findViewById(R.id.nextPage);
				t1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProgressDialogUtil.show(SearchServiceObjectActiviy.this, "正在请求数据，请稍后", true);
						// Asks for the page after the one this adapter was built for; the
						// handler's code 1 then builds a new adapter over all pages.
						searchQuery(current+1);
					}
				});
			}else{
			// A new row view is inflated for each call, and its three texts show the service name,
			// address and area of the bean at that position.
			view = LayoutInflater.from(context).inflate(R.layout.lv_common_listview_layout_3, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.t1 = (TextView)view.findViewById(R.id.tv_commonparam1);
			viewHolder.t2 = (TextView)view.findViewById(R.id.tv_commonparam2);
			viewHolder.t3 = (TextView)view.findViewById(R.id.tv_commonparam3);
			view.setTag(viewHolder);
			viewHolder.t1.setText(beanList.get(arg0).getServiceName());
			viewHolder.t2.setText(beanList.get(arg0).getServiceAddr());
			viewHolder.t3.setText(beanList.get(arg0).getArea());
		}
		return view;
		}
	}
}
