/*
 * Sends HTTP POST and GET requests on a background thread while the calling thread polls for the
 * outcome, and renews the login token when a reply asks for it. sendPost and sendGet each start an
 * inner worker thread, then check its volatile err and result fields every 5 ms until one is set
 * or the timeout passes. safetySendPost adds one retry: when errAnalysis reads error code 1002
 * from the reply, it logs in again through toLogin, which stores the new token on
 * PtouchApplication, then rewrites the Token field of the JSON body and sends it again. Each call
 * blocks the caller for up to its timeout.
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
import java.util.Hashtable;

public class HttpUtil_temp {
    private static final String TAG = "HttpUtil";

    /**
     * Parses a JSON reply into ErrCodeInfo and never returns null: a null body (for which Gson
     * returns null) or any parse exception yields a fresh default ErrCodeInfo instead.
     */
    public static ErrCodeInfo errAnalysis(String errBody){
        try{
            ErrCodeInfo errCodeInfo = new Gson().fromJson(errBody,ErrCodeInfo.class);
            return errCodeInfo == null?new ErrCodeInfo():errCodeInfo;
        }catch (Exception ex){
            return new ErrCodeInfo();
        }
    }

    /**
     * Shared by safetySendPost and toLogin to convert request bodies and login parameters to and
     * from JSON.
     */
    private Gson gson = new Gson();
    public String sendPost(String url, String content) throws Exception {
        // Default timeout of 15 * 1000 = 15000 ms.
        return sendPost(url, content, 15*1000);
    }
    /**
     * Polls every 5 ms and adds 5 to count per sleep, so with timeout 15000 it throws the
     * RequestTimeOut message once count reaches 15005, after 3001 sleeps; real elapsed time can be
     * longer because each sleep may overrun. An error stored by the worker is rethrown before the
     * result is checked.
     */
    public String sendPost(String url, String content, int timeout) throws Exception {
        // 开启了一个新线程
        HUConnection connection = new HUConnection(url, content);
        connection.start();
        int count = 0;
        while (true) {
            // 如果发生异常就中断循环
            if (connection.err != null) {
                throw connection.err;
            }
            // 取得新线程的返回结果
            if (connection.result != null) {
                return connection.result;
            }
            Thread.sleep(5);
            count += 5;
            if (count > timeout) {
                // Only asks the worker to stop reading; the thread is not interrupted and may
                // still finish in the background after the timeout is thrown.
                connection.exit();
                throw new Exception(PtouchApplication.getInstance().getString(R.string.RequestTimeOut));
            }
        }
    }
    /**
     * An error from the first send propagates to the caller; only the re-login and the resend are
     * guarded.
     */
    public String safetySendPost(String url, String content, int timeout) throws Exception{
        String result = sendPost(url, content, timeout);
        // Error code 1002 triggers one re-login and resend; any other reply is returned unchanged.
        if (errAnalysis(result).getErrCode() == 1002){
            try {
                // User type 0 logs in with the stored password, which toLogin then hashes; any
                // other type sends LogParas without a password.
                if (PtouchApplication.CurUserType != 0 ) {
                    toLogin(new LogParas(PtouchApplication.CurUser, PtouchApplication.CurUserType));
                } else {
                    toLogin(new LogParas(PtouchApplication.CurUser, PtouchApplication.CurUserPsd, PtouchApplication.CurUserType));
                }
                // The body must parse as a JSON object; its Token entry is added or overwritten
                // with PtouchApplication.Token, which stays unchanged if the login reply was not
                // code 0, so the old token is then resent.
                Hashtable<String, Object> reqVal = gson.fromJson(content, Hashtable.class);
                reqVal.put("Token", PtouchApplication.Token);
                content = gson.toJson(reqVal);
                // The resend uses the two-argument overload, so its timeout is 15000 ms whatever
                // timeout was passed in.
                result = sendPost(url, content);
            }catch (Exception ex){//在重新登录过程中发生网络问题，直接返回token无效
            }
        }
        // If re-login or the resend threw, this is still the first reply carrying code 1002.
        return result;
    }
    public String safetySendPost(String url, String content) throws Exception{
        return safetySendPost(url, content,15*1000);
    }

    /**
     * For user type 0 the password on the passed LogParas is replaced in place by its MD5 hash, so
     * the caller's object is changed.
     */
    public String toLogin(LogParas logParas) throws Exception{
        if(logParas.getUserType()==0){
            logParas.setPassword(Encrypt.MD5(logParas.getPassword()));
        }
        String GUID = sendPost(new AppParameter().LOGIN_URL, gson.toJson(logParas));
        // Only when errAnalysis reports code 0 is the whole reply body kept as the new token; the
        // reply is returned to the caller either way.
        if(errAnalysis(GUID).getErrCode() == 0) {
            PtouchApplication.Token = GUID;
        }
        return GUID;
    }

    /**
     * Worker thread for one POST; it writes either result or err, both volatile so the polling
     * loop in sendPost sees the write.
     */
    public class HUConnection extends Thread {
        /**
         * Cleared by exit to end the read loop early; the loop checks it before each read.
         */
        boolean isRun = true;
        public volatile Exception err = null;
        public volatile String result = null;
        String url;
        String content;

        public HUConnection(String url, String content) {
            this.url = url;
            // A null body is stored as an empty string, so run sends no body for it.
            if (content == null) {
                this.content = "";
            } else {
                this.content = content;
            }
        }

        public void exit() {
            isRun = false;
        }
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            OutputStream os = null;

            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "multipart/form-data");
                conn.setRequestProperty("charset", "utf-8");
                conn.setDoInput(true);
                // Output is enabled only for a non-empty body; getOutputStream connects
                // implicitly, and a later connect call on an open connection is ignored.
                if (content != null && !content.isEmpty()) {
                    conn.setDoOutput(true);
                    os = conn.getOutputStream();
                    os.write(content.getBytes("UTF-8"));
                    os.flush();
                }
                conn.connect();

                is = conn.getInputStream();
                ByteArrayOutputStream dos = new ByteArrayOutputStream();
                byte[] buffer = new byte[10 * 1024];
                int count = 0;
                // Reads in 10 KB chunks until read returns -1 at end of stream or exit clears
                // isRun; after an early exit the bytes read so far still become result.
                while (isRun && ((count = is.read(buffer)) > 0)) {
                    dos.write(buffer, 0, count);
                }

                result = new String(dos.toByteArray(), "utf-8");

            } catch (final Exception e) {
                // Every failure, including an HTTP status of 400 or more that makes getInputStream
                // throw, becomes one localized network-error exception; the original cause is
                // dropped.
                err = new Exception(PtouchApplication.getInstance().getString(R.string.netLinkException));
            } finally {
                // Streams and connection are released whether or not the request succeeded; close
                // failures are only printed.
                if (os != null)
                    try {
                        os.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Same polling scheme as sendPost, but returns the raw response bytes instead of a string.
     */
    public byte[] sendGet(String url, int timeout) throws Exception {
        // 開啟了一個新執行緒
        HUGetConnection connection = new HUGetConnection(url);
        connection.start();
        int count = 0;
        while (true) {
            // 如果發生異常就中断循环
            if (connection.err != null) {
                throw connection.err;
            }
            // 取得新執行緒的回傳結果
            if (connection.result != null) {
                return connection.result;
            }
            Thread.sleep(5);
            count += 5;
            if (count > timeout) {
                connection.exit();
                throw new Exception(PtouchApplication.getInstance().getString(R.string.RequestTimeOut));
            }
        }
    }

    public byte[] sendGet(String url) throws Exception {
        // Default GET timeout of 30 * 1000 = 30000 ms.
        return sendGet(url, 30*1000);
    }

    /**
     * Worker thread for one GET; mirrors HUConnection without a request body and keeps the bytes
     * unconverted.
     */
    public class HUGetConnection extends Thread {
        boolean isRun = true;
        public volatile Exception err = null;
        public volatile byte[] result = null;
        String url;

        public HUGetConnection(String url) {
            this.url = url;
        }

        public void exit() {
            isRun = false;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("charset", "utf-8");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.connect();

                is = conn.getInputStream();
                ByteArrayOutputStream dos = new ByteArrayOutputStream();
                byte[] buffer = new byte[10 * 1024];
                int count = 0;
                while (isRun && ((count = is.read(buffer)) > 0)) {
                    dos.write(buffer, 0, count);
                }

                result = dos.toByteArray();
            } catch (final Exception e) {
                // As in HUConnection, any failure becomes the same localized network-error
                // exception.
                err = new Exception(PtouchApplication.getInstance().getString(R.string.netLinkException));
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                    }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
