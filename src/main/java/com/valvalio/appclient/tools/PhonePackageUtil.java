/*
 * Reads the device model from Build.MODEL and trims surrounding spaces on each call, keeping no
 * cached copy.
 */
package com.valvalio.appclient.tools;

import android.os.Build;

/**
 * 手机信息。
 */
public class PhonePackageUtil {

	/**
	 * 手机型号（Build.MODEL），取不到时为 ""。随接口参数 mType 发送，并在问题反馈中显示。
	 */
	public static String getMmtyp() {
		String model = Build.MODEL;
		return model == null ? "" : model.trim();
	}
}
