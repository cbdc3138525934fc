/*
 * Builds JSON replies in the ErrCodeInfo shape that errAnalysis parses; success uses code 0 and
 * empty info.
 */
package com.dalbetra.utils;

import com.google.gson.Gson;
import com.dalbetra.bean.ErrCodeInfo;

public class RequestBack {
    public static String requestSuccess(){
        ErrCodeInfo errCodeInfo=new ErrCodeInfo();
        errCodeInfo.setErrCode(0);
        errCodeInfo.setErrInfo("");
        return new Gson().toJson(errCodeInfo);
    }
    public static String requestFail(int errCode,String errInfo){
        ErrCodeInfo errCodeInfo=new ErrCodeInfo();
        errCodeInfo.setErrCode(errCode);
        // A null errInfo is serialized as an empty string.
        errCodeInfo.setErrInfo(errInfo==null?"":errInfo);
        return new Gson().toJson(errCodeInfo);
    }
}
