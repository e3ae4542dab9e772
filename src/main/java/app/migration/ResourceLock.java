/*
 * Keeps the device able to work during a migration. process takes a partial wake lock and, when
 * wifi is on, a full-mode wifi lock; release gives both back. Both locks are created once in the
 * constructor and tagged with the package name. Every acquire is guarded by isHeld, so repeated
 * process calls hold each lock at most once.
 */
package app.migration;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceLock implements MigrationWorker {
    /**
     * 5 * 60 * 1000 = 300000 ms, so the wake lock frees itself after five minutes even if release
     * is never called.
     */
    private static final int WAKE_LOCK_TIMEOUT_MS = 5 * 60 * 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceLock.class);
    private final WifiManager wifiManager;
    private final WifiManager.WifiLock wifiLock;
    private final PowerManager.WakeLock wakeLock;

    @Inject
    public ResourceLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, context.getPackageName());
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, context.getPackageName());
    }

    private void acquireWifiLock() {
        if (wifiLock.isHeld()) {
            LOGGER.debug("Wifi lock already acquired");
            return;
        }
        // With wifi off no lock is taken and only a failure is logged; a later process call tries
        // again.
        if (wifiManager.isWifiEnabled()) {
            // A reference-counted lock needs one release per acquire, and the isHeld guards keep
            // that count at one.
            wifiLock.setReferenceCounted(true);
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }
        if (wifiLock.isHeld()) {
            LOGGER.debug("Wifi Lock acquired");
        } else {
            LOGGER.debug("Failed to acquire wifi lock");
        }
    }

    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void process() {
        acquireWakeLock();
        acquireWifiLock();
    }

    void acquireWakeLock() {
        if (wakeLock.isHeld()) {
            LOGGER.debug("Wake lock already acquired");
            return;
        }
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        if (wakeLock.isHeld()) {
            LOGGER.debug("Wake lock acquired");
        } else {
            LOGGER.debug("Failed to acquire wake lock");
        }
    }

    void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
            LOGGER.debug("Wake lock released");
        }
    }

    @Override
    public void release() {
        releaseWakeLock();
        releaseWifiLock();
    }
}
