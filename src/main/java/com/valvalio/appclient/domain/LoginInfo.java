/*
 * Carries the logged-in staff member's session data: log, staff, manager and area identifiers,
 * contact numbers, portal and 112 credentials, default manager choices and version text, each a
 * String behind a getter and setter that store and return it unchanged. Most fields start as null,
 * while defaultViewManagerID, defaultViewManagerName, managementManagerType, webVersion,
 * staffCode112, passWord112 and defaultLoginManagerID start as empty strings, so their getters
 * return null only after a setter is given null. Field declarations are spread between the
 * accessors, which Java allows because instance fields are visible to every method regardless of
 * order.
 */
package com.valvalio.appclient.domain;

public class LoginInfo
{
	private String logID;

	private String staffID;

	private String managerID; // 工号id

	private String areaID;

	private String areaCode; // 分公司编码

	private String websiteType; // 登录方

	private String managerTypeID;

	private String sumManagerID;

	private String telManagerID;

	private String channelID;

	private String areaTypeID;

	private String queryLanID;

	private String encodingAreaID;

	/**
	 * ifUsed and ifComputer are kept as strings, not booleans, so whatever flag text the caller
	 * stores is returned as is.
	 */
	private String ifUsed;
	private String ifComputer;

	/**
	 * stateDate is plain text; no date parsing or validation happens in this class.
	 */
	private String state;
	private String stateDate;
	private String staffName;

	private String relaAccNbr; // 联系电话
	private String relaPhsNbr;
	private String relaMobile;
	private String mail;
	private String staff97;
	private String IDCard;
	private String typeName; // 员工类型

	/**
	 * passWord and passWord112 are separate fields; setting one leaves the other unchanged.
	 */
	private String passWord; // 门户密码

	private String sumManagerName;
	private String staffCode;
	private String deptID;
	private String latnID;

	/**
	 * Reads a field declared near the end of the class, which starts as an empty string.
	 */
	public String getDefaultLoginManagerID() {
		return defaultLoginManagerID;
	}

	public void setDefaultLoginManagerID(String defaultLoginManagerID) {
		this.defaultLoginManagerID = defaultLoginManagerID;
	}

	/**
	 * encodingManagerID and encodingAreaID have no default, so they read as null until set.
	 */
	private String encodingManagerID;
	private String bigCustTypeID;// 大客户等级
	private String imsi;// 手机串码

