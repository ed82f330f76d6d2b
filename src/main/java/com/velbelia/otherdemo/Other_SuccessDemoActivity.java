/*
 * Shows success-case lists in up to three slots, one slot for each non-empty category of the
 * loaded SuccListInfo. onCreate finds the slot containers, icons, titles and lists, reads the
 * menuId and menuName string extras, and starts the loading tasks. Once data is set,
 * countCategories walks the six category lists in a fixed order. For each non-empty list it raises
 * categoryCount, sets categoryIndex and calls bindCategory. bindCategory asks selectAdapter for
 * the matching adapter and item listener, then fills the slot that categoryCount names. Finally
 * hideUnusedLayouts hides the slots left empty.
 */
package com.velbelia.otherdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.config.ResourceUtil;
import com.lorsavan.dao.SuccListInfo;
import com.lorsavan.utils.StringUtils;

public class Other_SuccessDemoActivity extends Activity{

	/**
	 * Both come from string extras in readExtras and stay null when the intent has no extras.
	 */
	private String menuId;
	private String menuName;
	ListView zhengfuList;
	ListView jinrongList;
	ListView qiyeList;
	ImageView imageView;
	AListAdapter zhengfuAdapter;
	BListAdapter jinrongAdapter;
	CListAdapter qiyeAdapter;
	DListAdapter jiaotongAdapter;
	EListAdapter jiaoyuAdapter;
	DemoListAdapter dianpuAdapter;
	/**
	 * Slot containers: lay1 is the first slot, lay2 the second and lay3 the third. Only lay2 and
	 * lay3 are ever hidden.
	 */
	RelativeLayout lay1;
	RelativeLayout lay2;
	RelativeLayout lay3;
	/**
	 * Views of slots one, two and three in that order. Any category can land in any slot, so these
	 * names do not tell which category a slot shows.
	 */
	ImageView zhengfuIcon;
	TextView zhengfuText;
	ImageView jinrongIcon;
	TextView jinrongText;
	ImageView qiyeIcon;
	TextView qiyeText;
	/**
	 * Assigned outside this class before countCategories runs. While data or data.categories is
	 * null, countCategories binds nothing and hides nothing.
	 */
	SuccListInfo data;
	Bitmap bitmap;
	/**
	 * Working values that selectAdapter writes and bindCategory reads straight away. After
	 * countCategories ends they still hold the last bound category's values.
	 */
	AdapterView.OnItemClickListener itemClickListener = null;
	BaseAdapter adapter = null;
	/**
	 * categoryCount is the number of non-empty categories bound so far and picks the slot, 1 to 3.
	 * categoryIndex names the category being bound: 1 for govList, then financeList,
	 * enterpriseList, trafficList, educationList, and 6 for shopList.
	 */
	int categoryCount = 0;
	int categoryIndex = 0;
	Handler handler = new ImageHandler2(this);
	
	
    private void readExtras(){
        // The data task starts only when extras exist and menuId is non-empty. getStringExtra
        // gives null if the caller stored menuId as a non-String, so an int extra would skip the
        // task.
        if(getIntent().getExtras() != null){
            menuId = getIntent().getStringExtra("menuId");
            menuName = getIntent().getStringExtra("menuName");
            if(!StringUtils.isEmpty(menuId)){
                SuccessDemoDataTask task = new SuccessDemoDataTask(this, menuId);
                task.execute();
            }
        }
    }
    
