/*
 * Combines request fields (token, OpenID, page size and page index) with the fields of one case
 * record: IDs, device and user names, diagnosis and treatment text, pet details, grade,
 * registration data and a brief. The short constructor fills only the four request fields, the
 * long one all thirty, and the no-argument one none, so the unset ints stay 0, the float 0.0f and
 * the strings null. Every time and birthday value is kept as an unparsed String, so its format is
 * whatever the caller supplies. Serializable lets an instance be written whole, and toString
 * prints every field, the token included.
 */
package com.dalbetra.bean;

import java.io.Serializable;

public class MedicalHistory implements Serializable{

	private String Token;
	private String OpenID;
	private int PageSize;
	/**
	 * Request form: after this call every case field is still at its default, for example CaseID
	 * 0, Grade 0.0f and PetName null.
	 */
	public MedicalHistory(String token, String openID, int pageSize,
			int pageIndex) {
		super();
		Token = token;
		OpenID = openID;
		PageSize = pageSize;
		PageIndex = pageIndex;
	}

	/**
	 * Takes all thirty values in the same order as the field declarations below and assigns each
	 * to its field without checks, so arguments passed in the wrong order of the same type compile
	 * and land in the wrong field.
	 */
	public MedicalHistory(String token, String openID, int pageSize,
			int pageIndex, int caseID, int tISID, String caseCode, int deviceID,
			int userID, String tISUserName, String deviceCode, String userName,
			String subjectName, String diagnoseTime, String makeTime,
			String petName, String petBreed, int petSex, int petWeight,
			String condition, String diagnosis, String treatment,
			String petBirthday, String caseDetail, int caseState, float grade,
			String regTime, int regState, int sex, String brief) {
		super();
		Token = token;
		OpenID = openID;
		PageSize = pageSize;
		PageIndex = pageIndex;
		CaseID = caseID;
		TISID = tISID;
		CaseCode = caseCode;
		DeviceID = deviceID;
		UserID = userID;
		TISUserName = tISUserName;
		DeviceCode = deviceCode;
		UserName = userName;
		SubjectName = subjectName;
		DiagnoseTime = diagnoseTime;
		MakeTime = makeTime;
		PetName = petName;
		PetBreed = petBreed;
		PetSex = petSex;
		PetWeight = petWeight;
		Condition = condition;
		Diagnosis = diagnosis;
		Treatment = treatment;
		PetBirthday = petBirthday;
		CaseDetail = caseDetail;
		CaseState = caseState;
		Grade = grade;
		RegTime = regTime;
		RegState = regState;
		Sex = sex;
		Brief = brief;
	}

	/**
	 * Sex and PetSex are separate int fields; both are plain codes with no range enforced here.
	 */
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

	public int getRegState() {
		return RegState;
	}

	public void setRegState(int regState) {
		RegState = regState;
	}

	/**
	 * Stored as given; no date parsing or validation happens in this class.
	 */
	public String getRegTime() {
		return RegTime;
	}

