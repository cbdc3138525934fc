/*
 * Holds a partial wake lock from onCreate to onDestroy. On each start it polls the channel
 * endpoint with the app token every 2 seconds until the reply has error code 0. It then closes any
 * previous channel and uses the reply's address, port, ID card and IM token to open a new
 * UDPServer on local port 9466, with a CmdHandler attached. onDestroy sets isStop to end the
 * polling loop and disposes the channel.
 */
package com.dalbetra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.dalbetra.application.AppParameter;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.TokenInfo;
import com.dalbetra.bean.registPara;
import com.dalbetra.utils.HttpUtil;

public class RegisterService extends Service {
  HttpUtil httpUtil = new HttpUtil();
  Gson gson = new Gson();
  UDPServer udpCmdChannel;
  PowerManager.WakeLock mWakeLock;
  Context context;
  /**
   * Read by the polling thread on each loop; set true in onDestroy and back to false at each
   * start.
   */
  boolean isStop = false;

  private static RegisterService mInstance = null;

  public void onCreate() {
    mInstance = this;
    acquireWakeLock();
  }

  public void onDestroy() {
    this.isStop = true;

    try {
      releaseWakeLock();
      if (this.udpCmdChannel != null) {
        this.udpCmdChannel.disposable();
        this.udpCmdChannel = null;
      }
    }
    catch (Exception tex)
    {
    }
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    this.isStop = false;
    new Thread() {
      public void run() {
        try {
          String json = null;
          // Failed replies and exceptions are swallowed and retried after a 2000 ms pause, so the
          // loop exits only on error code 0 or a stop.
          while (!RegisterService.this.isStop) {
            try {
              TokenInfo tokenInfo = new TokenInfo(PtouchApplication.Token);
              json = RegisterService.this.httpUtil.safetySendPost(new AppParameter().CHANNAL_URL, RegisterService.this.gson.toJson(tokenInfo));
              if (HttpUtil.errAnalysis(json).getErrCode() == 0) {
                break;
              }
            }
            catch (Exception tex) {
            }
            Thread.sleep(2000L);
          }

          // The loop also exits on a stop, and then json may hold a failed reply or be null, so
          // parsing is skipped.
          if (RegisterService.this.isStop) {
            return;
          }
          registPara reg = RegisterService.this.gson.fromJson(json, registPara.class);
          // A repeated start replaces the existing channel instead of opening a second socket on
          // the same local port.
          if (RegisterService.this.udpCmdChannel != null) {
            RegisterService.this.udpCmdChannel.disposable();
            RegisterService.this.udpCmdChannel = null;
          }
          RegisterService.this.udpCmdChannel = new UDPServer(reg.getAddr(), reg.getPort(), reg.getIDCard(), reg.getIMToken(), 9466);
          RegisterService.this.udpCmdChannel.cmdHander = new CmdHandler();
          RegisterService.this.udpCmdChannel.init();
        } catch (Exception tex) {
        }
      } } 
    .start();
    return super.onStartCommand(intent, flags, startId);
  }

  private void acquireWakeLock()
  {
    if (this.mWakeLock == null) {
      PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
      this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
      if (this.mWakeLock != null)
        this.mWakeLock.acquire();
    }
  }

  private void releaseWakeLock()
  {
    if (this.mWakeLock != null) {
      this.mWakeLock.release();
      this.mWakeLock = null;
    }
  }

  public IBinder onBind(Intent arg0) {
    return null;
  }

  private static RegisterService getInstance()
  {
    return mInstance;
  }
}
