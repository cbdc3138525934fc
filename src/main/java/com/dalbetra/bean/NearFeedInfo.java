/*
 * Holds a time string with two int counts named Today and Yesterday; with no constructor declared,
 * Java supplies a no-argument one and both counts start at 0.
 */
package com.dalbetra.bean;

public class NearFeedInfo {
	
	private String Time;
	private int Today;
	private int Yesterday;
	
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public int getToday() {
		return Today;
	}
	public void setToday(int today) {
		Today = today;
	}
	public int getYesterday() {
		return Yesterday;
	}
	public void setYesterday(int yesterday) {
		Yesterday = yesterday;
	}

}