    private void hideUnusedLayouts(){
    	// Hides slots beyond the number of filled categories. A count of 1 hides slots two and
    	// three, and a count of 2 hides slot three. A count of 0 or of 3 or more hides nothing.
    	// INVISIBLE keeps the space of the hidden slots in the layout.
    	if(1 == categoryCount){
    		lay2.setVisibility(View.INVISIBLE);
    		lay3.setVisibility(View.INVISIBLE);
    	}else if(2 == categoryCount){
    		lay3.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * 根据列表类型选择相应的Adapter
     */
	public void selectAdapter(){
		// Each branch builds a fresh adapter and a matching item listener for categoryIndex. Index
		// 6 pairs DemoListAdapter with FListItemClickListener. An index outside 1 to 6 leaves
		// adapter and itemClickListener as the previous call left them, or null on the first call.
		if(1 == categoryIndex){
			itemClickListener = new AListItemClickListener(this);
			zhengfuAdapter = new AListAdapter(this, this);
			adapter = zhengfuAdapter;
		}else if(2 == categoryIndex){
			itemClickListener = new BListItemClickListener(this);
			jinrongAdapter = new BListAdapter(this, this);
			adapter = jinrongAdapter;
		}else if(3 == categoryIndex){
			itemClickListener = new CListItemClickListener(this);
			qiyeAdapter = new CListAdapter(this, this);
			adapter = qiyeAdapter;
		}else if(4 == categoryIndex){
			itemClickListener = new DListItemClickListener(this);
			jiaotongAdapter = new DListAdapter(this, this);
			adapter = jiaotongAdapter;
		}else if(5 == categoryIndex){
			itemClickListener = new EListItemClickListener(this);
			jiaoyuAdapter = new EListAdapter(this, this);
			adapter = jiaoyuAdapter;
		}else if(6 == categoryIndex){
			itemClickListener = new FListItemClickListener(this);
			dianpuAdapter = new DemoListAdapter(this, this);
			adapter = dianpuAdapter;
		}
	}
    
    public void launch(Context context,Class cls,Bundle bundle){
        // Starts cls explicitly from the given context, adding the bundle's extras only when it is
        // non-null.
        Intent i = new Intent(context,cls);
        if(bundle != null){
            i.putExtras(bundle);
        }
        
        context.startActivity(i);
    }
    
    public void countCategories(){
    	// Checks govList, financeList, enterpriseList, trafficList, educationList and shopList in
    	// that fixed order. Each non-null, non-empty list raises categoryCount before bindCategory
    	// runs, so a category's slot is its rank among the non-empty ones. For example, if only
    	// financeList and shopList have items, finance goes to slot 1 (count 1, index 2) and shop
    	// goes to slot 2 (count 2, index 6). Then hideUnusedLayouts hides lay3.
    	if(data != null && data.categories != null){
    		if(data.categories.govList != null && data.categories.govList.size() > 0){
    			categoryCount++;
    			// categoryIndex must be set before bindCategory, because bindCategory and
    			// selectAdapter read this field and take no parameter.
    			categoryIndex = 1;
    			bindCategory();
    		}
    		if(data.categories.financeList != null && data.categories.financeList.size() > 0){
    			categoryCount++;
    			categoryIndex = 2;
    			bindCategory();
    		}
    		if(data.categories.enterpriseList != null && data.categories.enterpriseList.size() > 0){
    			categoryCount++;
    			categoryIndex = 3;
    			bindCategory();
    		}
    		if(data.categories.trafficList != null && data.categories.trafficList.size() > 0){
    			categoryCount++;
    			categoryIndex = 4;
    			bindCategory();
    		}
    		if(data.categories.educationList != null && data.categories.educationList.size() > 0){
    			categoryCount++;
    			categoryIndex = 5;
    			bindCategory();
    		}
    		if(data.categories.shopList != null && data.categories.shopList.size() > 0){
    			categoryCount++;
    			categoryIndex = 6;
    			bindCategory();
    		}
    		// Runs once after all six checks, when categoryCount holds the final total.
    		hideUnusedLayouts();
    	}
    }
    
    public void bindCategory(){
    	// selectAdapter has to run first, so adapter and itemClickListener match the current
    	// categoryIndex before they are attached below.
    	selectAdapter();
    	Resources res = getResources();
  	    // The slot comes from categoryCount and the icon and title from categoryIndex. When a
  	    // fourth or later category is bound, categoryCount is 4 or more and matches no branch, so
  	    // nothing is attached for it.
  	    if(1 == categoryCount){
  	        if(1 == categoryIndex){
  	        	// Drawables are resolved by name through ResourceUtil, so the zhengfu, jinrong,
  	        	// qiye, jiaotong, jiaoyu and dianpu drawables must exist in the package.
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "zhengfu"));
    			zhengfuIcon.setBackgroundDrawable(drawable);
    			zhengfuText.setText("政府");
  	        }else if(2 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jinrong"));
    			zhengfuIcon.setBackgroundDrawable(drawable);
    			zhengfuText.setText("金融");
  	        }else if(3 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "qiye"));
    			zhengfuIcon.setBackgroundDrawable(drawable);
    			zhengfuText.setText("企业");
  	        }else if(4 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jiaotong"));
    			zhengfuIcon.setBackgroundDrawable(drawable);
    			zhengfuText.setText("交通");
  	        }else if(5 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jiaoyu"));
    			zhengfuIcon.setBackgroundDrawable(drawable);
    			zhengfuText.setText("教育");
  	        }else if(6 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "dianpu"));
    			zhengfuIcon.setBackgroundDrawable(drawable);
    			zhengfuText.setText("店铺");
  	        }
    		// zhengfuList has to be assigned already; onCreate does this in its last lines.
    		zhengfuList.setAdapter(adapter);
    		zhengfuList.setOnItemClickListener(itemClickListener);
    	}else if(2 == categoryCount){
    	    if(1 == categoryIndex){
    	    	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "zhengfu"));
    			jinrongIcon.setBackgroundDrawable(drawable);
    			jinrongText.setText("政府");
  	        }else if(2 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jinrong"));
    			jinrongIcon.setBackgroundDrawable(drawable);
    			jinrongText.setText("金融");
  	        }else if(3 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "qiye"));
    			jinrongIcon.setBackgroundDrawable(drawable);
    			jinrongText.setText("企业");
  	        }else if(4 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jiaotong"));
    			jinrongIcon.setBackgroundDrawable(drawable);
    			jinrongText.setText("交通");
  	        }else if(5 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jiaoyu"));
    			jinrongIcon.setBackgroundDrawable(drawable);
    			jinrongText.setText("教育");
  	        }else if(6 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "dianpu"));
    			jinrongIcon.setBackgroundDrawable(drawable);
    			jinrongText.setText("店铺");
  	        }
  	        jinrongList.setAdapter(adapter);
  	        jinrongList.setOnItemClickListener(itemClickListener);
    	}else if(3 == categoryCount){
  	        if(1 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "zhengfu"));
    			qiyeIcon.setBackgroundDrawable(drawable);
    			qiyeText.setText("政府");
  	        }else if(2 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jinrong"));
    			qiyeIcon.setBackgroundDrawable(drawable);
    			qiyeText.setText("金融");
  	        }else if(3 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "qiye"));
    			qiyeIcon.setBackgroundDrawable(drawable);
    			qiyeText.setText("企业");
  	        }else if(4 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jiaotong"));
    			qiyeIcon.setBackgroundDrawable(drawable);
    			qiyeText.setText("交通");
  	        }else if(5 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "jiaoyu"));
    			qiyeIcon.setBackgroundDrawable(drawable);
    			qiyeText.setText("教育");
  	        }else if(6 == categoryIndex){
  	        	Drawable drawable = res.getDrawable(ResourceUtil.getResourceId(getApplication(), "drawable", "dianpu"));
    			qiyeIcon.setBackgroundDrawable(drawable);
    			qiyeText.setText("店铺");
  	        }
  	        qiyeList.setAdapter(adapter);
  	        qiyeList.setOnItemClickListener(itemClickListener);
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById below searches it.
		setContentView(ResourceUtil.getResourceId(getApplication(), "layout", "other_success_demo"));
		
		lay1 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "lay_1"));
		lay2 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "lay_2"));
		lay3 = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "lay_3"));
		imageView = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "imageView"));
		zhengfuIcon = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "zhengfu_icon"));
		zhengfuText = (TextView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "zhengfu_text"));
		jinrongIcon = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "jinrong_icon"));
		jinrongText = (TextView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "jinrong_text"));
		qiyeIcon = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "qiye_icon"));
		qiyeText = (TextView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "qiye_text"));
		
		// readExtras may start a SuccessDemoDataTask. SuccessDemoLoadTask starts in every case,
		// with menuId possibly null and the fixed argument "2".
		readExtras();
		SuccessDemoLoadTask task = new SuccessDemoLoadTask(this, menuId, "2");
		task.execute();
		// The three ListViews are looked up after both tasks start. bindCategory attaches adapters
		// to them, so it can work only once these lines have run.
		zhengfuList = (ListView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "zhengfu_list"));
		jinrongList = (ListView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "jinrong_list"));
		qiyeList = (ListView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "qiye_list"));
	}
}
