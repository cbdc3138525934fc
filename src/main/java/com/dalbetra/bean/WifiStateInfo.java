/*
 * Describes one scanned Wi-Fi network: its SSID, signal Level, and the isConnect and isFree flags.
 */
package com.dalbetra.bean;

public class WifiStateInfo {
	private String SSID; // wifi名称
	private int Level; // wifi扫描的强度
	private boolean isConnect; // wifi连接信息
	private boolean isFree; // wifi是否加密

	public WifiStateInfo() {

	}

	@Override
	public String toString() {
		// Labels the fields in Chinese and prints both flags as true or false.
		return "WifiStateInfo [WIFI名称=" + SSID + ", 强度=" + Level + ", 是否连接="
				+ isConnect + ", 是否加密=" + isFree + "]";
	}

	/**
	 * Leaves isFree false; the four-argument constructor below also sets it.
	 */
	public WifiStateInfo(String SSID, int level, boolean isConnect) {
		super();
		this.SSID = SSID;
		Level = level;
		this.isConnect = isConnect;
	}

	public WifiStateInfo(String SSID, int level, boolean isConnect,
			boolean isFree) {
		super();
		this.SSID = SSID;
		Level = level;
		this.isConnect = isConnect;
		this.isFree = isFree;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String sSID) {
		SSID = sSID;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	/**
	 * The boolean accessors use the is/set form, so bean tools see properties named connect and
	 * free.
	 */
	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

}
