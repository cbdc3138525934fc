/*
 * Caches the signed-in user's UserInfo and avatar bytes. Each is loaded once and then served from
 * the shared pool. getInfo posts the session token to the user-info URL and throws on a non-zero
 * error code. getAvator builds its GET URL from the user name, so it may trigger the getInfo
 * request first. The setters replace only the cached values.
 */
package com.dalbetra.cache;

import com.google.gson.Gson;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.UserInfo;
import com.dalbetra.utils.HttpUtil_temp;

import java.util.Hashtable;

public class UserCahche extends BaseCahche {

    public static UserCahche Instance = new UserCahche();

    String _UserInfoKey = "UserCahche_Info";
    String _AvatorKey = "UserCahche_Avator";

    private Gson gson = new Gson();
    private HttpUtil_temp httpUtil = new HttpUtil_temp();

    public UserInfo getInfo() throws Exception {
        if (get(_UserInfoKey) == null) {
            // The request body is a JSON object holding only the Token field.
            Hashtable<String, String> ht = new Hashtable<>();
            ht.put("Token", PtouchApplication.Token);
            AppParameter appParameter = new AppParameter();
            String url = appParameter.GETUSERINFO_URL;
            String userInfoJson = httpUtil.safetySendPost(url, gson.toJson(ht));
            ErrCodeInfo err = HttpUtil_temp.errAnalysis(userInfoJson);
            if (err.getErrCode() != 0) {
                throw new Exception("Get userinfo err \n" + err.toString());
            }
            UserInfo userInfo = gson.fromJson(userInfoJson, UserInfo.class);
            set(_UserInfoKey, userInfo);
        }
        // The same cached object is returned until setInfo replaces it.
        return (UserInfo) get(_UserInfoKey);

    }

    public void setInfo(UserInfo info) {
        set(_UserInfoKey, info);
    }

    public byte[] getAvator() throws Exception {

        if (get(_AvatorKey) == null) {
            String url = new AppParameter().GETUSERIMG_URL + "user=" + getInfo().getUserName() + "&shorten=false";
            set(_AvatorKey, httpUtil.sendGet(url));
        }
        return (byte[]) get(_AvatorKey);
    }

    public void setAvator(byte[] avator) {
        set(_AvatorKey, avator);
    }


}
