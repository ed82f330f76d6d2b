package com.valvalio.appclient.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valvalio.appclient.domain.LoginInfo;

import org.json.JSONArray;

/**
 * Chart contract: each chart builds either a View or an Intent from the login info, a JSON array
 * and QType. NAME and DESC are shared key strings.
 */
public interface IDemoChart {
	public final String NAME = "name";
	public final String DESC = "desc";

	public String getName();

	public String getDesc();

	public View executeView(Context context, LoginInfo loginInfo,
			JSONArray jsonArray,String QType) throws Exception;

	public Intent executeIntent(Context context, LoginInfo loginInfo,
			JSONArray jsonArray,String QType) throws Exception;

}