	public String getImsi()
	{
		return imsi;
	}

	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}

	public String getWebsiteType()
	{
		return websiteType;
	}

	public void setWebsiteType(String websiteType)
	{
		this.websiteType = websiteType;
	}

	public String getLogID()
	{
		return logID;
	}

	public void setLogID(String logID)
	{
		this.logID = logID;
	}

	public String getManagerID()
	{
		return managerID;
	}

	public void setManagerID(String managerID)
	{
		this.managerID = managerID;
	}

	public String getStaffID()
	{
		return staffID;
	}

	public void setStaffID(String staffID)
	{
		this.staffID = staffID;
	}

	public String getAreaID()
	{
		return areaID;
	}

	public void setAreaID(String areaID)
	{
		this.areaID = areaID;
	}

	public String getManagerTypeID()
	{
		return managerTypeID;
	}

	public void setManagerTypeID(String managerTypeID)
	{
		this.managerTypeID = managerTypeID;
	}

	public String getSumManagerID()
	{
		return sumManagerID;
	}

	public void setSumManagerID(String sumManagerID)
	{
		this.sumManagerID = sumManagerID;
	}

	public String getIfUsed()
	{
		return ifUsed;
	}

	public void setIfUsed(String ifUsed)
	{
		this.ifUsed = ifUsed;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getStateDate()
	{
		return stateDate;
	}

	public void setStateDate(String stateDate)
	{
		this.stateDate = stateDate;
	}

	public String getStaffName()
	{
		return staffName;
	}

	public void setStaffName(String staffName)
	{
		this.staffName = staffName;
	}

	public String getRelaAccNbr()
	{
		return relaAccNbr;
	}

	public void setRelaAccNbr(String relaAccNbr)
	{
		this.relaAccNbr = relaAccNbr;
	}

	public String getRelaMobile()
	{
		return relaMobile;
	}

	public void setRelaMobile(String relaMobile)
	{
		this.relaMobile = relaMobile;
	}

	public String getIfComputer()
	{
		return ifComputer;
	}

	public void setIfComputer(String ifComputer)
	{
		this.ifComputer = ifComputer;
	}

	public String getRelaPhsNbr()
	{
		return relaPhsNbr;
	}

	public void setRelaPhsNbr(String relaPhsNbr)
	{
		this.relaPhsNbr = relaPhsNbr;
	}

	public String getMail()
	{
		return mail;
	}

	public void setMail(String mail)
	{
		this.mail = mail;
	}

	public String getStaff97()
	{
		return staff97;
	}

	public void setStaff97(String staff97)
	{
		this.staff97 = staff97;
	}

	public String getIDCard()
	{
		return IDCard;
	}

	/**
	 * The parameter is spelled iDCard, so the plain assignment reaches the IDCard field without a
	 * this prefix.
	 */
	public void setIDCard(String iDCard)
	{
		IDCard = iDCard;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public String getAreaName()
	{
		return areaName;
	}

	public void setAreaName(String areaName)
	{
		this.areaName = areaName;
	}

	public String getAreaCode()
	{
		return areaCode;
	}

	public void setAreaCode(String areaCode)
	{
		this.areaCode = areaCode;
	}

	public String getPassWord()
	{
		return passWord;
	}

	public void setPassWord(String passWord)
	{
		this.passWord = passWord;
	}

	/**
	 * areaName is declared after its accessors and has no default, so it reads as null until
	 * setAreaName is called.
	 */
	private String areaName; // 分公司名称

	public String getSumManagerName()
	{
		return sumManagerName;
	}

	public void setSumManagerName(String sumManagerName)
	{
		this.sumManagerName = sumManagerName;
	}

	public String getStaffCode()
	{
		return staffCode;
	}

	public void setStaffCode(String staffCode)
	{
		this.staffCode = staffCode;
	}

	public String getTelManagerID()
	{
		return telManagerID;
	}

	public void setTelManagerID(String telManagerID)
	{
		this.telManagerID = telManagerID;
	}

	public String getBigCustTypeID()
	{
		return bigCustTypeID;
	}

	public void setBigCustTypeID(String bigCustTypeID)
	{
		this.bigCustTypeID = bigCustTypeID;
	}

	/**
	 * salesManagerType has no default and reads as null until set.
	 */
	private String salesManagerType;

	public String getSalesManagerType()
	{
		return salesManagerType;
	}

	public void setSalesManagerType(String salesManagerType)
	{
		this.salesManagerType = salesManagerType;
	}

	/**
	 * Both start as empty strings, so calling a String method on them before any setter runs does
	 * not throw a NullPointerException.
	 */
	private String defaultViewManagerID = ""; // 缺省管理员工号
	private String defaultViewManagerName = ""; // 缺省管理员工姓名

	public String getDefaultViewManagerID()
	{
		return defaultViewManagerID;
	}

	public void setDefaultViewManagerID(String defaultViewManagerID)
	{
		this.defaultViewManagerID = defaultViewManagerID;
	}

	public String getDefaultViewManagerName()
	{
		return defaultViewManagerName;
	}

	public void setDefaultViewManagerName(String defaultViewManagerName)
	{
		this.defaultViewManagerName = defaultViewManagerName;
	}

	/**
	 * Starts empty like the two defaults above.
	 */
	private String managementManagerType = ""; // 人员管理类型

	public String getManagementManagerType()
	{
		return managementManagerType;
	}

	public void setManagementManagerType(String managementManagerType)
	{
		this.managementManagerType = managementManagerType;
	}

	/**
	 * sumAreaID stays null until set and is independent of sumManagerID and sumManagerName.
	 */
	private String sumAreaID;

	public String getSumAreaID()
	{
		return sumAreaID;
	}

	public void setSumAreaID(String sumAreaID)
	{
		this.sumAreaID = sumAreaID;
	}

	/**
	 * Stored as text only; no version comparison takes place here.
	 */
	private String webVersion = ""; // 当前Web端最新版本号

	public String getWebVersion()
	{
		return webVersion;
	}

	public void setWebVersion(String webVersion)
	{
		this.webVersion = webVersion;
	}

	/**
	 * staffCode112 is independent of staffCode; setting one leaves the other unchanged.
	 */
	private String staffCode112 = "";// 与Webservice交互的112工号字段

	public String getStaffCode112()
	{
		return staffCode112;
	}

	public void setStaffCode112(String staffCode112)
	{
		this.staffCode112 = staffCode112;
	}

	private String passWord112 = "";// 与Webservice交互的112密码

	public String getPassWord112()
	{
		return passWord112;
	}

	public void setPassWord112(String passWord112)
	{
		this.passWord112 = passWord112;
	}

	/**
	 * Declared after its accessors near the top, but its initializer still runs at construction,
	 * before any caller can reach getDefaultLoginManagerID.
	 */
	private String defaultLoginManagerID = "";// 缺省登录的员工ID

	public String getAreaTypeID()
	{
		return areaTypeID;
	}

	public void setAreaTypeID(String areaTypeID)
	{
		this.areaTypeID = areaTypeID;
	}

	public String getChannelID()
	{
		return channelID;
	}

	public void setChannelID(String channelID)
	{
		this.channelID = channelID;
	}

	public String getDeptID()
	{
		return deptID;
	}

	public void setDeptID(String deptID)
	{
		this.deptID = deptID;
	}

	public String getQueryLanID()
	{
		return queryLanID;
	}

	public void setQueryLanID(String queryLanID)
	{
		this.queryLanID = queryLanID;
	}

	public String getEncodingManagerID()
	{
		return encodingManagerID;
	}

	public void setEncodingManagerID(String encodingManagerID)
	{
		this.encodingManagerID = encodingManagerID;
	}

	public String getEncodingAreaID()
	{
		return encodingAreaID;
	}

	public void setEncodingAreaID(String encodingAreaID)
	{
		this.encodingAreaID = encodingAreaID;
	}

	public String getLatnID()
	{
		return latnID;
	}

	public void setLatnID(String latnID)
	{
		this.latnID = latnID;
	}

}
