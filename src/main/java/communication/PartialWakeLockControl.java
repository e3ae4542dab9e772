/*
 * Wraps one Android partial wake lock, which keeps the CPU running while the screen may be off.
 * acquire and release check isHeld first, so a repeated call only logs a warning.
 */
package communication;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartialWakeLockControl implements WakeLockControl {

    private static final Logger logger = LoggerFactory.getLogger(PartialWakeLockControl.class);

    protected PowerManager.WakeLock wakeLock;

    @Inject
    protected PartialWakeLockControl(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The tag is this object's toString, so each instance gets its own lock.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, toString());
    }

    @Override
    public void acquire() {
        // Android wake locks are reference-counted by default. Without this guard, two acquires
        // would need two releases before the lock was freed.
        if (wakeLock.isHeld()) {
            logger.warn("- wake lock already acquired");
            return;
        }
        wakeLock.acquire();
    }

    @Override
    public void release() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        } else {
            logger.warn("- wake lock already released");
        }
    }
}
