/*
 * Request body for changing the password: the token plus the old and new passwords, both already
 * hashed.
 */
package com.dalbetra.bean;

/**
 * 修改密码的请求参数，两个密码都是MD5之后的值
 */
public class AlterPsd {
	private String Token;
	private String OldPassword;
	private String NewPassword;

	public AlterPsd(String token, String oldPassword, String newPassword) {
		super();
		Token = token;
		OldPassword = oldPassword;
		NewPassword = newPassword;
	}
}
