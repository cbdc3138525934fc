/*
 * Bundles a token, an OpenID, a command string and a parameter string for one device request. Cmd
 * and Para are stored as given and are not parsed.
 */
package com.dalbetra.bean;

/**
 * Title: DeviceParaInfo.java
 * Description: 设备参数信息
 */
public class DeviceParaInfo {
	
	private String Token;
	private String OpenID;
	private String Cmd;
	private String Para;
	
	public DeviceParaInfo() {
		
	}
	
	/**
	 * @param token
	 * @param openID
	 * @param cmd
	 * @param para
	 */
	public DeviceParaInfo(String token, String openID, String cmd,
			String para) {
		super();
		Token = token;
		OpenID = openID;
		Cmd = cmd;
		Para = para;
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

	public String getCmd() {
		return Cmd;
	}

	public void setCmd(String cmd) {
		Cmd = cmd;
	}

	public String getPara() {
		return Para;
	}

	public void setPara(String para) {
		Para = para;
	}

	@Override
	public String toString() {
		return "DeviceParaInfo [Token=" + Token + ", OpenID=" + OpenID
				+ ", Cmd=" + Cmd + ", Para=" + Para + "]";
	}
}
