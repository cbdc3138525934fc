/*
 * Wraps a single Info string that stays null until setInfo runs.
 */
package com.dalbetra.bean;

public class VerifyInfo {

	private String Info;

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

}
