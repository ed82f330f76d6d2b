/*
 * Finds the device's location in one of several ways, chosen by a type code: the last GPS fix, the
 * last network fix, or a cell-tower lookup sent as JSON to a remote geolocation service. In
 * automatic mode these are tried in that order, then a Wi-Fi scan, stopping at the first non-null
 * result. getLocation is the entry point. It stores what it finds in the location field and sets
 * hasData, which hasLocation reports. Failed lookups show a message through the plugin context's
 * tip.
 */
package com.sylaza.wademobile.func;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.tools.GoogleApi;
import com.sylaza.wademobile.tools.MobileHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置获取辅助类
 */
public class MobilePositionHelp {
	/**
	 * Lookup mode: 0 is automatic, 1 is the last GPS fix and 2 is the last network fix; any other
	 * value takes the cell-tower lookup.
	 */
	private int type; // 0:自动,1:GPS,2:网络
	/**
	 * Becomes true once getLocation finds a non-null location and is never reset, so later calls
	 * on the same instance still report true.
	 */
	private boolean hasData = false;
	private Plugin plugin;
	private Location location;
	
	private static final int AUTO = 0;
	private static final int GPS = 1;
	private static final int NET = 2;
	
	public MobilePositionHelp(Plugin plugin,int type){
		this.type = type;
		this.plugin = plugin;
	}
	
	/**
	 * 获取地理位置
	 * @throws Exception 
	 * */
	public Location getLocation() throws Exception{
		// Each source is tried only while the location is still null. If the location service is
		// unavailable, nothing is tried and null is returned.
		if(type==AUTO){//自动
			LocationManager locManager = (LocationManager) plugin.context.getSystemService(Context.LOCATION_SERVICE);
			if (locManager != null) {
				// 1. Try the GPS location provider
				location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					// 2. Try the Network location provider
					location = locManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location == null) {
					// 3. Try the cell network
					location = getCellLocation();
				}
				if (location == null) {
					// 4. Try wifi
					location = getWifiLocation();
				}
			}
		}else if(type==GPS){//GPS
			LocationManager locManager = (LocationManager) plugin.context.getSystemService(Context.LOCATION_SERVICE);
			location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}else if(type==NET){//网络
			LocationManager locManager = (LocationManager) plugin.context.getSystemService(Context.LOCATION_SERVICE);
			location = locManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}else{//基站
			location = getCellLocation();
		}
		
		if(location!=null){
			hasData = true;
		}
		
