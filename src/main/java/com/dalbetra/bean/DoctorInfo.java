/*
 * Holds a doctor's profile: account name, email, mobile number, two flags for whether the email
 * and mobile are open, real name, sex, birthday, grade, grade number and a list of subject IDs. It
 * can be filled by the eleven-argument constructor or through the setters, and toString prints
 * every field. The setters do not validate their input, so null strings and any int values are
 * kept.
 */
package com.dalbetra.bean;

import java.util.ArrayList;

/**
 * Title: DoctorInfo.java
 * Description: 获取医生个人信息
 */
public class DoctorInfo {

	private String UserName;
	private String Email;
	private String Mobile;
	/**
	 * For boolean fields, the getters add "is" in front of the field name, which gives
	 * isIsOpenEmail and isIsOpenMobile.
	 */
	private boolean IsOpenEmail;
	private boolean IsOpenMobile;
	private String Name;
	private int Sex;
	private String Birthday;
	private int Grade;
	private int GradeNum;
	/**
	 * The constructor and setSubjectIDs store the caller's list reference, not a copy, so later
	 * changes to that list show up here, and getSubjectIDs hands out the same list.
	 */
	private ArrayList<Integer> SubjectIDs;
	
	public DoctorInfo() {
		
	}
	
	/**
	 * @param userName
	 * @param email
	 * @param mobile
	 * @param isOpenEmail
	 * @param isOpenMobile
	 * @param name
	 * @param sex
	 * @param birthday
	 * @param grade
	 * @param gradeNum
	 * @param subjectIDs
	 */
	public DoctorInfo(String userName, String email, String mobile,
			boolean isOpenEmail, boolean isOpenMobile, String name, int sex,
			String birthday, int grade, int gradeNum,
			ArrayList<Integer> subjectIDs) {
		// Calls only Object's constructor, then copies each argument into the field of the same
		// name in declaration order.
		super();
		UserName = userName;
		Email = email;
		Mobile = mobile;
		IsOpenEmail = isOpenEmail;
		IsOpenMobile = isOpenMobile;
		Name = name;
		Sex = sex;
		Birthday = birthday;
		Grade = grade;
		GradeNum = gradeNum;
		SubjectIDs = subjectIDs;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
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

	public boolean isIsOpenEmail() {
		return IsOpenEmail;
	}

	public void setIsOpenEmail(boolean isOpenEmail) {
		IsOpenEmail = isOpenEmail;
	}

	public boolean isIsOpenMobile() {
		return IsOpenMobile;
	}

	public void setIsOpenMobile(boolean isOpenMobile) {
		IsOpenMobile = isOpenMobile;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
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

	public int getGrade() {
		return Grade;
	}

	public void setGrade(int grade) {
		Grade = grade;
	}

	public int getGradeNum() {
		return GradeNum;
	}

	public void setGradeNum(int gradeNum) {
		GradeNum = gradeNum;
	}

	public ArrayList<Integer> getSubjectIDs() {
		return SubjectIDs;
	}

	public void setSubjectIDs(ArrayList<Integer> subjectIDs) {
		SubjectIDs = subjectIDs;
	}

	@Override
	public String toString() {
		return "DoctorInfo [UserName=" + UserName + ", Email=" + Email
				+ ", Mobile=" + Mobile + ", IsOpenEmail=" + IsOpenEmail
				+ ", IsOpenMobile=" + IsOpenMobile + ", Name=" + Name
				+ ", Sex=" + Sex + ", Birthday=" + Birthday + ", Grade="
				+ Grade + ", GradeNum=" + GradeNum + ", SubjectIDs="
				+ SubjectIDs + "]";
	}
	
}
