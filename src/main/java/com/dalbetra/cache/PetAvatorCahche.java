/*
 * Caches avatar image bytes per device under the device code plus Img, downloading them with a GET
 * on the first request. The no-argument methods use DevicesCache's current device, so a device
 * must be selected first. setAvator only replaces the cached bytes.
 */
package com.dalbetra.cache;

import com.dalbetra.application.AppParameter;
import com.dalbetra.utils.HttpUtil_temp;

public class PetAvatorCahche extends BaseCahche {
    public static PetAvatorCahche Instance = new PetAvatorCahche();
    private HttpUtil_temp httpUtil = new HttpUtil_temp();

    public byte[] getAvator() throws Exception {
        return getAvator(DevicesCache.Instance.getCurDevice().getDeviceCode());
    }

    public byte[] getAvator(String IMEI) throws Exception {
        if (get(IMEI + "Img") == null) {
            String url = new AppParameter().GETPETIMG_URL + "deviceCode=" + IMEI + "&shorten=false";

            set(IMEI + "Img", httpUtil.sendGet(url));
        }
        return (byte[]) get(IMEI + "Img");
    }

    public void setAvator(byte[] avator) {
        setAvator(DevicesCache.Instance.getCurDevice().getDeviceCode(), avator);
    }

    public void setAvator(String IMEI, byte[] avator) {
        set(IMEI + "Img", avator);
    }
}
