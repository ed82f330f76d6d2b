/*
 * Android service base that rebuilds the logged-in user's details from two SharedPreferences
 * stores and fetches text from servlet URLs through JsonAConUtil.getContent. onCreate must run
 * first: it opens "WADE_MOBILE_STORAGE" (settings) and "WADE_MOBILE_STORAGE_APP" (settingsApp),
 * then builds the static logLoginInfo, because every field getter reads those stores. Each getter
 * re-reads its key on every call and caches the result in a field. The plain setters for those
 * fields only assign the field, which the next getter call overwrites. The URL prefixes are
 * static, so a change made through setAppUrl or setServletUrl applies to every caller of the
 * class.
 */
package com.valvalio.appclient.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.domain.LoginInfo;
import com.valvalio.appclient.tools.JsonAConUtil;
import com.valvalio.appclient.tools.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONWadeService extends Service {
	/**
	 * onCreate builds this snapshot from the stores as they are at that moment; later writes to
	 * the stores do not update it.
	 */
	public  static  LoginInfo  logLoginInfo;
	private LoginInfo loginInfo;
	public static String version;
	/**
	 * Both prefixes are copied from JsonAConUtil when the class loads and are replaced only by the
	 * static setters below.
	 */
	public static String appUrl = JsonAConUtil.appUrl;
	public static String ServletUrl = JsonAConUtil.ServletUrl;
	public SharedPreferences settings,settingsApp,setIsFinish;
	private String managerId , latnId , staffCode , staffID , areaID,salesManagerType,managerTypeID,ifContract="",areaTypeId,sumAreaId,staffName,areaName;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		settings = getSharedPreferences("WADE_MOBILE_STORAGE",0);
		settingsApp = getSharedPreferences("WADE_MOBILE_STORAGE_APP",0);
		// This must follow the two getSharedPreferences calls, because getLoginInfo's getters read
		// settings and settingsApp, and would throw a NullPointerException if those were still
		// null.
		logLoginInfo = getLoginInfo();
		super.onCreate();
	}
	
	public String getBody(String ServletName) throws Exception {
		// ServletName is appended verbatim, so any query string must already be part of it.
		String url = ServletUrl+ServletName;
		
		LogUtil.d("执行语句",url);
		return JsonAConUtil.getContent(url);
	}
	/**
	 * 获取登录用户信息
	 * 
	 * @return
	 */
	public LoginInfo getLoginInfo() {
		// A new LoginInfo is built on every call, each field freshly read from the stores. Only
		// eight fields are copied; salesManagerType, areaTypeId, ifContract and sumAreaId are not
		// included.
		loginInfo = new LoginInfo();
		loginInfo.setManagerID(getManagerId());
		loginInfo.setLatnID(getLatnId());
		loginInfo.setStaffCode(getStaffCode());
		loginInfo.setAreaID(getAreaID());  
		loginInfo.setManagerTypeID(getManagerTypeID());
		loginInfo.setStaffID(getStaffID());
		loginInfo.setAreaName(getAreaName());
		loginInfo.setStaffName(getStaffName());
		return loginInfo;
	}

	/**
	 * 根据主键获取具体数据
	 * 
	 * @return
	 */
	public String getSharedPString(String paramName) {
		// A missing key reads as "" here, and as 0 in getSharedPInt.
		return settings.getString(paramName, "");
	}
	public int getSharedPInt(String paramName) {
		return settings.getInt(paramName, 0);
	}
	
	public Boolean getSharedBoolean(String paramName) {
		// This reads the app store, not the login store, and a key that was never written reads as
		// true.
		return settingsApp.getBoolean(paramName, true);
	}
	
	public void setSharedBoolean(String paramName,Boolean value) {
		SharedPreferences.Editor editor = settingsApp.edit();
		editor.putBoolean(paramName, value);
		// commit writes synchronously; its boolean result is discarded.
		editor.commit();
	}
	
	/**
	 * Builds the query string from objects with "paramName" and "paramValue" keys, appended
	 * without URL encoding. For example, "X" with [{a,1},{b,2}] gives ServletUrl + "X?a=1&b=2",
	 * and an empty array adds no "?". A missing key makes getString throw JSONException.
	 */
	public static String getBody(String ServletName, JSONArray parm) throws Exception {
		String url = ServletUrl+ServletName;
		if(parm.length()>0){
			url += "?";
			for (int i = 0; i < parm.length(); i++) {
				JSONObject json = parm.getJSONObject(i);
				String paramName = json.getString("paramName");
				String paramValue = json.getString("paramValue");
				// The first pair follows "?", and every later pair is joined with "&".
				if (i == 0) {
					url += paramName + "=" + paramValue;
				} else {
					url += "&" + paramName + "=" + paramValue;
				}
			}
		}
		return JsonAConUtil.getContent(url);
	}


    public String getVersionName(PackageManager pm) {
		// Stays null if the package manager does not find this package, so callers can receive
		// null.
		String versionName = null;
		// ---get the package info---
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return versionName;
	}

	public static String getAppUrl() {
		return appUrl;
	}

	public static void setAppUrl(String appUrl) {
		JSONWadeService.appUrl = appUrl;
		// Also writes the activity's static copy, so the two copies stay the same.
		JSONWadeActivity.appUrl = appUrl;
	}

	public static String getServletUrl() {
		return ServletUrl;
	}

	public static void setServletUrl(String servletUrl) {
		ServletUrl = servletUrl;
	}
	
	/**
	 * @return the latnId
	 */
	public String getLatnId() {
		// latnId comes from the login store (the logins write it there), else from the app store;
		// managerID comes from the app store, the other login fields from the login store.
		latnId = settings.getString("latnId","");
		if (latnId.length() == 0) latnId = settingsApp.getString("latnId","");
		return latnId;
	}

	/**
	 * @param latnId
	 *            the latnId to set
	 */
	public void setLatnId(String latnId) {
		// This only assigns the field; the next getLatnId call replaces it with the value in the
		// stores.
		this.latnId = latnId;
	}

	/**
	 * @return the managerId
	 */
	public String getManagerId() {
		managerId = settingsApp.getString("managerID","");
		return managerId;
	}

	/**
	 * @param managerId
	 *            the managerId to set
	 */
	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	/**
	 * @return the staffCode
	 */
	public String getStaffCode() {
		staffCode = settings.getString("staffCode","");
		return staffCode;
	}
	
	
	
	public String getSalesManagerType() {
		// Read only on demand; getLoginInfo does not use this key.
		salesManagerType = settings.getString("salesManagerType","");
		return salesManagerType;
	}
	
	public void setSalesManagerType(String salesManagerType) {
		this.salesManagerType = salesManagerType;
	}
	
	/**
	 * @param loginInfo
	 *            the loginInfo to set
	 */
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * @param staffCode
	 *            the staffCode to set
	 */
	public void setStaffCode(String staffCode) {
		this.staffCode = staffCode;
	}

	public String getManagerTypeID() {
		managerTypeID = settings.getString("managerTypeID","");
		return managerTypeID;
	}

	/**
	 * @param managerTypeID
	 *            the managerTypeID to set
	 */
	public void setManagerTypeID(String managerTypeID) {
		this.managerTypeID = managerTypeID;
	}
	public String getStaffID() {
		staffID = settings.getString("staffID","");
		return staffID;
	}
	/**
	 * @param staffID
	 *            the staffID to set
	 */
	public void setStaffID(String staffID) {
		this.staffID = staffID;
	}
	public String getAreaID() {
		areaID = settings.getString("areaID","");
		return areaID;
	}

	public String getAreaTypeID() {
		areaTypeId = settings.getString("areaTypeId","");
		return areaTypeId;
	}
	
	/**
	 * 判断是否签署合同
	 * */
		public String getIfContract() {
			ifContract = settings.getString("ifContract","");
			return ifContract;
		}
		
		/**
		 * 判断是否签署合同
		 * */
			public void setIfContract(String ifContract) {
				this.ifContract = ifContract;
			}
			
		/**
		 * 区域标识
		 * */
		public String getSumAreaId() {
			sumAreaId = settings.getString("sumAreaId","");
			return sumAreaId;
		}

		public void setSumAreaId(String sumAreaId) {
			this.sumAreaId = sumAreaId;
		}
		
	/**
	 * @param areaID
	 *            the areaID to set
	 */
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}
	
	public void setAreaTypeId(String areaTypeId) {
		this.areaTypeId = areaTypeId;
	}
	
	public String getStaffName() {
		staffName = settings.getString("staffName","");
		return staffName;
	}
	
	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}
	public String getAreaName() {
		areaName = settings.getString("areaName","");
		return areaName;
	}
	
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

}
