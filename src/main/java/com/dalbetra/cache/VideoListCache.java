/*
 * Caches each device's video list under v_ plus the device code. On a miss it sends the
 * VIDEOLISTGET command to the device-control URL and throws on a non-zero error code. Otherwise it
 * caches the parsed list until removeVideo drops it. Each cache hit and each fresh load is logged.
 */
package com.dalbetra.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.DeviceParaInfo;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.VideoPara;
import com.dalbetra.bean.VideoSet;
import com.dalbetra.utils.HttpUtil_temp;

import java.lang.reflect.Type;
import java.util.List;

public class VideoListCache extends BaseCahche {
    public static VideoListCache Instance = new VideoListCache();
    private Gson gson = new Gson();
    private HttpUtil_temp httpUtil = new HttpUtil_temp();

    public List<VideoSet> getVideoList(String IMEI,String openID) throws Exception {
        String cachKey = "v_" + IMEI;
        List<VideoSet> videoList = (List<VideoSet>) get(cachKey);
        // An empty list from the server is cached too, so it is returned here without a new
        // request.
        if (videoList != null) {
            Log.e("缓存中获取的内容", videoList.toString());
            return videoList;
        }
        String clicmd = AppParameter.VIDEOLISTGET;
        VideoPara videoPara = new VideoPara("V");
        // The parameters go to DeviceParaInfo as an already serialized JSON string, and the whole
        // object is serialized again below.
        String videoParaJson = gson.toJson(videoPara, VideoPara.class);
        DeviceParaInfo deviceParaInfo = new DeviceParaInfo(PtouchApplication.Token, openID, clicmd, videoParaJson);
        String paraString = gson.toJson(deviceParaInfo, DeviceParaInfo.class);
        String json;
        try {
            json = httpUtil.safetySendPost(new AppParameter().DEVCTRL_URL, paraString);
        } catch (Exception e) {
            // Only the message survives this rethrow.
            throw new Exception(e.getMessage());
        }

        ErrCodeInfo errorInfo = HttpUtil_temp.errAnalysis(json);

        if (errorInfo.getErrCode() != 0) {
            throw new Exception(errorInfo.toString());
        }
        Type listType = new TypeToken<List<VideoSet>>() {
        }.getType();
        videoList = gson.fromJson(json, listType);
        set(cachKey, videoList);
        Log.e("加载获取的内容", videoList.toString());

        return videoList;


    }

    public void removeVideo(String IMEI) {
        String cachKey = "v_" + IMEI;
        remove(cachKey);
    }
}
