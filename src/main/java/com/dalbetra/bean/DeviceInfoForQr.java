/*
 * Holds a batch code and a device info string from a QR scan for a device check.
 */
package com.dalbetra.bean;

/**
 * Title: DeviceInfoForQr.java
 * Description: 扫描二维码校验设备信息封装对象 
 */
public class DeviceInfoForQr {

	private String BatchCode;
	private String DeviceInfo;
	
	/**
	 * Leaves both fields null; callers fill them through the setters.
	 */
	public DeviceInfoForQr() {
		
	}
	
	/**
	 * @param batchCode
	 * @param deviceInfo
	 */
	public DeviceInfoForQr(String batchCode, String deviceInfo) {
		super();
		BatchCode = batchCode;
		DeviceInfo = deviceInfo;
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

	@Override
	public String toString() {
		return "DeviceInfoForQr [BatchCode=" + BatchCode + ", DeviceInfo="
				+ DeviceInfo + "]";
	}
}
