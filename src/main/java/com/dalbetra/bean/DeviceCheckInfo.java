/*
 * Pairs a token with an OpenID for a check on whether the device may be controlled; plain get and
 * set, plus toString.
 */
package com.dalbetra.bean;

/**
 * Title: DeviceCheckInfo.java
 * Description: 判断是否有权限控制设备
 */
public class DeviceCheckInfo {
	
	private String Token;
	private String OpenID;
	
	public DeviceCheckInfo() {
		
	}
	
	/**
	 * @param token
	 * @param openID
	 */
	public DeviceCheckInfo(String token, String openID) {
		super();
		Token = token;
		OpenID = openID;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getOpenID() {
		return OpenID;
	}

	public void setOpenID(String openID) {
		OpenID = openID;
	}

	@Override
	public String toString() {
		return "DeviceCheckInfo [Token=" + Token + ", OpenID=" + OpenID + "]";
	}
}
