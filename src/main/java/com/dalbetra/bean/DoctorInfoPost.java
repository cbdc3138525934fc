/*
 * Pairs a token with an int TISID as the parameters for fetching doctor information.
 */
package com.dalbetra.bean;

/**
 * Title: DoctorInfoPost.java
 * Description: 获取医生信息参数类型
 */
public class DoctorInfoPost {

	private String Token;
	private int TISID;
	
	/**
	 * @param token
	 * @param tisid
	 */
	public DoctorInfoPost(String token, int tisid) {
		super();
		Token = token;
		TISID = tisid;
	}
	
	/**
	 * Leaves Token null and TISID 0.
	 */
	public DoctorInfoPost() {
		
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public int getTISID() {
		return TISID;
	}

	public void setTISID(int tisid) {
		TISID = tisid;
	}

	@Override
	public String toString() {
		return "DoctorInfoPost [Token=" + Token + ", TISID=" + TISID + "]";
	}
}
