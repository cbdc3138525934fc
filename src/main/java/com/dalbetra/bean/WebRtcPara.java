/*
 * Bundles the settings for a WebRTC session: Websync, a signalling server address, TURN relay
 * credentials, a session id and the device's peer id. All six fields are public Strings, so
 * callers may set them directly as well as through the setters. The empty constructor leaves all
 * six null.
 */
package com.dalbetra.bean;

public class WebRtcPara {

	/**
	 * Passed through unchanged; nothing here parses or checks it.
	 */
	public String Websync;
	public String ServerAddr; // 信令服务器地址
	public String RelayUserName; // TURN用户名
	public String RelayPassword; // TURN密码
	public String SessionID;
	public String DevPeerID; // 设备的Peer id

	public WebRtcPara() {
		super();
	}

	/**
	 * Parameters follow field order, so swapping two String arguments compiles silently and stores
	 * each value in the wrong field.
	 */
	public WebRtcPara(String websync, String serverAddr, String relayUserName,
			String relayPassword, String sessionID, String devPeerID) {
		super();
		Websync = websync;
		ServerAddr = serverAddr;
		RelayUserName = relayUserName;
		RelayPassword = relayPassword;
		SessionID = sessionID;
		DevPeerID = devPeerID;
	}

	public String getWebsync() {
		return Websync;
	}

	public void setWebsync(String websync) {
		Websync = websync;
	}

	public String getServerAddr() {
		return ServerAddr;
	}

	public void setServerAddr(String serverAddr) {
		ServerAddr = serverAddr;
	}

	public String getRelayUserName() {
		return RelayUserName;
	}

	public void setRelayUserName(String relayUserName) {
		RelayUserName = relayUserName;
	}

	public String getRelayPassword() {
		return RelayPassword;
	}

	public void setRelayPassword(String relayPassword) {
		RelayPassword = relayPassword;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getDevPeerID() {
		return DevPeerID;
	}

	public void setDevPeerID(String devPeerID) {
		DevPeerID = devPeerID;
	}

	@Override
	public String toString() {
		// Includes RelayPassword and SessionID as stored, so the whole result carries the relay
		// credentials.
		return "WebRtcPara [Websync=" + Websync + ", ServerAddr="
				+ ServerAddr + ", RelayUserName=" + RelayUserName
				+ ", RelayPassword=" + RelayPassword + ", SessionID="
				+ SessionID + ", DevPeerID=" + DevPeerID + "]";
	}
	
}
