/*
 * Snapshot of the logged-in user. SubProcessStart copies the ID and name into the new child
 * instance, its log entry and its business record, and passes the IP only to the log.
 */
package com.alsabex.workflow.po;
/**
 * 当前登录用户信息
 */
public class UserInfo {
	private String userId; // 用户ID
	private String userName; // 用户名称
	private String ip; // 登录IP

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
