/*
 * Groups FeedBaseInfo records under a month string.
 */
package com.dalbetra.bean;

import java.util.ArrayList;

/**
 * Title: FeedMonInfo.java
 */
public class FeedMonInfo {

	private String Mon;
	/**
	 * The field is named List; the file imports only ArrayList, so the name does not clash with
	 * java.util.List here.
	 */
	private ArrayList<FeedBaseInfo> List;
	
	public String getMon() {
		return Mon;
	}

	public void setMon(String mon) {
		Mon = mon;
	}

	public ArrayList<FeedBaseInfo> getList() {
		return List;
	}

	public void setList(ArrayList<FeedBaseInfo> list) {
		List = list;
	}

	@Override
	public String toString() {
		return "FeedMonInfo [Mon=" + Mon + ", List=" + List + "]";
	}
	
}
