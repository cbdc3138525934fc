/*
 * Holds the values returned after a successful login: a token, an OpenID, an IM server address
 * with separate command and camera ports, and ID-card and token strings for the command and camera
 * channels. The class has only the implicit default constructor and no toString, so fields are
 * filled through the setters.
 */
package com.dalbetra.bean;

/**
 * Title: DeviceLoginAttr.java
 * Description: 设备登录属性
 */
public class DeviceLoginAttr {

	/**
	 * 登录成功返回值
	 */
	private String Token;
	private String OpenID;
	
	private String IMServer;
	/**
	 * An int that stays 0 until set, the same as IMCamPort.
	 */
	private int IMCmdPort;
	private int IMCamPort;
	private String IMMasterCamIDCard;
	private String IMMasterCmdIDCard;
	private String IMMasterCmdToken;
	private String IMMasterCamToken;
	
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
	public String getIMServer() {
		return IMServer;
	}
	public void setIMServer(String iMServer) {
		IMServer = iMServer;
	}
	public int getIMCmdPort() {
		return IMCmdPort;
	}
	public void setIMCmdPort(int iMCmdPort) {
		IMCmdPort = iMCmdPort;
	}
	public int getIMCamPort() {
		return IMCamPort;
	}
	public void setIMCamPort(int iMCamPort) {
		IMCamPort = iMCamPort;
	}
	public String getIMMasterCamIDCard() {
		return IMMasterCamIDCard;
	}
	public void setIMMasterCamIDCard(String iMMasterCamIDCard) {
		IMMasterCamIDCard = iMMasterCamIDCard;
	}
	public String getIMMasterCmdIDCard() {
		return IMMasterCmdIDCard;
	}
	public void setIMMasterCmdIDCard(String iMMasterCmdIDCard) {
		IMMasterCmdIDCard = iMMasterCmdIDCard;
	}
	public String getIMMasterCmdToken() {
		return IMMasterCmdToken;
	}
	public void setIMMasterCmdToken(String iMMasterCmdToken) {
		IMMasterCmdToken = iMMasterCmdToken;
	}
	public String getIMMasterCamToken() {
		return IMMasterCamToken;
	}
	public void setIMMasterCamToken(String iMMasterCamToken) {
		IMMasterCamToken = iMMasterCamToken;
	}
}
