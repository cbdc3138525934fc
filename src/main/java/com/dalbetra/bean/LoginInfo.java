/*
 * Carries one device's login state as a mutable, serializable value: an account OpenID, the device
 * code, name and password, the IM server host and UDP port, client and master ID cards, a client
 * token and a version number. The full constructor fills every field in one call, in declaration
 * order, while the no-argument one leaves the strings null and the two ints at 0 for the setters
 * to fill. No method checks or transforms a value; each getter returns exactly what was last
 * stored.
 */
package com.dalbetra.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable{
	private String OpenID;
    private String DeviceCode;
    private String DeviceName;
    private String IMServer;
    /**
     * Kept as a plain int, so nothing here limits it to the 0 to 65535 port range, and it reads 0
     * until set.
     */
    private int IMServerUdpPort;
    private String IMClientIDCard;
    private String IMClientToken;
    private String IMMasterIDCard;
    private String DevicePsd;
    private int Version;

	
	public LoginInfo() {
		super();
	}

	public LoginInfo(String openID, String deviceCode, String deviceName,
			String iMServer, int iMServerUdpPort, String iMClientIDCard,
			String iMClientToken, String iMMasterIDCard, String devicePsd,
			int version) {
		super();
		OpenID = openID;
		DeviceCode = deviceCode;
		DeviceName = deviceName;
		IMServer = iMServer;
		IMServerUdpPort = iMServerUdpPort;
		IMClientIDCard = iMClientIDCard;
		IMClientToken = iMClientToken;
		IMMasterIDCard = iMMasterIDCard;
		DevicePsd = devicePsd;
		Version = version;
	}

	public String getDevicePsd() {
		return DevicePsd;
	}

	public void setDevicePsd(String devicePsd) {
		DevicePsd = devicePsd;
	}

	public String getOpenID() {
		return OpenID;
	}

	public void setOpenID(String openID) {
		OpenID = openID;
	}

	public String getDeviceCode() {
		return DeviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		DeviceCode = deviceCode;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getIMServer() {
		return IMServer;
	}

	public void setIMServer(String iMServer) {
		IMServer = iMServer;
	}

	public int getIMServerUdpPort() {
		return IMServerUdpPort;
	}

	public void setIMServerUdpPort(int iMServerUdpPort) {
		IMServerUdpPort = iMServerUdpPort;
	}

	public String getIMClientIDCard() {
		return IMClientIDCard;
	}

	public void setIMClientIDCard(String iMClientIDCard) {
		IMClientIDCard = iMClientIDCard;
	}

	public String getIMClientToken() {
		return IMClientToken;
	}

	public void setIMClientToken(String iMClientToken) {
		IMClientToken = iMClientToken;
	}

	public String getIMMasterIDCard() {
		return IMMasterIDCard;
	}

	public void setIMMasterIDCard(String iMMasterIDCard) {
		IMMasterIDCard = iMMasterIDCard;
	}

	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}

	/**
	 * Lists seven of the ten fields; DevicePsd, IMClientToken and Version are not included in the
	 * text.
	 */
	@Override
	public String toString() {
		return "LoginInfo [OpenID=" + OpenID + ", DeviceCode=" + DeviceCode
				+ ", DeviceName=" + DeviceName + ", IMServer=" + IMServer
				+ ", IMServerUdpPort=" + IMServerUdpPort
				+ ", IMClientIDCard=" + IMClientIDCard + ", IMMasterIDCard="
				+ IMMasterIDCard + "]";
	}
	
	
	
}
