/*
 * Starts a VideoDataTask for a positive numeric menuId passed as a String extra, and finishes
 * itself from its second resume on. The static playVideo hands a video URL to any app that handles
 * ACTION_VIEW, with a MIME type picked from the file extension.
 */
package com.velbelia.otherdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorsavan.utils.StringUtils;

public class Other_VideoActivity extends Activity{

	private String menuId = "";
	private int resumeCount = 0;
	
	public static void playVideo(String videouri, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "";
		// The extension check is case-insensitive. Any other extension leaves type empty, which
		// gives the bare type "video/". For example, "clip.MP4" gives "video/mp4".
		if (videouri.toLowerCase().endsWith(".mp4"))
			type = "mp4";
		else if (videouri.toLowerCase().endsWith(".3gp"))
			type = "3gp";
		else if (videouri.toLowerCase().endsWith(".mov"))
			type = "mov";
		else if (videouri.toLowerCase().endsWith(".wmv"))
			type = "wmv";
		intent.setDataAndType(Uri.parse(videouri), "video/" + type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets startActivity succeed even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here is caught and ignored, so no task starts. Examples are getExtras
		// returning null or parseInt rejecting "abc".
		try{
			menuId = getIntent().getExtras().getString("menuId");
			if(!StringUtils.isEmpty(menuId)){
				int menuVal = Integer.parseInt(menuId);
				if(menuVal > 0){
					VideoDataTask task = new VideoDataTask(this, ""+menuVal);
					task.execute();
				}
			}
		} catch(Exception e){
			
		}
	}
	
	@Override
	protected void onResume() {
		// The first resume follows onCreate. Each later resume means the activity has been
		// returned to, and it then finishes.
		resumeCount++;
		if(resumeCount > 1){
			finish();
		}
		super.onResume();
	}
	
	
}
