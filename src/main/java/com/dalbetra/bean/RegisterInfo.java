/*
 * Registration request body holding the name, hashed password, email, registration code and user
 * type, all set once by the constructor.
 */
package com.dalbetra.bean;

/**
 * 注册参数，密码为MD5之后的值
 */
public class RegisterInfo {
	private String UserName;
	private String Password;
	private String Email;
	private String RegCode;
	private int UserType;

	public RegisterInfo(String userName, String password, String email,
			String regCode, int userType) {
		super();
		UserName = userName;
		Password = password;
		Email = email;
		RegCode = regCode;
		UserType = userType;
	}
}
