/*
 * Maps one JSON record of a service's owed charge to public string fields and back. JsonToField
 * reads eight keys with getString, which throws JSONException if a key is missing, and adds
 * display padding; FieldToJson writes the fields back under the same keys.
 */
package com.valvalio.appclient.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class CustOweInventory
{
	public String servName;
	
	public String servAddr;
	
	public String accNbr;
	
	public String customTypeName;
	
	public String servId;
	
	public String charge;
	
	public String dueDate;
	
	public String serv_type_name;
	
	
	//从Json解析到Field属性当中
	public void JsonToField(JSONObject obj) throws JSONException{
		
		// Two leading spaces are added to every field except servId, which is kept exact, and
		// charge, which gets three, so "12.5" is stored as "   12.5".
		this.servName = "  "+obj.getString("servName");
		this.servAddr = "  "+obj.getString("servAddr");
		this.accNbr = "  "+obj.getString("accNbr");
		this.customTypeName = "  "+obj.getString("customTypeName");
		this.servId = obj.getString("servId");
		this.charge = "   "+obj.getString("charge");
		this.dueDate = "  "+obj.getString("dueDate");
		this.serv_type_name = "  "+obj.getString("serv_type_name");
	}
	
	public JSONObject FieldToJson() throws JSONException{
		
		JSONObject obj = new JSONObject();
		obj.put("servName", this.servName);
		obj.put("servAddr", this.servAddr);
		obj.put("accNbr", this.accNbr);
		obj.put("customTypeName", this.customTypeName);
		// The padding lives in the fields, so a round trip through JsonToField and FieldToJson
		// returns the padded strings, not the values first read.
		obj.put("servId",this.servId);
		obj.put("charge",this.charge);
		obj.put("dueDate",this.dueDate);
		obj.put("serv_type_name",this.serv_type_name);
		
		return obj;
	}

}
