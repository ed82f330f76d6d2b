/*
 * Holds a set of display values, every one stored as a String: five summary texts followed by
 * sixteen q-prefixed entries in four groups of four. The class is a plain Serializable holder with
 * paired getters and setters and no logic, so it can be passed or stored as one object and read
 * field by field.
 */
package com.valvalio.appclient.aid;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and makes older serialized copies fail to read.
 */
public class MyInfo implements Serializable {

	private String custInfo;// 客户信息
	private String monthInfo;// 本月信息
	private String nearInfo;// 附近信息
	private String needInfo;// 需办工单
	private String myTextInfo;// 文本平台

	/**
	 * These are kept as strings even for the Num fields, so callers must parse them before doing
	 * arithmetic.
	 */
	private String qMaturityServ;
	private String qOweServ;
	private String qNearbyServ;
	private String qWarnServ;
	
	private String qDisassembleServ;
	private String qPotentialServ;
	private String qNeadReadWork;
	private String qNeadDoInfo;
	
	private String qTMonthTianyi;
	private String qTMonthITV;
	private String qCustNum;
	private String qGridNum;
	
	private String qServNum;
	private String qNeadDoWork;
	private String qNearbyInfo;
	private String qTMonthBroadband;
	
	public String getCustInfo() {
		return custInfo;
	}

	public void setCustInfo(String custInfo) {
		this.custInfo = custInfo;
	}

	public String getMonthInfo() {
		return monthInfo;
	}

	public void setMonthInfo(String monthInfo) {
		this.monthInfo = monthInfo;
	}

	public String getNearInfo() {
		return nearInfo;
	}

	public void setNearInfo(String nearInfo) {
		this.nearInfo = nearInfo;
	}

	public String getNeedInfo() {
		return needInfo;
	}

	public void setNeedInfo(String needInfo) {
		this.needInfo = needInfo;
	}

	public String getMyTextInfo() {
		return myTextInfo;
	}

	public void setMyTextInfo(String myTextInfo) {
		this.myTextInfo = myTextInfo;
	}

	/**
	 * Each getter returns the stored reference as is; any field never set returns null, since
	 * nothing here assigns defaults.
	 */
	public String getqMaturityServ() {
		return qMaturityServ;
	}

	public void setqMaturityServ(String qMaturityServ) {
		this.qMaturityServ = qMaturityServ;
	}

	public String getqOweServ() {
		return qOweServ;
	}

	public void setqOweServ(String qOweServ) {
		this.qOweServ = qOweServ;
	}

	public String getqNearbyServ() {
		return qNearbyServ;
	}

	public void setqNearbyServ(String qNearbyServ) {
		this.qNearbyServ = qNearbyServ;
	}

	public String getqWarnServ() {
		return qWarnServ;
	}

	public void setqWarnServ(String qWarnServ) {
		this.qWarnServ = qWarnServ;
	}

	public String getqDisassembleServ() {
		return qDisassembleServ;
	}

	public void setqDisassembleServ(String qDisassembleServ) {
		this.qDisassembleServ = qDisassembleServ;
	}

	public String getqPotentialServ() {
		return qPotentialServ;
	}

	public void setqPotentialServ(String qPotentialServ) {
		this.qPotentialServ = qPotentialServ;
	}

	public String getqNeadReadWork() {
		return qNeadReadWork;
	}

	public void setqNeadReadWork(String qNeadReadWork) {
		this.qNeadReadWork = qNeadReadWork;
	}

	public String getqNeadDoInfo() {
		return qNeadDoInfo;
	}

	public void setqNeadDoInfo(String qNeadDoInfo) {
		this.qNeadDoInfo = qNeadDoInfo;
	}

	public String getqTMonthTianyi() {
		return qTMonthTianyi;
	}

	public void setqTMonthTianyi(String qTMonthTianyi) {
		this.qTMonthTianyi = qTMonthTianyi;
	}

	public String getqTMonthITV() {
		return qTMonthITV;
	}

	public void setqTMonthITV(String qTMonthITV) {
		this.qTMonthITV = qTMonthITV;
	}

	public String getqCustNum() {
		return qCustNum;
	}

	public void setqCustNum(String qCustNum) {
		this.qCustNum = qCustNum;
	}

	public String getqGridNum() {
		return qGridNum;
	}

	public void setqGridNum(String qGridNum) {
		this.qGridNum = qGridNum;
	}

	public String getqServNum() {
		return qServNum;
	}

	public void setqServNum(String qServNum) {
		this.qServNum = qServNum;
	}

	public String getqNeadDoWork() {
		return qNeadDoWork;
	}

	public void setqNeadDoWork(String qNeadDoWork) {
		this.qNeadDoWork = qNeadDoWork;
	}

	public String getqNearbyInfo() {
		return qNearbyInfo;
	}

	public void setqNearbyInfo(String qNearbyInfo) {
		this.qNearbyInfo = qNearbyInfo;
	}

	/**
	 * Because every field is a String, default Java serialization covers the whole object without
	 * a custom writeObject or readObject.
	 */
	public String getqTMonthBroadband() {
		return qTMonthBroadband;
	}

	public void setqTMonthBroadband(String qTMonthBroadband) {
		this.qTMonthBroadband = qTMonthBroadband;
	}
	
	
}
