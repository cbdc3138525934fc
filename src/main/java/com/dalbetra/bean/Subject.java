/*
 * Holds one subject record: its id, its parent's id, a name, a remark and an IsChoice flag that
 * callers toggle on their own.
 */
package com.dalbetra.bean;

public class Subject {

	/**
	 * Neither constructor sets this flag, so it stays false until setIsChoice is called.
	 */
	private boolean IsChoice;
	private int SubjectID;
	private int ParentID;
	private String SubjectName;
	private String Remark;

	public Subject() {
		super();
	}

	/**
	 * Fills the four record fields and leaves IsChoice false.
	 */
	public Subject(int subjectID, int parentID, String subjectName,
			String remark) {
		super();
		SubjectID = subjectID;
		ParentID = parentID;
		SubjectName = subjectName;
		Remark = remark;
	}

	public boolean getIsChoice() {
		return IsChoice;
	}

	public void setIsChoice(boolean isChoice) {
		IsChoice = isChoice;
	}

	public int getSubjectID() {
		return SubjectID;
	}

	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	@Override
	public String toString() {
		// Leaves IsChoice out, so two subjects that differ only in that flag print the same.
		return "Subject [SubjectID=" + SubjectID + ", ParentID=" + ParentID
				+ ", SubjectName=" + SubjectName + ", Remark=" + Remark + "]";
	}

}
