/*
 * Shows the second-level menu for the menuId that MainActivity passes as an int extra. onCreate
 * reads that id and starts a FetchImageInfoTask with the id as a string and the fixed argument
 * "3". It then finds six tile layouts and has bindClicks give each tile its own listener built
 * with this activity. The bitmap and PhotoBitmapHandler fields are package-private, so other
 * classes in this package can reach them. launch starts a follow-up screen with optional extras.
 */
package com.velbelia.otherdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.config.ResourceUtil;

public class OtherTwoActivity extends Activity{
	
	int menuId;
	ImageView imageView;
	RelativeLayout oneLay;
	RelativeLayout twoLay;
	RelativeLayout threeLay;
	RelativeLayout fourLay;
	RelativeLayout fiveLay;
	RelativeLayout sixLay;
	Bitmap bitmap;
	Handler handler = new PhotoBitmapHandler(this);
	int subMenuId = 0;
	/**
	 * Must run after onCreate has assigned all six tile fields, because each one is dereferenced
	 * here.
	 */
	protected void bindClicks(){
		oneLay.setOnClickListener(new ProductIntroClickListener(this));
		twoLay.setOnClickListener(new SuccessCaseClickListener(this));
		threeLay.setOnClickListener(new ProductVideoClickListener(this));
		fourLay.setOnClickListener(new InteractiveExperienceClickListener(this));
		fiveLay.setOnClickListener(new OnlineExperienceClickListener(this));
		sixLay.setOnClickListener(new ProductDocClickListener(this));
	}
	
    public void launch(Context context,Class cls,Bundle bundle){
        Intent i = new Intent(context,cls);
        // A null bundle starts cls with no extras.
        if(bundle != null){
            i.putExtras(bundle);
        }
        
        context.startActivity(i);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtil.getResourceId(getApplication(), "layout", "other_two"));
		
		// getExtras returns null when the intent carries no extras, so this screen has to be
		// started with a bundle, as MainActivity.openMenu does. If the bundle lacks the key,
		// getInt returns 0.
		menuId = getIntent().getExtras().getInt("menuId");
		imageView = (ImageView)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "imageView"));
		// The int id is turned into its decimal string before it is passed on; for example, 7
		// becomes "7".
		FetchImageInfoTask task = new FetchImageInfoTask(this, "" + menuId, "3");
		task.execute();
		oneLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "one_lay"));
		twoLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "two_lay"));
		threeLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "three_lay"));
		fourLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "four_lay"));
		fiveLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "five_lay"));
		sixLay = (RelativeLayout)findViewById(ResourceUtil.getResourceId(getApplication(), "id", "six_lay"));
		bindClicks();
	}
}
