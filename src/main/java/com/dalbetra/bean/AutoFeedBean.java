/*
 * Holds a time string together with a list of AutoFeedInfo entries; fields are public and are also
 * reached through getters and setters.
 */
package com.dalbetra.bean;

import java.util.ArrayList;

/**
 * Title: AutoFeedBean.java
 */
public class AutoFeedBean {

	public String CurTime;
	public ArrayList<AutoFeedInfo> JobList;
	public String getCurTime() {
		return CurTime;
	}
	public void setCurTime(String curTime) {
		CurTime = curTime;
	}
	public ArrayList<AutoFeedInfo> getJobList() {
		return JobList;
	}
	public void setJobList(ArrayList<AutoFeedInfo> jobList) {
		JobList = jobList;
	}
	@Override
	public String toString() {
		return "AutoFeedBean [CurTime=" + CurTime + ", JobList=" + JobList + "]";
	}
	
	
}
