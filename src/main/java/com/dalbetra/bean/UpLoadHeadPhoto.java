/*
 * Pairs a Token with an Img string for a head-photo upload; the empty constructor leaves both
 * null.
 */
package com.dalbetra.bean;

public class UpLoadHeadPhoto {
	private String Token;
	private String Img;

	public UpLoadHeadPhoto() {
		super();
	}

	public UpLoadHeadPhoto(String token, String img) {
		super();
		Token = token;
		Img = img;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	@Override
	public String toString() {
		// Prints Img whole, so a long image string appears in full.
		return "UpLoadHeadPhoto [Token=" + Token + ", Img=" + Img + "]";
	}
	
}