		return location;
	}

	/**
	 * Location from CellInfo.
	 * @throws Exception 
	 * */
	private Location getCellLocation() throws Exception{
		Location location = null;
		TelephonyManager telManager = (TelephonyManager) plugin.context
		.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone type decides which cell class supplies the tower id and area code. For any
		// other type a tip is shown, both codes stay 0, and the request still goes out if the
		// operator string is usable.
		int phoneType=telManager.getPhoneType();//获取手机信号类型
		int cell_id=0,area_code=0;//基站编码,区号
		if(phoneType==TelephonyManager.PHONE_TYPE_GSM)//GSM
		{
			GsmCellLocation gsmCell =  (GsmCellLocation) telManager.getCellLocation();
			// With no current cell there is nothing to look up, so null is returned after the tip.
			if(gsmCell==null){
				plugin.context.tip("GSM:获取本机信息异常");
				return location;
			}
			cell_id=gsmCell.getCid();//基站识别标
			area_code=gsmCell.getLac();//位置区域码
		}
		else if(phoneType==TelephonyManager.PHONE_TYPE_CDMA)
		{
			CdmaCellLocation cdmaCell=(CdmaCellLocation) telManager.getCellLocation();
			if(cdmaCell==null){
				plugin.context.tip("CDMA:获取本机信息异常");
				return location;
			}
			cell_id=cdmaCell.getBaseStationId();//基站识别标
			area_code=cdmaCell.getNetworkId();//位置区域码
		}
		else{
			plugin.context.tip("无匹配手机号码类型");
		}
		
		String op = telManager.getNetworkOperator();
		// The operator string must have at least five digits, e.g. "46000" gives country 460 and
		// network 0. A missing or shorter string gives no cell location, and non-digits throw
		// NumberFormatException, which propagates to the caller.
		if(op==null||op.length()<5){
			return location;
		}
		int country_code=Integer.valueOf(op.substring(0, 3));//国家编码
		int network_code=Integer.valueOf(op.substring(3,  5));//运营商编码
		
		// The tower and operator codes are posted to GoogleApi.GOOGLE_LOCATION_URL. Exceptions
		// from the request or from parsing its reply propagate to getLocation's caller.
		String params= preParams(cell_id,area_code,country_code,network_code);
		
		String result=requestRemote(GoogleApi.GOOGLE_LOCATION_URL, params);
		
		location = returnLocation(result);

		return location;
	}
	
	/**
	 * Start httpRequest
	 * @param google_url
	 * @param json_param
	 * @return
	 * @throws Exception
	 */
	private String requestRemote(String google_url,String json_param) throws Exception {		
		return MobileHttp.postRequest(google_url, json_param);
	}
	
	/**
	 * Return the params of google url,may be throw JSONException
	 * @param cell_id
	 * @param area_code
	 * @param country_code
	 * @param network_code
	 * @return
	 * @throws JSONException
	 */
	private static String preParams(int cell_id,int area_code,int country_code,int network_code) throws JSONException{
		// Builds a request body with a single entry in cell_towers. Country code 460 asks for
		// zh_CN address text and any other code gets en_US; for example, preParams(25070, 4474,
		// 460, 0) yields zh_CN and one tower carrying those four codes.
		JSONObject params = new JSONObject();
		params.put("version", "1.1.0");
		params.put("host", "maps.google.com");
		params.put("request_address", true);
		if (country_code == 460)
			params.put("address_language", "zh_CN");
		else {
			params.put("address_language", "en_US");
		}
		
		JSONArray array = new JSONArray();
		JSONObject cellInfo = new JSONObject();
		cellInfo.put("cell_id", cell_id);// 基站识别标
		cellInfo.put("location_area_code", area_code);// 位置区域码
		cellInfo.put("mobile_country_code", country_code);// 国家编码
		cellInfo.put("mobile_network_code", network_code);// 运营商编码
		array.put(cellInfo);
		params.put("cell_towers", array);
		return params.toString();
	}
	
	/**
	 * Return the location with the google
	 * @param jsonResult
	 * @return
	 */
	private Location returnLocation(String jsonResult) throws JSONException{	
		// Reads latitude, longitude and accuracy from the reply's location object; a missing key
		// or a non-numeric accuracy throws. The result is tagged as a network-provider fix and
		// stamped with the current time rather than a time from the reply.
		JSONObject jo = new JSONObject(jsonResult);
		JSONObject loc = jo.getJSONObject("location");
		Location result = new Location(LocationManager.NETWORK_PROVIDER);
		result.setLatitude(loc.getDouble("latitude"));
		result.setLongitude(loc.getDouble("longitude"));
		result.setAccuracy(Float.parseFloat(loc.getString("accuracy")));
		result.setTime(System.currentTimeMillis());
		return result;
	}
	
	/**
	 * Return the location map with the google
	 * @param jsonResult
	 * @return
	 */
	private Map returnMap(String jsonResult) throws JSONException{
		// Flattens the reply's location and its nested address object into one map: coordinates,
		// accuracy, the current time and five address fields. Any missing key throws
		// JSONException.
		JSONObject jo = new JSONObject(jsonResult);
		JSONObject loc = jo.getJSONObject("location");
		Map result = new HashMap();
		
		result.put("latitude", loc.get("latitude"));
		result.put("longitude",loc.get("longitude"));
		result.put("accuracy", loc.get("accuracy"));
		result.put("time", System.currentTimeMillis());
		result.put("latitude", loc.get("latitude"));
		result.put("latitude", loc.get("latitude"));
		JSONObject _address=loc.getJSONObject("address");
		result.put("country", _address.getString("country"));
		result.put("region", _address.getString("region"));
		result.put("city", _address.getString("city"));
		result.put("street", _address.getString("street"));
		result.put("street_number", _address.getString("street_number"));
		
		return result;
	}
	
	
	private Location getWifiLocation() {
		
		WifiManager wifiManager = (WifiManager) plugin.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			plugin.context.tip("WIFI未启用");
		} else {
			List<ScanResult> sResults = wifiManager.getScanResults();
			// The loop keeps the scan result with the highest level. Any real reading lies above
			// the -10000 starting value, and on a tie the earlier result is kept.
			int level = -10000;
			String nowBSSID = "";
			String nowSSID = "";

			if (sResults != null && sResults.size() > 0) {
				for (int i = 0; i < sResults.size(); i++) {
					ScanResult sr = sResults.get(i);

					if (sr.level > level) {
						level = sr.level;
						nowBSSID = sr.BSSID;
						nowSSID = sr.SSID;
					}
					
				}
			}

		}

		return null;
	}

	/**
	 * 成功回调
	 * @param loc
	 */
	void success(Location loc){
		// Joins latitude, longitude, altitude, accuracy, bearing, speed and fix time with commas,
		// in that order.
		StringBuilder sb = new StringBuilder();
		sb.append(loc.getLatitude()).append(",").append(loc.getLongitude())
				.append(", ").append(loc.getAltitude()).append(",")
				.append(loc.getAccuracy()).append(",").append(loc.getBearing())
				.append(",").append(loc.getSpeed()).append(",")
				.append(loc.getTime());
		plugin.executeJs("");
	}
	
	/**
	 * 失败回调
	 * @param code
	 * @param msg
	 */
	void fail(int code, String msg){
		plugin.executeJs("");
	}
	
	public boolean hasLocation(){
		return hasData;
	}
	
    public static void main(String[]argv){
    	try {
			// Posts one sample cell request with fixed codes and prints the raw reply, which
			// exercises preParams and MobileHttp without the app.
			String params = preParams(25070, 4474, 460, 0);
			System.out.println(MobileHttp.postRequest("http://www.google.com/loc/json", params));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
