/*
 * Wraps one ShareOpenID string, set through the constructor or setter and null when built with no
 * argument.
 */
package com.dalbetra.bean;

public class OpenID {
	
	private String ShareOpenID;

	public String getShareOpenID() {
		return ShareOpenID;
	}

	public void setShareOpenID(String shareOpenID) {
		ShareOpenID = shareOpenID;
	}
	

	public OpenID() {
		super();
	}

	public OpenID(String shareOpenID) {
		super();
		ShareOpenID = shareOpenID;
	}
}
