/*
 * Request body for saving the profile. The constructor takes every field at once, so changing one
 * item means passing all the others as they stand. The object cannot be changed after it is built;
 * the getters only read the values back.
 */
package com.dalbetra.bean;

/**
 * 修改个人信息的请求参数，每次都带上全部资料
 */
public class EditUserInfo {
	private String Token;
	private String Email;
	private String Mobile;
	private String UserName;
	private String Name;
	private int Sex;
	private String Birthday;

	public EditUserInfo(String token, String email, String mobile,
			String userName, String name, int sex, String birthday) {
		super();
		Token = token;
		Email = email;
		Mobile = mobile;
		UserName = userName;
		Name = name;
		Sex = sex;
		Birthday = birthday;
	}

	public String getUserName() {
		return UserName;
	}

	public String getName() {
		return Name;
	}

	public String getEmail() {
		return Email;
	}

	public String getMobile() {
		return Mobile;
	}

	public int getSex() {
		return Sex;
	}

	public String getBirthday() {
		return Birthday;
	}
}
