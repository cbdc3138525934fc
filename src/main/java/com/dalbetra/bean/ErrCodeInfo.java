/*
 * Error reply from the server. ErrCode starts at 0, so a reply parsed without that key reads as
 * success; toString gives the text to show the user.
 */
package com.dalbetra.bean;

/**
 * 服务器返回的错误信息 {"ErrCode":n,"ErrInfo":"..."}，ErrCode为0表示成功
 */
public class ErrCodeInfo {
	private int ErrCode = 0;
	private String ErrInfo;

	public ErrCodeInfo() {
		super();
	}

	public int getErrCode() {
		return ErrCode;
	}

	public void setErrCode(int errCode) {
		ErrCode = errCode;
	}

	public String getErrInfo() {
		return ErrInfo;
	}

	public void setErrInfo(String errInfo) {
		ErrInfo = errInfo;
	}

	/**
	 * 提示给用户的错误文字；服务器没给文字时显示错误码
	 */
	@Override
	public String toString() {
		return ErrInfo != null ? ErrInfo : String.valueOf(ErrCode);
	}
}
