/*
 * Maps one customer record between JSON and four public string fields under the same keys. Values
 * are stored without added padding, so FieldToJson returns what JsonToField read.
 */
package com.valvalio.appclient.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomOtherCustInventory
{
	public String custId;
	
	public String custName;
	
	public String nbrOther;
	
	public String standardAddress;
	
	//从Json解析到Field属性当中
	public void JsonToField(JSONObject obj) throws JSONException{
		
		// Each key is required; the first one missing throws JSONException and stops parsing.
		this.custId = obj.getString("custId");
		this.custName = obj.getString("custName");
		this.nbrOther = obj.getString("nbrOther");
		this.standardAddress = obj.getString("standardAddress");
	}
	
	public JSONObject FieldToJson() throws JSONException{
		
		JSONObject obj = new JSONObject();
		obj.put("custId", this.custId);
		obj.put("custName", this.custName);
		obj.put("nbrOther", this.nbrOther);
		obj.put("standardAddress", this.standardAddress);
		return obj;
	}
}
