package com.valvalio.appclient.domain;

/**
 * 基站对象
 */
public class CellIDInfo {
	/**
	 * 基站ID 
	 */
	public int cellId;
	/**
	 * 地区码
	 */
	public int locationAreaCode;
	/**
	 * 国家码
	 */
	public String mobileCountryCode;
	/**
	 * 网络码
	 */
	public String mobileNetworkCode;
	/**
	 * 通信协议
	 */
	public String radioType;
}
