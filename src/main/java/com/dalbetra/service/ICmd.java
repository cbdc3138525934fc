/*
 * Base class for UDP command handlers: subclasses implement Execute, and may call acquireWakeLock
 * to wake the screen and disable the keyguard.
 */
package com.dalbetra.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.dalbetra.application.PtouchApplication;

public abstract class ICmd {
  public Context context = PtouchApplication.getInstance();
  /**
   * Resolved at construction from the application singleton, so PtouchApplication must already
   * exist.
   */
  public PowerManager pm = (PowerManager)this.context.getSystemService(
      Context.POWER_SERVICE);
  public PowerManager.WakeLock wakeLock;
  public KeyguardManager mKeyguardManager;
  public KeyguardManager.KeyguardLock mKeyguardLock;

  public ICmd() {
    this.mKeyguardManager = (KeyguardManager)this.context.getSystemService(Context.KEYGUARD_SERVICE);
  }

  public void acquireWakeLock() {
    this.wakeLock = this.pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

    if (!this.pm.isScreenOn()) {
      // The timed 60,000 ms acquire happens only when the screen is off; each call creates a new
      // wake lock and a new keyguard lock.
      this.wakeLock.acquire(60000L);
    }

    this.mKeyguardLock = this.mKeyguardManager.newKeyguardLock("MainActivity");

    this.mKeyguardLock.disableKeyguard();
  }

  public abstract Object Execute(Object cmdValue);
}
