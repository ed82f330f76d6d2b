/*
 * Holds one pending work order as twelve String fields, each with a plain getter and setter that
 * do no checking or conversion. Any field stays null until its setter is called, and dates are
 * kept as the text they were given.
 */
package com.valvalio.appclient.control;

/**
 * 装维端待办工单的一条（MySAXHandler从workOrder元素读出，RSSFeed汇总显示）。
 */
public class RSSItem {

	/** 工单id */
	private String workOrderId;
	/** 工单编号 */
	private String workOrderCode;
	/** 工单优先级 */
	private String workOrderLevel;
	/** 流程标识 */
	private String isProc;
	/** 环节名称 */
	private String tacheName;
	/** 客户类型 */
	private String partyType;
	/** 客户名称 */
	private String partyName;
	/** 工单状态名称 */
	private String workOrderStateName;
	/** 工单创建时间 */
	private String createDate;
	/** 完成时间 */
	private String finishDate;
	/** 完成期限 */
	private String limitDate;
	/** 首次提醒时间 */
	private String alertDate;

	/**
	 * The no-argument constructor leaves every field null, so a reader can create the item first
	 * and fill fields one at a time as values arrive.
	 */
	public RSSItem() {
	}

	public String getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(String workOrderId) {
		this.workOrderId = workOrderId;
	}

	public String getWorkOrderCode() {
		return workOrderCode;
	}

	public void setWorkOrderCode(String workOrderCode) {
		this.workOrderCode = workOrderCode;
	}

	public String getWorkOrderLevel() {
		return workOrderLevel;
	}

	public void setWorkOrderLevel(String workOrderLevel) {
		this.workOrderLevel = workOrderLevel;
	}

	/**
	 * The process flag is kept as text, not a boolean, so callers must compare strings to test it.
	 */
	public String getIsProc() {
		return isProc;
	}

	public void setIsProc(String isProc) {
		this.isProc = isProc;
	}

	public String getTacheName() {
		return tacheName;
	}

	public void setTacheName(String tacheName) {
		this.tacheName = tacheName;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getWorkOrderStateName() {
		return workOrderStateName;
	}

	public void setWorkOrderStateName(String workOrderStateName) {
		this.workOrderStateName = workOrderStateName;
	}

	/**
	 * Creation, finish, limit and alert dates are stored exactly as passed in; no format is parsed
	 * or validated, so sorting or comparing them is left to the caller.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public String getLimitDate() {
		return limitDate;
	}

	public void setLimitDate(String limitDate) {
		this.limitDate = limitDate;
	}

	public String getAlertDate() {
		return alertDate;
	}

	public void setAlertDate(String alertDate) {
		this.alertDate = alertDate;
	}
}
