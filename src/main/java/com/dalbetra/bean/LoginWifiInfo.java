/*
 * Holds one wifi network's name and password, and can also carry a list of entries of its own
 * type, so one instance can hold several networks. The only constructor sets just name and
 * password, leaving the list null until setWifiInfoList is called.
 */
package com.dalbetra.bean;

import java.util.ArrayList;

public class LoginWifiInfo {
	private ArrayList<LoginWifiInfo> wifiInfoList;//wifi信息列表
    private String SSID;//wifi名称
    private String PASSWORD;//wifi密码
    
    
	public LoginWifiInfo(String sSID, String pASSWORD) {
		super();
		SSID = sSID;
		PASSWORD = pASSWORD;
	}
	public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public String getPassWord() {
		return PASSWORD;
	}
	public void setPassWord(String passWord) {
		PASSWORD = passWord;
	}
	@Override
	public String toString() {
		return "wifi信息 [wifi名称=" + SSID + ", wifi密码=" + PASSWORD + "]";
	}
	public ArrayList<LoginWifiInfo> getWifiInfoList() {
		return wifiInfoList;
	}
	public void setWifiInfoList(ArrayList<LoginWifiInfo> wifiInfoList) {
		this.wifiInfoList = wifiInfoList;
	}
	
	
}
