/*
 * Holds one share entry: the sharing user's numeric ID, name and time. The time is a plain String
 * with no parsing, and the no-argument constructor leaves the ID 0 and both strings null until the
 * setters fill them.
 */
package com.dalbetra.bean;

public class ShareList {
	
	private int ShareUserID;
	private String ShareUserName;
	private String ShareTime;
	
	public ShareList() {
		super();
	}

	public ShareList(int shareUserID, String shareUserName, String shareTime) {
		super();
		ShareUserID = shareUserID;
		ShareUserName = shareUserName;
		ShareTime = shareTime;
	}

	public int getShareUserID() {
		return ShareUserID;
	}

	public void setShareUserID(int shareUserID) {
		ShareUserID = shareUserID;
	}

	public String getShareUserName() {
		return ShareUserName;
	}

	public void setShareUserName(String shareUserName) {
		ShareUserName = shareUserName;
	}

	public String getShareTime() {
		return ShareTime;
	}

	public void setShareTime(String shareTime) {
		ShareTime = shareTime;
	}


	/**
	 * Prints all three fields; unset strings appear as null.
	 */
	@Override
	public String toString() {
		return "ShareList [ShareUserID=" + ShareUserID + ", ShareUserName="
				+ ShareUserName + ", ShareTime=" + ShareTime + "]";
	}

	

}
