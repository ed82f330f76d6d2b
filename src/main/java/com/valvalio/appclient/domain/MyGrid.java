/*
 * Maps one grid record between JSON and four public string fields, padding each with two leading
 * spaces when parsed.
 */
package com.valvalio.appclient.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGrid implements Serializable
{
	public String gridId;
	
	public String gridName;
	
	public String gridTypeName;
	
	public String gridAddr;
	
	public void JsonToField(JSONObject obj) throws JSONException{
		
		// getString throws JSONException when a key is absent; FieldToJson keeps the padding, so
		// "A1" goes out as "  A1".
		this.gridId = "  "+obj.getString("gridId");
		this.gridName = "  "+obj.getString("gridName");
		this.gridTypeName = "  "+obj.getString("gridTypeName");
		this.gridAddr = "  "+obj.getString("gridAddr");
		
	}
	public JSONObject FieldToJson() throws JSONException{
		
		JSONObject obj = new JSONObject();
		
		obj.put("gridId", this.gridId);
		obj.put("gridName",this.gridName);
		obj.put("gridTypeName", this.gridTypeName);
		obj.put("gridAddr",this.gridAddr);
		
		return obj;
	}
}
