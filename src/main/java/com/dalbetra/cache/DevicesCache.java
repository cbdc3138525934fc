/*
 * Keeps the account's device list and the currently selected device in the shared cache. On first
 * use, getDeviceList fetches the list with the session token and caches it. After that it returns
 * the same list object, which addDevice and reMoveDevice change in place. A fresh fetch selects
 * the first device, addDevice selects the added one, and reMoveDevice selects the first remaining
 * one. Non-zero error codes are rethrown as code:info.
 */
package com.dalbetra.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceCheckInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.TokenInfo;
import com.dalbetra.utils.HttpUtil;
import com.dalbetra.utils.HttpUtil_temp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DevicesCache extends BaseCahche {

    public static DevicesCache Instance = new DevicesCache();

    private Gson gson = new Gson();
    private HttpUtil_temp httpUtil = new HttpUtil_temp();

    String _DevList = "DevicesCache_DevList";

    /**
     * Returns null until some device has been selected. It never loads the list itself.
     */
    public LoginInfo getCurDevice() {
        if (get(_CurDevKey) == null)
            return null;
        else
            return (LoginInfo) get(_CurDevKey);
    }  String _CurDevKey = "DevicesCache_CurDev";

    public void setCurDevice(LoginInfo dev) {
        set(_CurDevKey, dev);
    }

    public void setCurDevice(String IMEI) throws Exception {
        List<LoginInfo> loginInfos = getDeviceList();

        // The first entry whose device code equals IMEI becomes current. getDeviceList may fetch
        // from the server first.
        for (LoginInfo l : loginInfos) {
            if (l.getDeviceCode().equals(IMEI)) {
                setCurDevice(l);
                return;
            }
        }
        throw new Exception("Unfound " + IMEI + " device");
    }

    public void reMoveDevice(LoginInfo device) throws Exception {
        DeviceCheckInfo deviceCheckInfo = new DeviceCheckInfo(PtouchApplication.Token, device.getOpenID());
        // The server delete comes first. If it throws or the server refuses it, the cached list and
        // the current device stay unchanged.
        ErrCodeInfo deleteErr = HttpUtil.errAnalysis(httpUtil.safetySendPost(new AppParameter().DELETE_DEVIVE_URL, gson.toJson(deviceCheckInfo)));
        if (deleteErr.getErrCode() != 0)
            throw new Exception(deleteErr.getErrCode() + ":" + deleteErr.getErrInfo());
        List<LoginInfo> loginInfos = getDeviceList();
        loginInfos.remove(device);
        if (device.equals(getCurDevice())) {
            remove(_CurDevKey);
        }
        // The first remaining device becomes current even when the removed one was not selected.
        // If no devices remain, the current entry is cleared only when it was the removed device.
        if (loginInfos.size() > 0)
            setCurDevice(loginInfos.get(0));
    }

    public void clearDevicesCache() {
        remove(_CurDevKey);
        remove(_DevList);
    }

    public void addDevice(LoginInfo dev) throws Exception {
        List<LoginInfo> list = getDeviceList();
        // getDeviceList returns the stored list object, so appending here changes the cache
        // directly without a server request.
        list.add(dev);
        setCurDevice(dev);
    }

    public List<LoginInfo> getDeviceList() throws Exception {
        if (get(_DevList) != null) {
            return (List<LoginInfo>) get(_DevList);
        } else {
            TokenInfo tokenInfo = new TokenInfo(PtouchApplication.Token);
            String jsonStr = httpUtil.safetySendPost(new AppParameter().DEVICESTATE_URL, gson.toJson(tokenInfo));
            ErrCodeInfo errCodeInfo = HttpUtil.errAnalysis(jsonStr);
            if (errCodeInfo.getErrCode() != 0)
                throw new Exception(errCodeInfo.getErrCode() + ":" + errCodeInfo.getErrInfo());
            Type type = new TypeToken<ArrayList<LoginInfo>>() {
            }.getType();
            List<LoginInfo> deviceList = gson.fromJson(jsonStr, type);
            if (deviceList == null) {
                // A null parse result is stored as an empty list, so later calls use the cache
                // instead of fetching again.
                deviceList = new ArrayList<>();
            }
            set(_DevList, deviceList);
            if (deviceList.size() > 0) {
                setCurDevice(deviceList.get(0));
            }

            return deviceList;

        }

    }

    public LoginInfo fund(String DeviceCode) throws Exception {
        List<LoginInfo> list = getDeviceList();
        if (list == null) {
            return null;
        }
        for (LoginInfo li : list) {
            if (li.getDeviceCode().equals(DeviceCode)) {
                return li;
            }
        }
        return null;
    }
}
