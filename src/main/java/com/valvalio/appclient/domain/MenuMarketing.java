/*
 * Holds one marketing package offer: product names and fees parsed from JSON, plus the user's
 * selections, which are written back to JSON. JsonToField fills eight summary fields for a list
 * entry, JsonToField_Detail refills seven of those together with twelve scheme fields for a detail
 * view, and FieldToJson writes only the seven selection fields, none of the parsed data. Because
 * the class is Serializable and every field is public, an instance can be serialized whole with
 * all its state.
 */
package com.valvalio.appclient.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuMarketing implements Serializable
{

	// 客户产品
	public String offerSpecId;
	// 客户产品名称
	public String offerSpecName;
	// 客户产品月租费
	public String oldTotalFee;
	// 客户产品与切换产品价格差额
	public String totalFee;
	
	// 可选包1
	public String lanDuration;	
	// 可选包2
	public String mobileDuration;
	// 可选包3
	public String mobile_flu;
	// 可选包4
	public String itvNumber;
		
	//==============以下为方案==================//
	//勾选“宽带”的“after-diff-运营方案描述”即(前台界面)
	public String offerSpecSummary;
	//勾选“宽带”的“宽带-current”即前台界面(基准价格)
	public String oldLanFee;
	//勾选“ITV”的“After-diff-itv价格”即前台界面(基准价格)
	public String oldItvFee;
	//勾选“手机”的“手机语音-current”即前台界面(基准价格)
	public String oldMobileFee;
	/**
	 * mobileFee, lanFee and itvFee are filled only by JsonToField_Detail, so they stay null after
	 * JsonToField alone.
	 */
	public String mobileFee;
	public String lanFee;
	public String itvFee;
	//备注
	public String remark;
	//		 手机流量
	public String mobileFlue;
	/**
	 * flueFee and discount, like the other scheme fields, are set only by JsonToField_Detail.
	 */
	public String flueFee;
	public String discount;
	//手机停机保号
	public String mobileTicket;
	
	//=================以下为选择===================//
	//选中“宽带”
	public boolean chkLan;
	//选中“ITV”
	public boolean chkItv;
	//选中“手机”
	public boolean chkCellPhone;
	//勾选宽带 还是不勾选宽带（用于比对）
	public String spnLan;
	//勾选ITV 还是不勾选ITV（用于比对）
	public String spnItv;
	//勾选手机 还是不勾选手机（用于比对）
	public String spnCellPhoneTime;
	//勾选手机流量 还是不勾选手机流量（用于比对）
	public String spnCellPhoneFlow;
	
	
	//Json置入Field
	public void JsonToField(JSONObject obj) throws JSONException{
		
		// Every parsed value gets one leading space, so "99" is stored as " 99"; getString throws
		// JSONException on the first absent key, leaving fields assigned before it changed and the
		// rest as they were.
		this.offerSpecId = " "+obj.getString("offerSpecId");
		this.offerSpecName = " "+obj.getString("offerSpecName");
		this.oldTotalFee = " "+obj.getString("oldTotalFee");
		this.totalFee = " "+obj.getString("totalFee");  
		this.lanDuration = " "+obj.getString("lanDuration");
		this.mobileDuration = " "+obj.getString("mobileDuration");
		this.mobile_flu = " "+obj.getString("mobile_flu");
		this.itvNumber = " "+obj.getString("itvNumber");
	}
	//将Field置入JSON
	public JSONObject FieldToJson() throws JSONException{
		
		JSONObject obj = new JSONObject();
		// The three booleans go in as JSON booleans and the spn strings as given; org.json's put
		// drops the key when a string value is null.
		obj.put("chkLan", this.chkLan);
		obj.put("chkItv",this.chkItv);
		obj.put("chkCellPhone", this.chkCellPhone);
		obj.put("spnLan",this.spnLan);
		obj.put("spnItv",this.spnItv);
		obj.put("spnCellPhoneTime",this.spnCellPhoneTime);
		obj.put("spnCellPhoneFlow",this.spnCellPhoneFlow);
		
		return obj;
	}
	
	//Json置入Field_Detail
	public void JsonToField_Detail(JSONObject obj) throws JSONException{
		
		// offerSpecId is not read here, so it keeps whatever JsonToField stored, or null if only
		// this method was called.
		this.offerSpecName = " "+obj.getString("offerSpecName");
		this.oldTotalFee = " "+obj.getString("oldTotalFee");
		this.totalFee = " "+obj.getString("totalFee");  
		this.lanDuration = " "+obj.getString("lanDuration");
		this.mobileDuration = " "+obj.getString("mobileDuration");
		this.mobile_flu = " "+obj.getString("mobile_flu");
		this.itvNumber = " "+obj.getString("itvNumber");
		
		// All twelve of these keys must be present; the first missing one throws and stops
		// parsing, with earlier fields already overwritten.
		this.offerSpecSummary = " "+obj.getString("offerSpecSummary");
		this.oldMobileFee = " "+obj.getString("oldMobileFee"); 
		this.oldLanFee = " "+obj.getString("oldLanFee");  
		this.oldItvFee = " "+obj.getString("oldItvFee"); 
		this.mobileFee = " "+obj.getString("mobileFee");  
		this.lanFee = " "+obj.getString("lanFee");  
		this.itvFee = " "+obj.getString("itvFee"); 
		this.flueFee = " "+obj.getString("flueFee"); 
		this.discount = " "+obj.getString("discount"); 
		this.mobileTicket = " "+obj.getString("mobileTicket"); 
		this.remark = " "+obj.getString("remark"); 
		this.mobileFlue = " "+obj.getString("mobileFlue"); 

	}
}
