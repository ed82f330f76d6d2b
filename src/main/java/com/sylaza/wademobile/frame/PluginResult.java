/*
 * Carries a plugin call's status and message, and renders them as a JavaScript object literal and
 * as callback statements for the page to run. The message is stored already rendered: the status
 * text in single quotes, a JSON-quoted string, or a JSON array's text. On success the object can
 * first be passed through a named JavaScript cast function.
 */
package com.sylaza.wademobile.frame;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

	/**
	 * getJSONString sends ordinal() as the status, so reordering these constants changes the
	 * numbers the page sees: NO_RESULT is 0, OK is 1 and ERROR is 2.
	 */
	public enum Status {
		NO_RESULT("No result"), OK("OK"), ERROR("Error"), INVALID_ACTION(
				"Invalid action"), EXCEPTION_CLASS_NOT_FOUND("Class not found"), EXCEPTION_ILLEGAL_ACCESS(
				"Illegal access"), EXCEPTION_INSTANTIATION(
				"Instantiation error"), EXCEPTION_MALFORMED_URL(
				"Malformed url"), EXCEPTION_IO("IO error"), EXCEPTION_JSON(
				"JSON error");
		private final String msg;

		Status(String msg) {
			this.msg = msg;
		}

		public String getMessage() {
			return this.msg;
		}
	}

	private final String message;
	private final Status status;
	private boolean needCallback = false;
	private String castFunc = null;

	public PluginResult(Status status) {
		this.status = status;
		// Wraps the status text in single quotes, so OK gives 'OK', a JavaScript string literal
		// inside getJSONString.
		this.message = "'" + status.getMessage() + "'";
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONArray message, String cast) {
		this.status = status;
		this.message = message.toString();
		this.castFunc = cast;
	}
	
	public void setNeedCallback(boolean needCallback) {
		this.needCallback = needCallback;
	}

	public boolean isNeedCallback() {
		return needCallback;
	}

	public Status getStatus() {
		return this.status;
	}

	public String getMessage() {
		return this.status.getMessage();
	}

	public String getJSONString() {
		// new PluginResult(Status.OK, "a") renders as {status:1,message:"a",needCallback:false};
		// the keys are unquoted, so this is a JavaScript literal rather than strict JSON.
		return "{status:" + this.status.ordinal() + ",message:" + this.message + ",needCallback:" + this.needCallback + "}";
	}

	public String callbackSuccess(String callbackId) {
		StringBuffer buf = new StringBuffer("");
		if(castFunc!=null){
			// With a cast function the object is passed through it first, and the returned value
			// goes to the success callback.
			buf.append("var temp = " + castFunc + "(" + getJSONString() + ");\n");
			buf.append("Wade.mobile.callback.success('" + callbackId + "',temp);");
		}else{
			buf.append("Wade.mobile.callback.success('" + callbackId + "',"+ getJSONString() + ");");
		}
		return buf.toString();
	}

	public String callbackError(String callbackId) {
		return "Wade.mobile.callback.error('" + callbackId + "', " + getJSONString() + ");";
	}
}
