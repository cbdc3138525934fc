/*
 * Holds one schedule entry as three ints: hour, minute and repast.
 */
package com.dalbetra.bean;

/**
 * Title: AutoFeedInfo.java
 */
public class AutoFeedInfo {

	public AutoFeedInfo() {
		
	}
	
	/**
	 * @param hour
	 * @param minute
	 * @param repast
	 */
	public AutoFeedInfo(int hour, int minute, int repast) {
		// Stores the values exactly as given; there is no range check, so an hour of 25 or a
		// minute of -1 is kept.
		Hour = hour;
		Minute = minute;
		Repast = repast;
	}
	
	private int Hour;
	private int Minute;
	private int Repast;
	
	public int getHour() {
		return Hour;
	}
	public void setHour(int hour) {
		Hour = hour;
	}
	public int getMinute() {
		return Minute;
	}
	public void setMinute(int minute) {
		Minute = minute;
	}
	public int getRepast() {
		return Repast;
	}
	public void setRepast(int repast) {
		Repast = repast;
	}
	
	@Override
	public String toString() {
		return "AutoFeedInfo [hour=" + Hour + ", minute=" + Minute + ", repast="
				+ Repast + "]";
	}
}
