/*
 * Holds a job key and its parameter string as a mutable pair; the no-argument constructor leaves
 * both null until the setters fill them.
 */
package com.dalbetra.bean;

public class JobSetInfo{
	private String JobKey;
	private String Para;
	
	public JobSetInfo(){
	}
	
	public JobSetInfo(String jobKey, String para) {
		super();
		JobKey = jobKey;
		Para = para;
	}

	public String getJobKey() {
		return JobKey;
	}
	public void setJobKey(String jobKey) {
		JobKey = jobKey;
	}
	public String getPara() {
		return Para;
	}
	public void setPara(String para) {
		Para = para;
	}
	
}
