package com.lorsavan.dao;

/**
 * 登录用户，LoginInfo2.parse 从应答的 user 对象填写。
 */
public class UserInfo {
	public String userId;
	public String empId;
	public String account;
	public String mobile;
}
