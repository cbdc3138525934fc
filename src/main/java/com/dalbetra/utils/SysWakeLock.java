/*
 * Wakes the screen and disables the keyguard, using the application context from
 * PtouchApplication.
 */
package com.dalbetra.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.dalbetra.application.PtouchApplication;

public class SysWakeLock {
    /**
     * 唤醒屏幕
     * @param timeout
     */
    public static void onScreen(int timeout){
        try {
            PowerManager powerManager = (PowerManager) PtouchApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            // The wake lock is taken only when the screen is off; acquire(timeout) releases it
            // automatically after timeout ms, so no release call is needed.
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock OnScreenWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                        |PowerManager.SCREEN_DIM_WAKE_LOCK, "Ptouch_OnScreen");
                OnScreenWakeLock.acquire(timeout);
            }

            //打开屏幕 解锁手机键盘
            KeyguardManager km= (KeyguardManager) PtouchApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            // The keyguard is disabled on every call, even if the screen was already on; any
            // exception in either step is swallowed.
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("Ptouch_UnlockScreen");
            //解锁
            kl.disableKeyguard();
        }
        catch (Exception e){
        }
    }

    /**
     * 唤醒屏幕默认时长
     */
    public static void onScreen(){
        // Default of 60000 ms keeps the screen awake for one minute.
        onScreen(60000);
    }
}
