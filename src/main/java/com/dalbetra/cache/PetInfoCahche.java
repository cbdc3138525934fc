/*
 * Caches one PetInfo per device under the device code plus Info. On a miss, getInfo posts the
 * session token and the device's OpenID to the pet-info URL. It throws on a non-zero error code
 * and otherwise caches the parsed result. The no-argument forms use DevicesCache's current device.
 * setInfo overwrites only the cached value and does not contact the server.
 */
package com.dalbetra.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.PetInfo;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.HttpUtil_temp;

import java.util.Hashtable;

public class PetInfoCahche extends BaseCahche {
    public static PetInfoCahche Instance = new PetInfoCahche();

    private Gson gson = new Gson();
    private HttpUtil_temp httpUtil = new HttpUtil_temp();

    public PetInfo getInfo() throws Exception {
        return getInfo(DevicesCache.Instance.getCurDevice());
    }

    public PetInfo getInfo(LoginInfo device) throws Exception {
        if (get(device.getDeviceCode() + "Info") == null) {
            // This table becomes a JSON object with exactly the two fields Token and OpenID.
            Hashtable<String, String> petInfoHashString = new Hashtable<>();
            petInfoHashString.put("Token", PtouchApplication.Token);
            petInfoHashString.put("OpenID", device.getOpenID());
            AppParameter appParameter = new AppParameter();
            String petInfoStr = httpUtil.safetySendPost(appParameter.GETPETINFO_URL, gson.toJson(petInfoHashString));
            ErrCodeInfo error = HttpUtil.errAnalysis(petInfoStr);
            if (error.getErrCode() != 0) {
                throw new Exception("Get petInfo err \n" + error.toString());
            }
            Log.i("TAG", "getInfo: " + petInfoStr);
            PetInfo petInfo = gson.fromJson(petInfoStr, PetInfo.class);
            set(device.getDeviceCode() + "Info", petInfo);
        }
        // Repeat calls return the same cached object until setInfo replaces it.
        return (PetInfo) get(device.getDeviceCode() + "Info");
    }

    public void setInfo(PetInfo petInfo) {
        setInfo(DevicesCache.Instance.getCurDevice().getDeviceCode(), petInfo);

    }

    public void setInfo(String IMEI, PetInfo petInfo) {
        set(IMEI + "Info", petInfo);

    }


}
