/*
 * Login request body. The two-argument constructor leaves Password null, for third-party logins;
 * setPassword lets the caller put in the hashed password before the object is sent.
 */
package com.dalbetra.bean;

/**
 * 登录参数。UserType为0时是账号密码登录（Password在发送前做MD5），
 * 其他为第三方登录，User是第三方的用户ID，不带密码
 */
public class LogParas {
	private String User;
	private String Password;
	private int UserType;

	public LogParas(String user, String password, int userType) {
		super();
		User = user;
		Password = password;
		UserType = userType;
	}

	public LogParas(String user, int userType) {
		super();
		User = user;
		UserType = userType;
	}

	public int getUserType() {
		return UserType;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}
}
