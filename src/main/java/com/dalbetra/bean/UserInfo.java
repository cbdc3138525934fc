/*
 * Profile data as returned by the server. It declares no constructor, so it is created empty and
 * filled by parsing or through the setters. Every field has both a getter and a setter.
 */
package com.dalbetra.bean;

/**
 * 用户资料，由服务器返回
 */
public class UserInfo {
	private String UserName;
	private String Name;
	private String Email;
	private String Mobile;
	private int Sex;
	private String Birthday;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
}
