/*
 * Holds the same Token and OpenID as UpLoadPetHeadPhoto but carries no Img field.
 */
package com.dalbetra.bean;

public class UpLoadPetHeadPhoto2 {

	private String Token;
	private String OpenID;

	public UpLoadPetHeadPhoto2() {

	}

	public UpLoadPetHeadPhoto2(String token, String openID) {
		super();
		Token = token;
		OpenID = openID;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getOpenID() {
		return OpenID;
	}

	public void setOpenID(String openID) {
		OpenID = openID;
	}

	@Override
	public String toString() {
		// The text begins with "UpLoadPetHeadPhoto", so its output shares that prefix with the
		// other class.
		return "UpLoadPetHeadPhoto [Token=" + Token + ", OpenID=" + OpenID
				+ "]";
	}

}
