/*
 * Request body with a token plus either a TISID or a subject ID with page size and page index.
 * Each of the two filled constructors sets only its own group, leaving the other ints at 0, and
 * toString prints the token, subject and paging fields but not TISID.
 */
package com.dalbetra.bean;

public class MedicalListPost {

	private String Token;
	private int TISID;
	
	public int getTISID() {
		return TISID;
	}
	public void setTISID(int tISID) {
		TISID = tISID;
	}
	private int SubjectID;
	private int PageSize;
	private int PageIndex;
	
	public MedicalListPost() {
		super();
	}
	
	/**
	 * Sets only token and TISID; SubjectID, PageSize and PageIndex stay 0.
	 */
	public MedicalListPost(String token, int tISID) {
		super();
		Token = token;
		TISID = tISID;
	}
	
	/**
	 * Sets token, subject and paging; TISID stays 0 unless setTISID is called later.
	 */
	public MedicalListPost(String token, int subjectID, int pageSize,
			int pageIndex) {
		super();
		Token = token;
		SubjectID = subjectID;
		PageSize = pageSize;
		PageIndex = pageIndex;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	public int getSubjectID() {
		return SubjectID;
	}
	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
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
	@Override
	public String toString() {
		return "MedicalListPost [Token=" + Token + ", SubjectID=" + SubjectID
				+ ", PageSize=" + PageSize + ", PageIndex=" + PageIndex + "]";
	}
	

}
