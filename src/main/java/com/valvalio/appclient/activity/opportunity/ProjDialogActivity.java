/*
 * Shows a tree of opportunity types as an indented list and lets the user pick one. onResume
 * starts the first query with the intent's "protype" id. queryStation fetches child types on a
 * worker thread and posts them to mhandler, which splices the rows into allMessageList and
 * refreshes PullDownAdapter. Tapping a collapsed row stores its id, name and position in shared
 * fields and queries its children. Tapping an expanded row posts a message that removes its
 * descendants by commandId prefix. When a type has no children, a confirmation dialog returns its
 * id and name with result code 10.
 */
package com.valvalio.appclient.activity.opportunity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.AreaBean;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择商机类型
 */
public class ProjDialogActivity extends JSONWadeActivity{
	/**
	 * Cleared only when a reply is spliced in (what 1), so a resume before any successful load
	 * queries again, and the first-load special cases in queryStation stay active until then.
	 */
	private boolean isFirst = true;//是否是首次加载
	/**
	 * Index in allMessageList where the next batch of children goes; it is set to the tapped row's
	 * position+1 so the children appear right below their parent, and it stays 0 for the first
	 * load.
	 */
	private int insertLocation = 0;//插入位置
	/**
	 * Level given to the next batch, one deeper than the tapped row; getView indents each row by
	 * level*20 pixels.
	 */
	private int excursionLocaton = 0;//偏移位置
	private ListView pullDownListView;
	private PullDownAdapter adapter;
	private ArrayList<AreaBean> allMessageList;
	/**
	 * Holds the last batch received; its rows are copied into allMessageList by addAll.
	 */
	private ArrayList<AreaBean> transientList;//方便remove操作
	/**
	 * projId and projName are set when a row is tapped to expand and are returned by the confirm
	 * dialog; before any tap, projName is null.
	 */
	private String projId;//商机类型ID
	private String projName;//商机类型名称
	/**
	 * Set when the first reply holds exactly one type. Collapsing that root (commandId of one
	 * character) then removes every row below it.
	 */
	private boolean isRoot = false;//商机树根节点
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proj_dialog_layout);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirst) {
			// Falls back to "0" when the extra is absent or empty.
			projId = getIntent().getStringExtra("protype");
			if (StringUtil.isEmpty(projId)) {
				projId = "0";
			}
			queryStation(projId, excursionLocaton,"");
		}
	}
	
	private void initView(){
        pullDownListView = (ListView)findViewById(R.id.pullDownListView);
        pullDownListView.setCacheColorHint(Color.TRANSPARENT);
        allMessageList  = new ArrayList<AreaBean>();
        transientList = new ArrayList<AreaBean>();
        adapter = new PullDownAdapter(allMessageList);
        pullDownListView.setAdapter(adapter);
        
	}

	/**
	 * Fetches the child types of projTypeId off the main thread and posts what 1 with the rows, or
	 * 7 when there are none. mark is the parent's commandId, and child i gets mark+i+".", so the
	 * children of "1." become "1.0.", "1.1." and so on. Every new row starts collapsed (bitMap 1) at
	 * the given level.
	 */
	public void queryStation(final String projTypeId,final int  excursionLocation,final String mark) {
			ProgressDialogUtil.show(this, "正在请求数据，请稍后", true);
			new Thread() {
				public void run() {
					try {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						ArrayList<AreaBean> list = new ArrayList<AreaBean>();
						AreaBean bean;
						String jsonUrl = "JSONUserArriveServlet?QType=queryOpportunityType&ProjType="+ projTypeId + "&sType=android";
						String response = getBody(jsonUrl);
						JSONArray array = new JSONArray(response);
						if (array.length() > 0) {
							// Only the first reply can set isRoot, and only when it holds exactly
							// one type; later replies copy the current value into each bean.
							if (array.length()==1&&isFirst) {
								isRoot = true;
							}
							for (int i = 0; i < array.length(); i++) {
								StringBuffer sb = new StringBuffer();
								sb.append(mark);
								sb.append(""+i);
								sb.append(".");
								JSONObject obj = array.getJSONObject(i);
								bean = new AreaBean();
								bean.setAreaID(obj.optString("ProjTypeId"));
								bean.setAreaName(obj.optString("ProjTypeName"));
								bean.setLevel(excursionLocation);
								bean.setBitMap(1);
								bean.setRoot(isRoot);
								bean.setCommandId(sb.toString());
								list.add(bean);
							}
							bundle.putParcelableArrayList("list", list);
							msg.what = 1;
							msg.setData(bundle);
						}else {//首次加载类型2时没有子节点，需要把它本身添加为子节点
							if (isFirst&&("2").equals(projId)) {
								bean = new AreaBean();
								bean.setAreaID("2");
								bean.setAreaName("商客商机");
								bean.setLevel(excursionLocation);
								bean.setBitMap(1);
								bean.setRoot(isRoot);
								bean.setCommandId(mark+"0.");
								list.add(bean);
								bundle.putParcelableArrayList("list", list);
								msg.what = 1;
								msg.setData(bundle);
							}else {
								// Any other empty reply asks the user to confirm the tapped type
								// itself as the choice.
								msg.what = 7;
							}
						}
						mhandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// No case handles what 0, so a failed request or an unparsable reply only
						// dismisses the progress dialog.
						mhandler.sendEmptyMessage(0);
					}
				}
			}.start();
	}
	
	/**
	 * Created on the main thread, so every message from the worker thread is handled there, where
	 * the list and adapter may be changed; each message first dismisses the progress dialog.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogUtil.dismiss();
				switch (msg.what) {
				case 1:
					//把被展开的父节点标记为已展开
					if (!isFirst) {
						// The tapped parent sits just before insertLocation; marking it 0 makes
						// its next tap collapse it instead of fetching again.
						allMessageList.get(insertLocation-1).setBitMap(0);
					}
					isFirst = false;
					if (transientList != null && !transientList.isEmpty()) {
						// clear empties only the old batch object; its rows were already copied
						// into allMessageList.
						transientList.clear();
					}
					transientList = msg.getData().getParcelableArrayList("list");
					allMessageList.addAll(insertLocation, transientList);
					adapter.allList(allMessageList);
					break;
				case 6:
					int size  = msg.getData().getInt("size");
					String index  = msg.getData().getString("index");
					ArrayList<AreaBean> removeList = new ArrayList<AreaBean>();
					for(int i = 0;i < allMessageList.size();i++){
						if (index.length()==1) {//每次只收缩比它大的树枝
							if (index.equals(allMessageList.get(i).getCommandId().substring(0,1))&&allMessageList.get(i).getCommandId().length()>size) {
								removeList.add(allMessageList.get(i));
							}
						}else {//每次只收缩比它大的树枝
							// A row is a descendant when its commandId is longer and begins with
							// the whole collapsed id, dot included: collapsing "0.1." (size 4)
							// removes "0.1.0." and "0.1.0.2." but keeps the sibling "0.10.", whose
							// first four characters are "0.10".
							if (allMessageList.get(i).getCommandId().length()>size&&index.equals(allMessageList.get(i).getCommandId().substring(0,size))) {
								removeList.add(allMessageList.get(i));
							}
						}
					}
					// Rows are collected first and removed after the loop, so removing does not
					// shift the indexes the loop walks.
					allMessageList.removeAll(removeList);
					adapter.allList(allMessageList);
					break;
				case 9:
					// The single root collapses: every row but the root goes.
					ArrayList<AreaBean> removeAllList = new ArrayList<AreaBean>();
					// Starts at 1 because, with isRoot, the first reply held one row, which stays
					// at index 0 as the root while all later inserts land after it.
					for (int i = 1; i < allMessageList.size(); i++) {
						removeAllList.add(allMessageList.get(i));
					}
					allMessageList.removeAll(removeAllList);
					adapter.allList(allMessageList);
					break;
				case 7:
					// projId and projName belong to the last tapped row; on a first load with no
					// children, they are the intent id and null.
					new AlertDialog.Builder(ProjDialogActivity.this)
					.setTitle("提示")
					.setMessage("已无下级商机,确认选择此商机?")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("projId", projId);
							intent.putExtra("projName", projName);
							// Result code 10 carries the extras "projId" and "projName" back to
							// the calling screen.
							setResult(10, intent);
							finish();
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
					break;
			}
		}
	};
	/**
	 * Starts on the same list object as allMessageList; allList swaps the reference and redraws.
	 */
	class PullDownAdapter extends BaseAdapter {
		private ArrayList<AreaBean> beanList;

		public PullDownAdapter(ArrayList<AreaBean> beanList) {
			this.beanList = beanList;
		}

		public int getCount() {
			return beanList.size();
		}

		public Object getItem(int position) {
			return beanList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void allList(ArrayList<AreaBean> list) {
			this.beanList = list;
			this.notifyDataSetChanged();
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			final AreaBean bean = beanList.get(position);
			ViewHodler viewHolder;
			viewHolder = new ViewHodler();
			// A fresh row is inflated on every call instead of reusing convertView.
			convertView = LayoutInflater.from(ProjDialogActivity.this).inflate(R.layout.proj_tree, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			// Left padding grows by 20 pixels per level, so level 2 gives 40 and indents the icon
			// under its parent.
			viewHolder.imageView.setPadding(bean.getLevel() * 20, viewHolder.imageView.getPaddingTop(), 0, viewHolder.imageView.getPaddingBottom());
			viewHolder.textView.setText(bean.getAreaName());
			RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.layout1);
			// bitMap 1 means collapsed and 0 means expanded; this picks the icon for that state.
			if (1 == bean.getBitMap()) {//收缩
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(ProjDialogActivity.this.getResources(),R.drawable.radiobutton_1));
			} else {//展开
				viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(ProjDialogActivity.this.getResources(),R.drawable.radiobutton));
			}
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Expanding stores the row's position, level, id and name in the activity
					// fields that the what 1 and what 7 handlers read later.
					if (1 == bean.getBitMap()) {//展开
						insertLocation = position+1;
						excursionLocaton = bean.getLevel()+1;
						projId = bean.getAreaID();
						projName = bean.getAreaName();
						queryStation(projId, excursionLocaton, bean.getCommandId());
					} else {//收缩
						// The state is reset before the handler removes the children, so the next
						// tap fetches them again.
						bean.setBitMap(1);//图标
						Message msg = new Message();
						msg.what = 6;
						Bundle bundle = new Bundle();
						if(isRoot){//如果集合中一个商机的index>1 或者index ==1  但是它不是根节点，那么就删除它下面所有的
							// A commandId whose only dot is its last character, such as "0.", is a
							// top-level row; with isRoot, that is the single root, so what 9
							// clears everything under it.
							if (bean.getCommandId().indexOf('.')==bean.getCommandId().length()-1) {//根节点
								msg.what = 9;
							}else {
								String index  = bean.getCommandId();
								int size = bean.getCommandId().length();
								bundle.putString("index", index);
								bundle.putInt("size", size);
								msg.setData(bundle);
							}
						}else {
							String index  = bean.getCommandId();
							int size = bean.getCommandId().length();
							bundle.putString("index", index);
							bundle.putInt("size", size);
							msg.setData(bundle);
						}
						mhandler.sendMessage(msg);
					}
				}
			});
			// The border depends on position: a lone row gets a full border, the first and last
			// rows get half borders, and rows between them get square ones.
			if (beanList.size()==1) {
				layout.setBackgroundResource(R.drawable.layout_border);
			}else {
				if (position==0) {
					layout.setBackgroundResource(R.drawable.layout_border_half);
				}else if (position==beanList.size()-1) {
					layout.setBackgroundResource(R.drawable.layout_border_half2);
					
				}else {
					layout.setBackgroundResource(R.drawable.layout_border_square);
				}
			}
			return convertView;
		}

		class ViewHodler {
			TextView textView;
			ImageView imageView;
		}
	}

}
