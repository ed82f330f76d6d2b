/*
 * Holds four string fields of one service record and converts them to and from a JSONObject under
 * keys identical to the field names.
 */
package com.valvalio.appclient.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomProductInventory {

     public String servID    ;
	 public String servName  ;             //业务名
	 public String accNbr    ;


	 public String servAddr;




	/**
	 * getString throws JSONException when a key is absent, so fields read before the missing key
	 * keep their new values.
	 */
	public void JsonToField(JSONObject json) throws JSONException{
		 this.servID = json.getString("servID");
		 this.servName = json.getString("servName");
		 this.accNbr = json.getString("accNbr");
		 this.servAddr = json.getString("servAddr");

	}

	public JSONObject FieldToJson() throws JSONException{
		JSONObject json = new JSONObject() ;
        json.put("servID", this.servID) ;
        json.put("servName", this.servName) ;
        json.put("accNbr", this.accNbr) ;
        json.put("servAddr", this.servAddr) ;
		return json ;
	}

}
