/*
 * Request body carrying a token, a TISID, a case ID and an integer grade. Every field is set
 * either by the four-argument constructor or by setters after the no-argument one, which leaves
 * the ints at 0; nothing checks the grade's range.
 */
package com.dalbetra.bean;

public class ScorePost {
	
	private String Token;
	private int TISID;
	private int CaseID;
	private int Grades;
	
	public ScorePost() {
		super();
	}

	public ScorePost(String token, int tISID, int caseID, int grades) {
		super();
		Token = token;
		TISID = tISID;
		CaseID = caseID;
		Grades = grades;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public int getTISID() {
		return TISID;
	}

	public void setTISID(int tISID) {
		TISID = tISID;
	}

	public int getCaseID() {
		return CaseID;
	}

	public void setCaseID(int caseID) {
		CaseID = caseID;
	}

	public int getGrades() {
		return Grades;
	}

	public void setGrades(int grades) {
		Grades = grades;
	}

	/**
	 * Includes the token along with the three ints.
	 */
	@Override
	public String toString() {
		return "ScorePost [Token=" + Token + ", TISID=" + TISID + ", CaseID="
				+ CaseID + ", Grades=" + Grades + "]";
	}
	
}
