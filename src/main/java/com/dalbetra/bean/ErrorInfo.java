package com.dalbetra.bean;

/**
 * class: ErrorInfo.java
 * description: 异常发生时，提取异常的详细信息
 */
public class ErrorInfo {
	/**
	 * Every field starts null, and each setter's parameter drops the E prefix. There is no
	 * toString, so printing an instance shows only the class name and hash code.
	 */
	private String EType;
	private String EFileName;
	private String EClassName;
	private String EMethodName;
	/**
	 * The line number is held as a String like the other fields, so no numeric parsing happens
	 * here.
	 */
	private String ELineNum;
	private String EMsg;

	/**
	 * @return the eType
	 */
	public String getEType() {
		return EType;
	}
	/**
	 * @param type the eType to set
	 */
	public void setEType(String type) {
		EType = type;
	}
	/**
	 * @return the eFileName
	 */
	public String getEFileName() {
		return EFileName;
	}
	/**
	 * @param fileName the eFileName to set
	 */
	public void setEFileName(String fileName) {
		EFileName = fileName;
	}
	/**
	 * @return the eClassName
	 */
	public String getEClassName() {
		return EClassName;
	}
	/**
	 * @param className the eClassName to set
	 */
	public void setEClassName(String className) {
		EClassName = className;
	}
	/**
	 * @return the eMethodName
	 */
	public String getEMethodName() {
		return EMethodName;
	}
	/**
	 * @param methodName the eMethodName to set
	 */
	public void setEMethodName(String methodName) {
		EMethodName = methodName;
	}
	/**
	 * @return the eLineNum
	 */
	public String getELineNum() {
		return ELineNum;
	}
	/**
	 * @param lineNum the eLineNum to set
	 */
	public void setELineNum(String lineNum) {
		ELineNum = lineNum;
	}
	/**
	 * @return the eMsg
	 */
	public String getEMsg() {
		return EMsg;
	}
	/**
	 * @param msg the eMsg to set
	 */
	public void setEMsg(String msg) {
		EMsg = msg;
	}
}
