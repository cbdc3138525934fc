/*
 * Describes one person's profile for listing: an ID, login name, online state, email and mobile
 * with two booleans for whether each is open, real name, sex, birthday, brief, registration and
 * audit times, a float grade with an int grade count, and avatar image bytes. Instances are
 * mutable and serializable; the full constructor takes all sixteen values, and the no-argument one
 * leaves ints and floats at 0, booleans false and references null. The ID can be read and written
 * through two pairs of accessors that share one field.
 */
package com.dalbetra.bean;

import java.io.Serializable;

public class MedicalListInfo implements Serializable {
	private int TISID;

	private String UserName;
	private int OnlineState;
	private String Email;
	private String Mobile;
	private boolean IsOpenEmail;
	private boolean IsOpenMobile;
	private String Name;
	private int Sex;
	private String Birthday;
	private String Brief;
	private String RegisterTime;
	private String AuditTime;
	private float Grade;
	private int GradeNum;

	/**
	 * The avatar as raw bytes; the constructor, getter and setter pass this same array reference
	 * along, so writing into the returned array changes the stored avatar too.
	 */
	private byte[] avator;
	
	public MedicalListInfo() {
		super();
	}

	/**
	 * Assigns each argument straight to its field with no checks; the avatar array is kept as the
	 * caller's own reference, not a copy.
	 */
	public MedicalListInfo(int tISID, String userName, int onlineState,
			String email, String mobile, boolean isOpenEmail,
			boolean isOpenMobile, String name, int sex, String birthday,
			String brief, String registerTime, String auditTime, float grade,
			int gradeNum, byte[] avator) {
		super();
		TISID = tISID;
		UserName = userName;
		OnlineState = onlineState;
		Email = email;
		Mobile = mobile;
		IsOpenEmail = isOpenEmail;
		IsOpenMobile = isOpenMobile;
		Name = name;
		Sex = sex;
		Birthday = birthday;
		Brief = brief;
		RegisterTime = registerTime;
		AuditTime = auditTime;
		Grade = grade;
		GradeNum = gradeNum;
		this.avator = avator;
	}

	public int getTISID() {
		return TISID;
	}

	public void setTISID(int tISID) {
		TISID = tISID;
	}

	public int getOnlineState() {
		return OnlineState;
	}

	public void setOnlineState(int onlineState) {
		OnlineState = onlineState;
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

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getRegisterTime() {
		return RegisterTime;
	}

	public void setRegisterTime(String registerTime) {
		RegisterTime = registerTime;
	}

	public String getAuditTime() {
		return AuditTime;
	}

	public void setAuditTime(String auditTime) {
		AuditTime = auditTime;
	}

	public byte[] getAvator() {
		return avator;
	}

	public void setAvator(byte[] avator) {
		this.avator = avator;
	}

	/**
	 * Reads and writes the same TISID field as getTISID and setTISID, so a value set through
	 * either pair is seen by both.
	 */
	public int getITSID() {
		return TISID;
	}

	public void setITSID(int iTSID) {
		TISID = iTSID;
	}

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

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getBrief() {
		return Brief;
	}

	public void setBrief(String brief) {
		Brief = brief;
	}


	public float getGrade() {
		return Grade;
	}

	public void setGrade(float grade) {
		Grade = grade;
	}

	public int getGradeNum() {
		return GradeNum;
	}

	public void setGradeNum(int gradeNum) {
		GradeNum = gradeNum;
	}


	/**
	 * Prints every field except the avatar bytes.
	 */
	@Override
	public String toString() {
		return "MedicalListInfo [TISID=" + TISID + ", UserName=" + UserName
				+ ", OnlineState=" + OnlineState + ", Email=" + Email
				+ ", Mobile=" + Mobile + ", IsOpenEmail=" + IsOpenEmail
				+ ", IsOpenMobile=" + IsOpenMobile + ", Name=" + Name
				+ ", IsOnline=" + ", Sex=" + Sex + ", Birthday=" + Birthday
				+ ", Brief=" + Brief + ", RegisterTime=" + RegisterTime
				+ ", AuditTime=" + AuditTime + ", Grade=" + Grade
				+ ", GradeNum=" + GradeNum + "]";
	}

}
