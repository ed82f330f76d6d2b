/*
 * Builds half-size snapshots of the pages held in the activity's content ViewFlipper, passes them
 * through MobileCache to WebViewGalleryActivity, and shows the page the user picks there. The flow
 * is switchNavGallery, then _switchNavGallery on the UI thread, then startActivityForResult.
 * onActivityResult then sends the chosen URL back through execute to openContentPage. The static
 * screenViews list is shared by every instance and is cleared before each rebuild and again after
 * the gallery returns. Pages are matched to URLs through their view tags.
 */
package com.valvalio.appclient.func;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.WebViewGalleryActivity;
import com.valvalio.appclient.tools.AnimationManage;
import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.tools.MobileCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 页面UI视图切换。
 *
 */
public class SwitchActivity extends Plugin {
	/**
	 * 功能列表
	 * 视图缩略图切换：switchNavGallery
	 * 显示选中的视图：openContentPage
	 */
	protected enum Function{switchNavGallery,openContentPage}
	/**
	 * If the cache holds a List of URL strings under this key, only flipper children tagged with
	 * those URLs are snapshotted, in that list's order.
	 */
	public static final String SCREEN_VIEW_URL ="SCREEN_VIEW_URL";//当前视图List对象
	/**
	 * Cache key under which the snapshot list is published for the gallery activity.
	 */
	public static final String SCREEN_GALLERY = "SCREEN_GALLERY"; //提供视图缩略图的目标
	/*切换回传值*/
  	public static final String CALLBACK_URL = "CALLBACK_URL";
	/**
	 * Static, so every plugin instance fills and clears the same list.
	 */
	private static List screenViews                      = new ArrayList(); //当前视图组
	/**
	 * Scales both axes by 0.5; for example, a 1080x1920 flipper yields 540x960 thumbnails.
	 */
	private final float zoomScale                         = 0.5f;//缩小倍率
	private Matrix matrix                                    = null;
	/**
	 * 构造器
	 * @param context	对应的MobileActivity窗口
	 */
	public SwitchActivity(WadeMobileActivity context) {
		super(context);
	}

	@Override
	public PluginResult execute(String action, String params, String callback, long waitoutTime){
		PluginResult.Status status = PluginResult.Status.OK;
		PluginResult result = null;
		try {
			// Malformed JSON ends in the catch, which shows a tip and returns ERROR.
			JSONArray args = new JSONArray(params);
	        // An unknown action throws inside the try block and so ends as a tip plus an ERROR
	        // result.
	        Function func = Enum.valueOf(Function.class,action);
			switch(func){
				case switchNavGallery: switchNavGallery();
								break;
				case openContentPage: openContentPage(args.getString(0));
								break;
			}
        	// Both actions return immediately after posting their work to the UI thread, so OK
        	// means the request was scheduled, not that it finished.
        	result = new PluginResult(status);
		} catch (Exception e) {
			context.tip("SwitchActivity异常:"+e.getMessage());
        	result = new PluginResult(PluginResult.Status.ERROR, "SwitchActivity异常:"+e.getMessage());
        }
		return result;
	}

	//同步视图切换菜单
	public void switchNavGallery(){
		Runnable runnable = new Runnable() {
  			public void run() {
  				_switchNavGallery();
  			}
		};
		context.runOnUiThread(runnable);
	}
	//同步视图切换菜单
	private void _switchNavGallery(){
		screenViews.clear();
		ViewFlipper flipper = (ViewFlipper)context.findViewById(R.id.contentFlipper);
		// The scaling matrix is created on first use and reused by later calls.
		if(matrix==null){
            matrix = new Matrix();
            matrix.postScale(zoomScale, zoomScale);
        }
		// With no URL list in the cache, every flipper child is snapshotted in index order.
		if(MobileCache.getInstance().get(SCREEN_VIEW_URL)==null){
			int len = flipper.getChildCount();
			for (int i = 0; i < len; i++) {
				View view = flipper.getChildAt(i);
				ImageView imageView = new ImageView(context);
				imageView.setTag(view.getTag());
				// Each child is drawn at the flipper's full size into an ARGB bitmap, then copied
				// through the matrix with filtering enabled to get the scaled thumbnail.
				Bitmap bmp = Bitmap.createBitmap(flipper.getWidth(), flipper.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bmp));
				Bitmap nbmp = Bitmap.createBitmap(bmp, 0, 0, flipper.getWidth(), flipper.getHeight(), matrix, true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(nbmp);
				screenViews.add(imageView);
			}
		}else{
			List<String> screenViewUrls = (List<String>)MobileCache.getInstance().get(SCREEN_VIEW_URL);
			for(String url:screenViewUrls){
				// URLs that match no child are skipped, so the gallery can hold fewer images than
				// the list has entries.
				View view = flipper.findViewWithTag(url);
				if(view!=null){
					ImageView imageView = new ImageView(context);
					imageView.setTag(view.getTag());
					Bitmap bmp = Bitmap.createBitmap(flipper.getWidth(), flipper.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(bmp));
					Bitmap nbmp = Bitmap.createBitmap(bmp, 0, 0, flipper.getWidth(), flipper.getHeight(), matrix, true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(nbmp);
					screenViews.add(imageView);
				}
			}
		}
		Intent intent = new Intent(context, WebViewGalleryActivity.class);
		// The list is published before launch so the gallery can read it from the cache when it
		// starts.
		MobileCache.getInstance().put(SCREEN_GALLERY, screenViews);
	    // Request code 0; because this plugin is passed in, the result comes back to
	    // onActivityResult below.
	    context.startActivityForResult(this, intent, 0);
	    context.overridePendingTransition(AnimationManage.scaleAction[0], AnimationManage.scaleAction[1]);
	}

	//显示缩略图中选中的视图(视图以其地址为tag)
	public void openContentPage(final String url){
		context.runOnUiThread(new Runnable() {
  			public void run() {
  				// Looks up the activity's current flipper; a URL with no matching tag leaves the
  				// displayed page unchanged.
  				ViewFlipper flipper = context.getCurrentFlipper();
  				View view = flipper.findViewWithTag(url);
  				if(view!=null) flipper.setDisplayedChild(flipper.indexOfChild(view));
  			}
		});
	}

	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The list is cleared on every return, whether or not a page was chosen.
		screenViews.clear();
		// The returned URL is placed inside a JSON array string for
		// openContentPage.
		if(intent!=null && intent.getExtras().getString(CALLBACK_URL)!=null)
			context.execute("openContentPage", new JSONArray().put(intent.getExtras().getString(CALLBACK_URL)).toString());
    }
}
