/*
 * Carries the values for binding a device from a QR scan: a token, a batch code, a device info
 * string and an int mode. Values are stored as given, and toString prints every field.
 */
package com.dalbetra.bean;

/**
 * Title: BindDevInfo.java
 * Description: 扫二维码绑定设备封装对象
 */
public class BindDevInfo {

	private String Token;
	private String BatchCode;
	private String DeviceInfo;
	private int Mode;
	
	/**
	 * With this constructor all strings stay null and Mode stays 0 until the setters are called.
	 */
	public BindDevInfo() {
		
	}
	
	/**
	 * @param token
	 * @param batchCode
	 * @param deviceInfo
	 * @param mode
	 */
	public BindDevInfo(String token, String batchCode, String deviceInfo,
			int mode) {
		super();
		Token = token;
		BatchCode = batchCode;
		DeviceInfo = deviceInfo;
		Mode = mode;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getBatchCode() {
		return BatchCode;
	}

	public void setBatchCode(String batchCode) {
		BatchCode = batchCode;
	}

	public String getDeviceInfo() {
		return DeviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		DeviceInfo = deviceInfo;
	}

	public int getMode() {
		return Mode;
	}

	public void setMode(int mode) {
		Mode = mode;
	}

	@Override
	public String toString() {
		return "BindDevInfo [Token=" + Token + ", BatchCode=" + BatchCode
				+ ", DeviceInfo=" + DeviceInfo + ", Mode=" + Mode + "]";
	}
}
