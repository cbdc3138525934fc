/*
 * Carries the values for binding a device by hand: a token, a device code and a device password.
 * They are set through the constructor or the setters and printed by toString.
 */
package com.dalbetra.bean;

/**
 * Title: BindDevInfoByHand.java
 * Description: 手动绑定设备封装对象
 */
public class BindDevInfoByHand {

	private String Token;
	private String DeviceCode;
	private String DevicePsd;

	public BindDevInfoByHand() {
		
	}
	
	/**
	 * @param token
	 * @param deviceCode
	 * @param devicePsd
	 */
	public BindDevInfoByHand(String token, String deviceCode, String devicePsd) {
		super();
		Token = token;
		DeviceCode = deviceCode;
		DevicePsd = devicePsd;
	}
	
	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getDeviceCode() {
		return DeviceCode;
	}

	/**
	 * The parameter has the same name as the field and shadows it, so this. is required; without
	 * it the assignment would change only the parameter.
	 */
	public void setDeviceCode(String DeviceCode) {
		this.DeviceCode = DeviceCode;
	}

	public String getDevicePsd() {
		return DevicePsd;
	}

	public void setDevicePsd(String devicePsd) {
		DevicePsd = devicePsd;
	}

	@Override
	public String toString() {
		return "BindDevInfoByHand [Token=" + Token + ", DeviceCode=" + DeviceCode
				+ ", DevicePsd=" + DevicePsd + "]";
	}	
	
}
