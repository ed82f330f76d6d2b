/*
 * Builds the top-level menu screen. onCreate sets the layout by name through ResourceUtil, has
 * initViews find the background image and ten tile layouts, has bindClicks give each tile its own
 * listener, and starts a MenuLoadTask. openMenu opens OtherTwoActivity for a positive menu id. The
 * handler built here draws whatever Bitmap is in the bitmap field into bgImage when it receives
 * message 38183.
 */
package com.velbelia.otherdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorsavan.config.ResourceUtil;

public class MainActivity extends Activity {

	private LinearLayout mainLay;
	/**
	 * Ten tiles, each given its own listener in bindClicks; they stay null until initViews runs.
	 */
	private RelativeLayout oneLay;
	private RelativeLayout twoLay;
	private RelativeLayout threeLay;
	private RelativeLayout fourLay;
	private RelativeLayout fiveLay;
	private RelativeLayout sixLay;
	private RelativeLayout sevenLay;
	private RelativeLayout eightLay;
	private RelativeLayout nineLay;
	private RelativeLayout tenLay;
	/**
	 * bgImage and bitmap are package-private so MainActivityHandler can read them when it draws
	 * the background.
	 */
	ImageView bgImage;
	
	boolean initialized = false;
	Bitmap bitmap;
	Handler handler = new MainActivityHandler(this);
	
	/**
	 * Looks up ids by resource name at run time through ResourceUtil, so the layout must define
	 * bg, main_lay and one_lay through ten_lay. findViewById only searches the content view, so
	 * setContentView must run before this.
	 */
	private void initViews(){
		bgImage = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "bg"));
		mainLay = (LinearLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "main_lay"));
		oneLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "one_lay"));
		twoLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "two_lay"));
		threeLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "three_lay"));
		fourLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "four_lay"));
		fiveLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "five_lay"));
		sixLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "six_lay"));
		sevenLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "seven_lay"));
		eightLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "eight_lay"));
		nineLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "nine_lay"));
		tenLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(),"id", "ten_lay"));
	}
	
	/**
	 * 打开具体二级菜单
	 * @param menuId
	 */
	final void openMenu(int menuId){
		
		// Ids of zero or below open nothing. A positive id goes into the bundle as an int under
		// the key menuId, which OtherTwoActivity reads back with getInt.
		if(menuId > 0){
			Bundle bundle = new Bundle();
			bundle.putInt("menuId", menuId);
			launch(this, OtherTwoActivity.class, bundle);
		}
	}
	
	/**
	 * 绑定点击事件
	 */
	private void bindClicks(){
		// Tiles and listener classes do not line up by number: oneLay gets ThirdButtonListener and
		// nineLay gets FirstButtonListener, so a tile's action follows its listener class, not its
		// position.
		oneLay.setOnClickListener(new ThirdButtonListener(this));
		twoLay.setOnClickListener(new FourthButtonListener(this));
		threeLay.setOnClickListener(new FifthButtonListener(this));
		fourLay.setOnClickListener(new SixthButtonListener(this));
		fiveLay.setOnClickListener(new SeventhButtonListener(this));
		sixLay.setOnClickListener(new EighthButtonListener(this));
		sevenLay.setOnClickListener(new NinthButtonListener(this));
		eightLay.setOnClickListener(new TenthButtonListener(this));
		nineLay.setOnClickListener(new FirstButtonListener(this));
		tenLay.setOnClickListener(new SecondButtonListener(this));
	}
	/**
	 * 前端页面加载
	 */
	public void launch(Context context,Class cls,Bundle bundle){
		Intent i = new Intent(context,cls);
		// A null bundle just starts cls with no extras.
		if(bundle != null){
			i.putExtras(bundle);
		}
		
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(getApplication(), "layout", "future_main"));
		
		initViews();
		// Must follow initViews, because bindClicks dereferences every tile field.
		bindClicks();
		
		// The loads start only after the views exist, so their results have an image view to land
		// in. The background load needs the token, so MenuLoadTask starts it after the login.
		MenuLoadTask task1 = new MenuLoadTask(this);
		task1.execute();
	}
}
