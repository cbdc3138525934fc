/*
 * Carries registration data from a third-party account: its UID, name, head image string, an
 * optional email and mobile, and two int codes for sex and user type. There is no no-argument
 * constructor, so every instance starts from one of the two constructors below. Neither
 * constructor sets Mobile, so it stays null until setMobile runs.
 */
package com.dalbetra.bean;

public class ThirdRegisterInfo {

	private String ThirdpartyUID;
	private String Name;
	private String UserHead;
	private String Email;
	private String Mobile;
	/**
	 * Sex and UserType are bare int codes, and no method here checks their values.
	 */
	private int Sex;
	private int UserType;

	/**
	 * Leaves Email and Mobile null; the other constructor adds email between userHead and sex.
	 */
	public ThirdRegisterInfo(String thirdpartyUID, String name,
			String userHead, int sex, int userType) {
		super();
		ThirdpartyUID = thirdpartyUID;
		Name = name;
		UserHead = userHead;
		Sex = sex;
		UserType = userType;
	}

	public ThirdRegisterInfo(String thirdpartyUID, String name,
			String userHead, String email, int sex, int userType) {
		super();
		ThirdpartyUID = thirdpartyUID;
		Name = name;
		UserHead = userHead;
		Email = email;
		Sex = sex;
		UserType = userType;
	}

	public String getThirdpartyUID() {
		return ThirdpartyUID;
	}

	public void setThirdpartyUID(String thirdpartyUID) {
		ThirdpartyUID = thirdpartyUID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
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

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}
}
