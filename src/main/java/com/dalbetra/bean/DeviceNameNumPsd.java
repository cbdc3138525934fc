/*
 * Holds a device's name, code and password as strings, set through the constructor or the setters.
 */
package com.dalbetra.bean;

/**
 * Title: DeviceNameNumPsd.java
 * Description: 设备名称，设备编号，设备密码相关信息
 */
public class DeviceNameNumPsd {

	private String  DeviceName;
	private String  DeviceCode;
	private String  DevicePsd;
	
	public DeviceNameNumPsd() {
		
	}
	
	/**
	 * @param deviceName
	 * @param deviceCode
	 * @param devicePsd
	 */
	public DeviceNameNumPsd(String deviceName, String deviceCode,
			String devicePsd) {
		super();
		DeviceName = deviceName;
		DeviceCode = deviceCode;
		DevicePsd = devicePsd;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getDeviceCode() {
		return DeviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		DeviceCode = deviceCode;
	}

	public String getDevicePsd() {
		return DevicePsd;
	}

	public void setDevicePsd(String devicePsd) {
		DevicePsd = devicePsd;
	}

	@Override
	public String toString() {
		// The label printed here is DeviceNumAndPsd, not the class name, so a log search for
		// DeviceNameNumPsd will not find these lines.
		return "DeviceNumAndPsd [DeviceName=" + DeviceName + ", DeviceCode="
				+ DeviceCode + ", DevicePsd=" + DevicePsd + "]";
	}	
}
