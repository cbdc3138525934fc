/*
 * Holds one share-list entry as a plain mutable bean with twelve fields: a share time, a user id
 * and name, the device's OpenID, code, DevicePsd and name, the IMServer host and its UDP port, and
 * three IM identity strings. Callers fill it through one of three constructors or through the
 * setters, and read it back through the getters. No method checks, trims or converts a value.
 * Callers that use the nine-argument constructor must set ShareTime, UserID and UserName
 * separately, because that constructor leaves them unset.
 */
package com.dalbetra.bean;

public class ShareListInfo {

	/**
	 * Kept as a plain String that is never parsed here, so its format is whatever the caller
	 * stores.
	 */
	private String ShareTime;
	/**
	 * An int, so it reads 0 rather than null until a constructor or setUserID sets it.
	 */
	private int UserID;
	private String UserName;
	private String OpenID;
	private String DeviceCode;
	private String DevicePsd;
	private String DeviceName;
	private String IMServer;
	/**
	 * An int like UserID, so it reads 0 when nothing has set it.
	 */
	private int IMServerUdpPort;
	private String IMClientIDCard;
	private String IMClientToken;
	private String IMMasterIDCard;

	/**
	 * Leaves every String field null and both int fields 0, for code that fills the bean through
	 * setters.
	 */
	public ShareListInfo() {
	};

	/**
	 * Sets only the nine device and IM fields; ShareTime, UserID and UserName stay null, 0 and
	 * null until their setters run.
	 */
	public ShareListInfo(String openID, String deviceCode, String devicePsd,
			String deviceName, String iMServer, int iMServerUdpPort,
			String iMClientIDCard, String iMClientToken, String iMMasterIDCard) {
		OpenID = openID;
		DeviceCode = deviceCode;
		DevicePsd = devicePsd;
		DeviceName = deviceName;
		IMServer = iMServer;
		IMServerUdpPort = iMServerUdpPort;
		IMClientIDCard = iMClientIDCard;
		IMClientToken = iMClientToken;
		IMMasterIDCard = iMMasterIDCard;
	}

	public String getShareTime() {
		return ShareTime;
	}

	public void setShareTime(String shareTime) {
		ShareTime = shareTime;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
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

	public String getDevicePsd() {
		return DevicePsd;
	}

	public void setDevicePsd(String devicePsd) {
		DevicePsd = devicePsd;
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

	/**
	 * Sets all twelve fields, with parameters in the same order as the field declarations.
	 */
	public ShareListInfo(String shareTime, int userID, String userName,
			String openID, String deviceCode, String devicePsd,
			String deviceName, String iMServer, int iMServerUdpPort,
			String iMClientIDCard, String iMClientToken, String iMMasterIDCard) {
		super();
		ShareTime = shareTime;
		UserID = userID;
		UserName = userName;
		OpenID = openID;
		DeviceCode = deviceCode;
		DevicePsd = devicePsd;
		DeviceName = deviceName;
		IMServer = iMServer;
		IMServerUdpPort = iMServerUdpPort;
		IMClientIDCard = iMClientIDCard;
		IMClientToken = iMClientToken;
		IMMasterIDCard = iMMasterIDCard;
	}

	@Override
	public String toString() {
		// Writes all twelve fields in declaration order, DevicePsd and IMClientToken included, and
		// prints unset Strings as "null".
		return "ShareListInfo [ShareTime=" + ShareTime + ", UserID=" + UserID
				+ ", UserName=" + UserName + ", OpenID=" + OpenID
				+ ", DeviceCode=" + DeviceCode + ", DevicePsd=" + DevicePsd
				+ ", DeviceName=" + DeviceName + ", IMServer=" + IMServer
				+ ", IMServerUdpPort=" + IMServerUdpPort + ", IMClientIDCard="
				+ IMClientIDCard + ", IMClientToken=" + IMClientToken
				+ ", IMMasterIDCard=" + IMMasterIDCard + "]";
	}

}
