/*
 * Plain holder for a version-check result: four strings set and read through getters and setters,
 * with no checks.
 */
package com.valvalio.appclient.aid;

/**
 * 版本更新信息：最新版本号、更新说明、下载地址、更新时间（qSoftVersion查询的结果）。
 */
public class UpdataInfo {

	private String version;
	private String upodateDesc;
	private String url;
	private String updateDate;

	/**
	 * Every field stays null until its setter is called.
	 */
	public UpdataInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpodateDesc() {
		return upodateDesc;
	}

	public void setUpodateDesc(String upodateDesc) {
		this.upodateDesc = upodateDesc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
