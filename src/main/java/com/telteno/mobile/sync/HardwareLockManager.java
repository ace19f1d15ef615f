package com.telteno.mobile.sync;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import com.telteno.mobile.sync.util.AppLog;

/**
 * Manager class for WiFi and CPU wake locks. 
 */
public final class HardwareLockManager {

	private PowerManager.WakeLock cpuWakeLock = null;
	private WifiManager.WifiLock wifiLock = null;
	
	/**
	 * Handler binds to the looper of the constructing thread, so the timed release runs there.
	 * Construction needs a thread with a looper.
	 */
	private final Handler handler = new Handler();
	private final Runnable releaseTask = new LockReleaseRunnable(this);
	
	/**
	 * Acquires CPU wake lock and WiFi lock and schedules their release after five minutes.
	 */
	public final void acquireLocks(Context context) {
		// Remove the current release task from the queue if present, 
		// we'll insert a new one in any case.
		this.handler.removeCallbacksAndMessages(null);
		
		// Don't use reference counting to prevent it from being released beforehand
		if (this.cpuWakeLock == null || this.wifiLock == null) {
			// Get CPU wake lock for the update. Note that PowerManager.PARTIAL_WAKE_LOCK only
			// guarantees that the device will not enter deep sleep. The display blanked status or brightness is unaffected.
	        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // Locks are created only when missing, so a repeat call within the window only
	        // reschedules the release. Non-reference-counted locks are freed by one release()
	        // however often acquire() ran.
	        this.cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HardwareLocks");
	        this.cpuWakeLock.setReferenceCounted(false);
	        this.cpuWakeLock.acquire();
	        
	        final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        this.wifiLock = wifiMan.createWifiLock("HardwareLocks");
	        this.wifiLock.setReferenceCounted(false);
	        this.wifiLock.acquire();
	        
	        AppLog.debug("HardwareLocks", "locks aquired");
		}
		
		// Queue up a release task to run after 5 minutes
		this.handler.postDelayed(releaseTask, 5 * 60 * 1000);
	}
	
	/**
	 * Releases the held CPU wake lock and WiFi wake lock.
	 * It is safe to call this when nothing is held.
	 */
	public final void releaseLocks() {
    	// Each field is nulled after release, so a second call does nothing.
    	if (this.wifiLock != null) {
    		this.wifiLock.release();
    		this.wifiLock = null;
    	}

    	if (this.cpuWakeLock != null) {
    		this.cpuWakeLock.release();
    		this.cpuWakeLock = null;
    	}
    	
    	AppLog.debug("HardwareLocks", "locks released");
	}
}
