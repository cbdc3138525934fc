/*
 * Caches one DeviceStateInfo per device code. The first request loads it by posting a
 * GETDEVICESTATE command to the device-control URL. Later calls return the cached entry until
 * reSetDeviceState removes it, and the next call then fetches again. Non-zero error codes become
 * exceptions of the form code:info, apart from the 1003 case in the method.
 */
package com.dalbetra.cache;

import com.google.gson.Gson;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.DeviceStateInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.utils.HttpUtil;

public class DeviceStateCache extends BaseCahche {

    public static DeviceStateCache Instance = new DeviceStateCache();
    public String CurDeviceState = "CurDeviceStateInfo";

    HttpUtil httpUtil = new HttpUtil();
    Gson gson = new Gson();
    LoginInfo lg = new LoginInfo();
    Object object;
    String _CachKeyPre = "DeviceStateCache_";

    public DeviceStateInfo getDeviceState1(String deviceCode, String openId) throws Exception {
      return   getDeviceState1(deviceCode, openId, false);
    }

    public DeviceStateInfo getDeviceState1(String deviceCode, String openId, boolean openBreak) throws Exception {
        // The DeviceStateCache_ prefix keeps these keys apart from other entries in the shared
        // pool. getDeviceStateInCachePool and reSetDeviceState build the same key.
        String cacheKey = _CachKeyPre + deviceCode;
        if (get(cacheKey) == null) {
            DeviceParaInfo dPara = new DeviceParaInfo(PtouchApplication.Token, openId, AppParameter.GETDEVICESTATE, "");
            String httpmsg;
            AppParameter appParameter = new AppParameter();
            String url = appParameter.DEVCTRL_URL;
            httpmsg = httpUtil.safetySendPost(url, gson.toJson(dPara));
            try {
                ErrCodeInfo error = HttpUtil.errAnalysis(httpmsg);
                // 1003 is tolerated (returns null) unless the caller asks to fail on it
                if (error.getErrCode() == 1003 && !openBreak) {
                    // Nothing is cached on this path, so a later call asks the server again.
                    return null;
                }
                if (error.getErrCode() != 0) {
                    throw new Exception(error.getErrCode() + ":" + error.getErrInfo());
                }

                DeviceStateInfo deviceStateInfo = gson.fromJson(httpmsg, DeviceStateInfo.class);
                set(cacheKey, deviceStateInfo);
            } catch (Exception ex) {
                throw  ex;
            }
        }
        // When the key is already present, no request is made and openBreak has no effect.
        return getT(cacheKey);
    }

    public DeviceStateInfo getDeviceStateInCachePool(String key) {
        return getT(_CachKeyPre + key);
    }

    public void reSetDeviceState(String DeviceCode) {
        remove(_CachKeyPre + DeviceCode);
    }
}
