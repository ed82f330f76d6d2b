/*
 * Handles an external deep link into the app: it reads a target action from the launch URI, logs
 * the user in by user name against the JSONLogin endpoint, stores the returned profile in
 * preferences and then opens the screen that matches the action. onCreate builds the Handler first
 * because validityUser posts its outcome to it: message 1 leads to activityChose, and message 2
 * leads to a toast and finish. The action field, set while parsing the URI, is the only state
 * carried over to the later dispatch. Every failure path shows a toast and finishes this activity.
 */
package com.valvalio.appclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.archive.InforMainActivity;
import com.valvalio.appclient.activity.archive.MyReprotListActivity;
import com.valvalio.appclient.activity.grid.SweepFloorActivity;
import com.valvalio.appclient.activity.maintenance.MDefineListActivity;
import com.valvalio.appclient.activity.maintenance.MSearchActivity;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdpartyActivity extends JSONWadeActivity {

	
	/**
	 * Receives the login outcome from validityUser: what 1 means the profile was stored, and what
	 * 2 means the server returned an empty array.
	 */
	private Handler mHandler;
	/**
	 * Target screen key cut from the URI. It stays empty when it can't be parsed, and
	 * activityChose treats that as an unknown type.
	 */
	private String action = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// Any progress dialog shown by the base class is closed before either outcome is
				// acted on.
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				switch (msg.what) {
				case 1:
					activityChose();
					break;
				case 2:
					ToastUtil.showLongToast(ThirdpartyActivity.this, "你不是爱营销的用户，请联系管理员!");
					// An empty login result means the user isn't recognised, so the activity
					// closes without opening any screen.
					ThirdpartyActivity.this.finish();
					break;
				}
			}
		};
		
		
		//处理跳转
		Uri uri = getIntent().getData();
		if (uri != null){
			String dataString = getIntent().getDataString();
			int queryIndex = dataString.indexOf("?");
			// The action is the text from index 21 up to the first '?'. For example, with '?' at
			// index 29 it is the eight characters 21 to 28. With no '?', indexOf gives -1, so the
			// action stays empty.
			action = queryIndex >= 21 ? dataString.substring(21, queryIndex) : "";
			String uName = uri.getQueryParameter("Uname");
			String roleType = uri.getQueryParameter("roleType");
			Log.e("wolf-------->","dataString = " + dataString);
			// Login runs inline in onCreate, and dispatch happens only after the Handler delivers
			// its message.
			validityUser(uName, roleType);
		}else{ 
			ToastUtil.showLongToast(this, "未知的跳转uri，请联系管理员!");
			ThirdpartyActivity.this.finish();
		}
	}
	
	/**
	 * 活动选择
	 */
	private void activityChose(){
		// Each known action opens one target screen tagged with launch=thirdparty. xuyue and
		// shouqian share MDefineListActivity with defType 2 and 3, and bsschaxun and jifeichaxun
		// share MSearchActivity with stype 1 and 2.
		if ("baobiao".equals(action) ){
			Intent mIntent = new Intent(this, MyReprotListActivity.class);
			mIntent.putExtra("launch","thirdparty");
			startActivity(mIntent);
		}else if("xuyue".equals(action)){
			Intent mIntent = new Intent(this, MDefineListActivity.class);
			mIntent.putExtra("defType",2);
			mIntent.putExtra("launch","thirdparty");
			startActivity(mIntent);
		}else if("shouqian".equals(action)){
			Intent mIntent = new Intent(this, MDefineListActivity.class);
			mIntent.putExtra("defType",3);
			mIntent.putExtra("launch","thirdparty");
			startActivity(mIntent);
		}else if("bsschaxun".equals(action)){
			Intent intent =new Intent(this,MSearchActivity.class);
			intent.putExtra("stype",1);
			intent.putExtra("launch","thirdparty");
			startActivity(intent);
		}else if("saolouliqi".equals(action)){
			Intent mIntent = new Intent(this, SweepFloorActivity.class);
			mIntent.putExtra("launch", "thirdparty");
			startActivity(mIntent);
		}else if("jingzhengxinxi".equals(action)){
			Intent mIntent = new Intent(this, InforMainActivity.class);
			mIntent.putExtra("flag","mainMenu");
			mIntent.putExtra("launch","thirdparty");
			startActivity(mIntent);
		}else if("jifeichaxun".equals(action)){
			Intent intent =new Intent(this,MSearchActivity.class);
			intent.putExtra("stype",2);
			intent.putExtra("launch","thirdparty");
			startActivity(intent);
		}else if("shouye".equals(action)){
			Intent intent =new Intent(this,BranchMainActivity.class);
			intent.putExtra("launch","thirdparty");
			startActivity(intent);
		}else{
			// Any other value closes the activity, including the empty action left by a URI
			// without a usable '?'.
			ToastUtil.showLongToast(this, "未知的跳转类型，请联系管理员!");
			ThirdpartyActivity.this.finish();
		}
		
		
	}
	
	
	
	
	/**
	 * 验证用户合法性，并获取用户信息
	 * @param uName
	 * @param roleType
	 */
	private void validityUser(String uName, String roleType){
		try {
			// The message is obtained up front so the empty branch and the success branch send the
			// same instance.
			Message msg  = mHandler.obtainMessage();
			
			String url = "JSONLogin?Uname=" + Uri.encode(uName);
			// Any non-empty roleType adds the same fixed roleType value; the incoming value itself
			// is not forwarded.
			if(StringUtil.isNotEmpty(roleType)){
				url += "&roleType=zqManager";
			}
			Log.e("wolf-------->","url = " + url);
			
			String body = getBody(url);
			
			
			// A body that isn't a JSON array throws here and lands in the catch block.
			JSONArray array = new JSONArray(body);
			if(array == null || array.length() == 0){
				msg.what = 2;
				mHandler.sendMessage(msg);
				return;
			}
			
			// Only the first record is used. getString throws when staffCode or managerTypeID is
			// missing, while the optString fields fall back to empty strings.
			JSONObject LoginObject = array.getJSONObject(0);
			String staffCode = LoginObject.getString("staffCode");
			String managerTypeID = LoginObject.getString("managerTypeID");
			// staffCode, managerTypeID and managerID go to the app-wide preferences file as well
			// as to the inherited settings store below.
			SharedPreferences settingsApp = getSharedPreferences(PREFS_NAME_APP, 0);
			SharedPreferences.Editor editorApp = settingsApp.edit();
			editorApp.putString("staffCode", staffCode);
			editorApp.putString("managerTypeID", managerTypeID);
			editorApp.putString("managerID",LoginObject.optString("managerID"));
			editorApp.commit();
		
			
			SharedPreferences.Editor editor3 = settings.edit();
			editor3.putString("staffCode", staffCode);
			editor3.putString("managerID",LoginObject.optString("managerID"));
			editor3.putString("managerTypeID", managerTypeID);
			editor3.putString("SID",LoginObject.optString("SID"));
			editor3.putString("staffID",LoginObject.optString("staffID"));
			editor3.putString("areaID",LoginObject.optString("areaID"));
			editor3.putString("staffName",LoginObject.optString("staffName"));
			editor3.putString("areaName",LoginObject.optString("areaName"));
			editor3.putString("fullAreaName",LoginObject.optString("fullAreaName"));
			editor3.putString("ifComputer",LoginObject.optString("ifComputer"));
			editor3.putString("managerTypeName",LoginObject.optString("managerTypeName"));
			editor3.putString("sumAreaId",LoginObject.optString("sumAreaId"));
			editor3.putString("ifContract",LoginObject.optString("ifContract"));
			editor3.putString("relaMobile",LoginObject.optString("relaMobile"));
			editor3.putString("latnId", LoginObject.optString("latnId"));
			if(LoginObject.has("salesManagerType"))
				editor3.putString("salesManagerType", LoginObject.optString("salesManagerType"));
			else
				editor3.putString("salesManagerType", "");
			editor3.putInt("managerIdNum",1);
			// Builds a display label: areaName A, type B and ID 7 give A_B(7). It is saved as the
			// first entry, managerTypeName0, and also as a key that maps back to the manager ID,
			// with managerIdNum recording one entry.
			String name = LoginObject.optString("areaName")+"_"
					+LoginObject.optString("managerTypeName")+"("
					+LoginObject.optString("managerID")+")";
			editor3.putString("managerTypeName0", name);
			editor3.putString(name, LoginObject.optString("managerID"));
			editor3.commit();
			// Success is signalled only after both commits, so the screens opened by activityChose
			// find the stored profile.
			msg.what = 1;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			// Network, parse and missing-field errors all end here, closing the activity after the
			// toast.
			ToastUtil.showLongToast(this, "数据返回异常，请联系管理员!");
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			ThirdpartyActivity.this.finish();
		}
	}
	
	
	
}
