/*
 * Loads the pet breed list with the session token and caches it together with the URL it came
 * from. A later call reuses the list only when the current GETPETBREED_URL equals the stored URL.
 * Otherwise it fetches again and replaces both entries.
 */
package com.dalbetra.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.PetBreedInfo;
import com.dalbetra.bean.TokenInfo;
import com.dalbetra.utils.HttpUtil_temp;

import java.lang.reflect.Type;
import java.util.List;

public class PetBreedListCache extends BaseCahche {
    public static PetBreedListCache Instance = new PetBreedListCache();
    private Gson gson = new Gson();
    private HttpUtil_temp httpUtil = new HttpUtil_temp();
    private String cacheKey = "PetBreedInfo";
    private String cacheLanUrlKey = "PetBreedInfoLanUrl";

    public List<PetBreedInfo> getPetBreedList(String openID) throws Exception {
        String url = new AppParameter().GETPETBREED_URL;
        Object cached = get(cacheKey);
        // Cached list is only valid for the URL it was loaded from
        if (cached != null && url.equals(get(cacheLanUrlKey))) {
            return (List<PetBreedInfo>) cached;
        }

        TokenInfo tokenInfo = new TokenInfo(PtouchApplication.Token);
        String json;
        try {
            json = httpUtil.safetySendPost(url, gson.toJson(tokenInfo));
        } catch (Exception e) {
            // The rethrown exception keeps only the message, not the original type or stack trace.
            throw new Exception(e.getMessage());
        }

        ErrCodeInfo err = HttpUtil_temp.errAnalysis(json);
        if (err.getErrCode() != 0) {
            throw new Exception(err.toString());
        }
        Type listType = new TypeToken<List<PetBreedInfo>>() {
        }.getType();
        List<PetBreedInfo> infoList = gson.fromJson(json, listType);
        set(cacheKey, infoList);
        set(cacheLanUrlKey, url);

        return infoList;
    }

    public void removePetBreed() {
        // The stored URL entry stays. The next call still fetches because the cached list is now
        // null.
        remove(cacheKey);
    }
}
