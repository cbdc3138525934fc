/*
 * Groups a Token, an OpenID and an Img string for a pet head-photo upload. The three-argument
 * constructor sets all three, while the empty one leaves them null for the setters to fill.
 */
package com.dalbetra.bean;

public class UpLoadPetHeadPhoto {

	private String Token;
	private String OpenID;
	private String Img;

	public UpLoadPetHeadPhoto() {

	}

	public UpLoadPetHeadPhoto(String token, String openID, String img) {
		super();
		Token = token;
		OpenID = openID;
		Img = img;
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

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	@Override
	public String toString() {
		// Prints Img whole, after Token and OpenID.
		return "UpLoadPetHeadPhoto [Token=" + Token + ", OpenID=" + OpenID
				+ ", Img=" + Img + "]";
	}

}
