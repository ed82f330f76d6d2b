/*
 * Feeds a list view with one row per ProductDetailNameBean. Each row shows the bean's getAccNbr
 * and getServName values in two text views. Inflated rows are reused through a view holder stored
 * in the row's tag. The row background depends on the row's place in the list, and addList appends
 * to the same list and tells the view to redraw.
 */
package com.valvalio.appclient.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.ProductDetailNameBean;

import java.util.ArrayList;

public class ProductDetailAdapter extends BaseAdapter{
	
	private ArrayList<ProductDetailNameBean> beanList;
	
	private Context context;
	
	/**
	 * Leaves beanList and context null. Only the two-argument constructor sets them.
	 */
	public ProductDetailAdapter(){
		
	}
	
	public ProductDetailAdapter(Context context ,ArrayList<ProductDetailNameBean> beanList){
		this.context = context;
		// Keeps the caller's list reference, so addList also grows the caller's list.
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		// A fresh row is inflated and its views are looked up once, then cached in the tag.
		// Recycled rows read the holder back from the tag instead of searching again.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_common_listview_layout_2, null);
			viewHodler = new ViewHodler();
			viewHodler.relativeLayout_3 = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_listview_layout_2);
			viewHodler.t1 = (TextView)convertView.findViewById(R.id.tv_commonparam1);
			viewHodler.t2 = (TextView)convertView.findViewById(R.id.tv_commonparam2);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler)convertView.getTag();
		}
		viewHodler.t1.setText(beanList.get(position).getAccNbr());
		viewHodler.t2.setText(beanList.get(position).getServName());
		// With three beans, position 0 gets lvs, position 1 gets lvz and position 2 gets lvx. A
		// single bean gets lv.
		if (beanList.size() == 1){
			viewHodler.relativeLayout_3.setBackgroundResource(R.drawable.lv);
		}else if(position == 0){
			viewHodler.relativeLayout_3.setBackgroundResource(R.drawable.lvs);
		}else if(position == beanList.size()-1){
			viewHodler.relativeLayout_3.setBackgroundResource(R.drawable.lvx);
		}else{
			viewHodler.relativeLayout_3.setBackgroundResource(R.drawable.lvz);
		}
		return convertView;
	}
	
	class ViewHodler{
		RelativeLayout relativeLayout_3;
		TextView t1;
		TextView t2;
	}
	
	public void addList(ArrayList<ProductDetailNameBean> beans){
		beanList.addAll(beans);
		this.notifyDataSetChanged();
	}
}