	public void setRegTime(String regTime) {
		RegTime = regTime;
	}
	public int getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getDeviceCode() {
		return DeviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		DeviceCode = deviceCode;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * PageIndex and the fields after it are declared below the methods that use them; Java
	 * resolves fields across the whole class body, so this placement has no effect on the
	 * constructors or accessors above.
	 */
	private int PageIndex;
	private int CaseID;
	private int TISID;
	private String CaseCode;
	private int DeviceID;
	private int UserID;
	private String TISUserName;
	private String DeviceCode;
	private String UserName;
	private String SubjectName;
	private String DiagnoseTime;
	private String MakeTime;
	private String PetName;
	private String PetBreed;
	private int PetSex;
	/**
	 * An int here, whereas PetInfo keeps the weight as a float, so moving a value from there into
	 * this field needs a narrowing cast that drops the fraction.
	 */
	private int PetWeight;
	private String Condition;
	private String Diagnosis;
	private String Treatment;
	private String PetBirthday;
	private String CaseDetail;
	private int CaseState;
	/**
	 * A float, unlike the int score ScorePost carries; any int assigned here widens without a
	 * cast.
	 */
	private float Grade;
	private String RegTime;
	private int RegState;
	private int Sex;
	private String Brief;
	
	

	public int getPetWeight() {
		return PetWeight;
	}

	public void setPetWeight(int petWeight) {
		PetWeight = petWeight;
	}

	public String getCondition() {
		return Condition;
	}

	public void setCondition(String condition) {
		Condition = condition;
	}

	public String getDiagnosis() {
		return Diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		Diagnosis = diagnosis;
	}

	public String getTreatment() {
		return Treatment;
	}

	public void setTreatment(String treatment) {
		Treatment = treatment;
	}

	public int getTISID() {
		return TISID;
	}

	public void setTISID(int tISID) {
		TISID = tISID;
	}

	public float getGrade() {
		return Grade;
	}

	public void setGrade(float grade) {
		Grade = grade;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getOpenID() {
		return OpenID;
	}

	public void setOpenID(String openID) {
		OpenID = openID;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	public int getCaseID() {
		return CaseID;
	}

	public void setCaseID(int caseID) {
		CaseID = caseID;
	}

	public String getCaseCode() {
		return CaseCode;
	}

	public void setCaseCode(String caseCode) {
		CaseCode = caseCode;
	}

	public String getTISUserName() {
		return TISUserName;
	}

	public void setTISUserName(String tISUserName) {
		TISUserName = tISUserName;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}

	public String getDiagnoseTime() {
		return DiagnoseTime;
	}

	public void setDiagnoseTime(String diagnoseTime) {
		DiagnoseTime = diagnoseTime;
	}

	public String getMakeTime() {
		return MakeTime;
	}

	public void setMakeTime(String makeTime) {
		MakeTime = makeTime;
	}

	public String getPetName() {
		return PetName;
	}

	public void setPetName(String petName) {
		PetName = petName;
	}

	public int getCaseState() {
		return CaseState;
	}

	public void setCaseState(int caseState) {
		CaseState = caseState;
	}

	public String getPetBreed() {
		return PetBreed;
	}

	public void setPetBreed(String petBreed) {
		PetBreed = petBreed;
	}

	public int getPetSex() {
		return PetSex;
	}

	public void setPetSex(int petSex) {
		PetSex = petSex;
	}
	
	public String getPetBirthday() {
		return PetBirthday;
	}

	public void setPetBirthday(String petBirthday) {
		PetBirthday = petBirthday;
	}

	
	public String getCaseDetail() {
		return CaseDetail;
	}

	public void setCaseDetail(String caseDetail) {
		CaseDetail = caseDetail;
	}

	/**
	 * Leaves all thirty fields at their defaults for later setter calls.
	 */
	public MedicalHistory() {
		super();
	}
	
	

	/**
	 * Joins all thirty fields in declaration order; null strings print as the text null.
	 */
	@Override
	public String toString() {
		return "MedicalHistory [Token=" + Token + ", OpenID=" + OpenID
				+ ", PageSize=" + PageSize + ", PageIndex=" + PageIndex
				+ ", CaseID=" + CaseID + ", TISID=" + TISID + ", CaseCode="
				+ CaseCode + ", DeviceID=" + DeviceID + ", UserID=" + UserID
				+ ", TISUserName=" + TISUserName + ", DeviceCode=" + DeviceCode
				+ ", UserName=" + UserName + ", SubjectName=" + SubjectName
				+ ", DiagnoseTime=" + DiagnoseTime + ", MakeTime=" + MakeTime
				+ ", PetName=" + PetName + ", PetBreed=" + PetBreed
				+ ", PetSex=" + PetSex + ", PetWeight=" + PetWeight
				+ ", Condition=" + Condition + ", Diagnosis=" + Diagnosis
				+ ", Treatment=" + Treatment + ", PetBirthday=" + PetBirthday
				+ ", CaseDetail=" + CaseDetail + ", CaseState=" + CaseState
				+ ", Grade=" + Grade + ", RegTime=" + RegTime + ", RegState="
				+ RegState + ", Sex=" + Sex + ", Brief=" + Brief + "]";
	}



	

	

}
