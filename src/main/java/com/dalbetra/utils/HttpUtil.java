/*
 * Performs blocking HTTP POST and GET requests over HttpURLConnection, returning the body as a
 * UTF-8 string or as raw bytes, and parses error replies with Gson. Because Android rejects
 * network calls on the main thread, callers run these methods in background work such as
 * StartAsyncTask. safetySendPost builds on sendPost: when the reply's error code is 1002, it logs
 * in again through toLogin using PtouchApplication's static user fields. toLogin stores a
 * successful login reply as the token, and safetySendPost then resends the request with that token
 * placed in the JSON body. Any failure inside sendPost or sendGet is rethrown as an exception
 * carrying only the localized netLinkException text.
 */
package com.dalbetra.utils;

import com.google.gson.Gson;
import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.ErrCodeInfo;
import com.dalbetra.bean.LogParas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * http通讯
 */
public class HttpUtil {


    private static final String TAG = "HttpUtil";

    private Gson gson;

    public HttpUtil() {
        gson = new Gson();
    }

    /**
     * 通过post请求返回值
     *
     * @param url
     * @param param
     * @return String
     */
    public String sendPost(String url, String param) throws Exception {
        String result = "";
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("content-type", "multipart/form-data");
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoInput(true);
            // Output is enabled only for a non-empty param, so a null or empty param sends a POST
            // with no body.
            if (param != null && !param.isEmpty()) {
                conn.setDoOutput(true);
                outputStream = conn.getOutputStream();
                outputStream.write(param.getBytes("UTF-8"));
                outputStream.flush();
            }
            conn.connect();
            inputStream = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The body is read in 10240-byte chunks until read returns -1 and is held whole in
            // memory.
            byte[] cache = new byte[10240];
            int length = 0;
            while ((length = inputStream.read(cache)) > 0) {
                baos.write(cache, 0, length);
            }
            byte[] data = baos.toByteArray();
            result = new String(data, "utf-8");
            return result;
        } catch (Exception e) {
            // HttpURLConnection's getInputStream throws for 4xx and 5xx statuses, so those errors
            // also arrive as this single message, without the original cause.
            throw new Exception(PtouchApplication.getInstance().getString(
                    R.string.netLinkException));
        } finally {
            // Close errors are printed and ignored so they cannot replace the returned result or
            // the thrown exception.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String safetySendPost(String url, String param) throws Exception {
        String result = sendPost(url, param);
        ErrCodeInfo errCode = errAnalysis(result);
        // errAnalysis never returns null, so this check also runs for replies that are not JSON.
        if (errCode.getErrCode() == 1002) {
            // session失效，重新登录后再次请求
            try {
                // Type 0 users send both user and password, and toLogin hashes the password; other
                // types send only the user.
                if (PtouchApplication.CurUserType != 0) {
                    toLogin(new LogParas(PtouchApplication.CurUser,
                            PtouchApplication.CurUserType));
                } else {
                    toLogin(new LogParas(PtouchApplication.CurUser,
                            PtouchApplication.CurUserPsd,
                            PtouchApplication.CurUserType));
                }
                // param must be a JSON object; the new Token overwrites any old one. If the
                // re-login or the resend throws, the exception is swallowed and the first reply is
                // returned.
                Hashtable map = gson.fromJson(param, Hashtable.class);
                map.put("Token", PtouchApplication.Token);
                result = sendPost(url, gson.toJson(map));
            } catch (Exception e) {
            }

        }

        return result;
    }

    public String toLogin(LogParas logParas) throws Exception {
        if (logParas.getUserType() == 0) {
            // LogParas must carry the plain password, because it is hashed with MD5 here before
            // sending.
            logParas.setPassword(Encrypt.MD5(logParas.getPassword()));
        }
        String result = sendPost(new AppParameter().LOGIN_URL,
                gson.toJson(logParas));
        ErrCodeInfo errCode = errAnalysis(result);
        if (errCode.getErrCode() == 0) {
            // When the code is 0, the whole reply body becomes the token, not a single field of
            // it.
            PtouchApplication.Token = result;
        }

        return result;
    }

    /**
     * An empty body, a parse failure or a null parse yields a fresh ErrCodeInfo instead of null or
     * an exception.
     */
    public static ErrCodeInfo errAnalysis(String errBody) {
        try {
            ErrCodeInfo errCode = new Gson().fromJson(errBody, ErrCodeInfo.class);
            if (errCode == null) {
                return new ErrCodeInfo();
            }
            return errCode;
        } catch (Exception e) {
            return new ErrCodeInfo();
        }
    }

    /**
     * 通过get请求返回值
     *
     * @param url
     * @return
     */
    public byte[] sendGet(String url) throws Exception {
        byte[] data = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] cache = new byte[10240];
            int length = 0;
            while ((length = inputStream.read(cache)) > 0) {
                baos.write(cache, 0, length);
            }
            data = baos.toByteArray();
        } catch (Exception e) {
            throw new Exception(PtouchApplication.getInstance().getString(
                    R.string.netLinkException));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // On success this is never null; an empty response gives an empty array.
        return data;
    }

    /**
     * Returns "" for null, empty input or an encoding failure. Otherwise, for example, "a b&c"
     * becomes "a+b%26c".
     */
    public static String toURLEncoded(String text) {
        if (text == null || text.equals("")) {
            return "";
        }
        try {
            String str = new String(text.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception e) {
        }
        return "";
    }

}
