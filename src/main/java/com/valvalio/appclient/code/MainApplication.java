/*
 * Holds application-wide values on the Application object through plain getters and setters:
 * strings, two JSON arrays and two lists. It also has three static fields for the current
 * selections and a dp-to-pixel converter. Getters return the stored references, so a caller that
 * changes a returned list or JSONArray changes the shared state that every other reader sees.
 */
package com.valvalio.appclient.code;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainApplication extends Application {
	/**
	 * Every string field starts null and changes only through its setter.
	 */
	private String ifThousands;
	private String zeroPicCode;
	private String plusPicCode;
	private String minusPicCode;
	private String zeroColor;
	private String plusColor;
	private String minusColor;
	private String latestMon;
	private String latestDay;
	private String allProv;
	private String allCity;
	private String staffid;
	private String eparchycode;
	private String rangeid;
	private String provcode;
	private String homeCode;
	private String homeModuleCode;
	
	/**
	 * These are static, so they are read and written without the Application instance. Unlike the
	 * instance fields, they have no accessors.
	 */
	public static String currentKpiCode;//kpi编码
	public static String currentDateType;//账期类型
	public static String currentTopicCode;
	
	/**
	 * No default is assigned, so this stays null until setTopicArray is called.
	 */
	private JSONArray topicArray;
    
	/**
	 * Starts as an empty list, so getActivityList returns non-null until setActivityList replaces
	 * the list.
	 */
	private List<Class> activityList = new ArrayList<Class>();
	
	/**
	 * Null until setCityList is called.
	 */
	private JSONArray cityList;
	
	/**
	 * Starts empty, like activityList. setTitleList replaces the whole reference rather than
	 * copying into it.
	 */
	private List<String> titleList = new ArrayList<String>();
	
	public static int dip2px(Context context, float dpValue) {
	    // Density is the number of pixels per dp for the current screen.
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest value for positive results. For
	    // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5. Because the cast
	    // truncates toward zero, -3 dp gives -4.
	    return (int) (dpValue * scale + 0.5f);
	}
	
	public List<Class> getActivityList(){
		return activityList;
	}
	
	public void setActivityList(List<Class> activityList){
		this.activityList=activityList;
	}
	
	public List<String> getTitleList(){
		return titleList;
	}
	
	public void setTitleList(List<String> titleList){
		this.titleList=titleList;
	}
	
	
	public String getProvcode(){
		return provcode;
	}
	
	public void setProvcode(String provcode){
		this.provcode=provcode;
	}
	public String getRangeid(){
		return rangeid;
	}
	
	public void setRangeid(String rangeid){
		this.rangeid=rangeid;
	}
	
	public String getEparchycode(){
		return eparchycode;
	}
	
	public void setEparchycode(String eparchycode){
		this.eparchycode=eparchycode;
	}
	
	public String getStaffid(){
		return staffid;
	}
	public void setStaffid(String staffid){
		this.staffid=staffid;
	}
	public String getAllCity(){
		return allCity;
	}
	public void setAllCity(String allCity){
		this.allCity=allCity;
	}
	public String getAllProv(){
		return allProv;
	}
	
	public void setAllProv(String allProv){
		this.allProv=allProv;
	}
	
	public String getLatestDay(){
		return latestDay;
	}
	
	public void setLatestDay(String latestDay){
		this.latestDay=latestDay;
	}
	
	public String getLatestMon(){
		return latestMon;
	}
	
	public void setLatestMon(String latestMon){
		this.latestMon=latestMon;
	}
	
	public String getMinusColor(){
		return minusColor;
	}
	
	public void setMinusColor(String minusColor){
		this.minusColor=minusColor;
	}
	
	public String getPlusColor(){
		return plusColor;
	}
	
	public void setPlusColor(String plusColor){
		this.plusColor=plusColor;
	}
	
	
	public String getZeroColor(){
		return zeroColor;
	}
	
	public void setZeroColor(String zeroColor){
		this.zeroColor=zeroColor;
	}
	
	public String getZeroPicCode(){
		return zeroPicCode;
	}
	
	public void setZeroPicCode(String zeroPicCode){
		this.zeroPicCode=zeroPicCode;
	}
	
	public String getPlusPicCode(){
		return plusPicCode;
	}
	
	public void setPlusPicCode(String plusPicCode){
		this.plusPicCode=plusPicCode;
	}
	
	
	public String getMinusPicCode(){
		return minusPicCode;
	}
	
	public void setMinusPicCode(String minusPicCode){
		this.minusPicCode=minusPicCode;
	}
	
	public String getIfThousands(){
		return ifThousands;
	}
	
	public void setIfThousands(String ifThousands){
		this.ifThousands=ifThousands;
	}
	
	public JSONArray getTopicArray(){
		return topicArray;
	}
	
	public void setTopicArray(JSONArray topicArray){
		this.topicArray=topicArray;
	}
	
	public String getHomeCode(){
		return homeCode;
	}
	
	public void setHomeCode(String homeCode){
		this.homeCode=homeCode;
	}
	
	public String getHomeModuleCode(){
		return homeModuleCode;
	}
	
	public void setHomeModuleCode(String homeModuleCode){
		this.homeModuleCode=homeModuleCode;
	}
	
	
	public JSONArray getCityList(){
		return cityList;
	}
	
	public void setCityList(JSONArray cityList){
		this.cityList=cityList;
	}
}
