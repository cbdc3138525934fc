/*
 * Builds JSON error-code replies: success is code 0 with empty info, and a null failure info is
 * written as an empty string.
 */
package com.dalbetra.service;

import com.google.gson.Gson;
import com.dalbetra.bean.ErrCodeInfo;

public class RequestBack {
	public static String requestSuccess(){
		ErrCodeInfo successErrInfo = new ErrCodeInfo();
		successErrInfo.setErrCode(0);
		successErrInfo.setErrInfo("");
		return new Gson().toJson(successErrInfo);
	}
	public static String requestFail(int errCode,String errInfo){
		ErrCodeInfo ErrInfo = new ErrCodeInfo();
		ErrInfo.setErrCode(errCode);
		ErrInfo.setErrInfo(errInfo != null?errInfo:"");
		return new Gson().toJson(ErrInfo);
	}
}
