/*
 * Wraps one full wake lock together with a ScreenWaker. create looks up the PowerManager and
 * builds the lock, turning a null service or any runtime error into WakeUpException. acquireLock
 * takes the lock for a timeout and pokes user activity; releaseLock lets it go only if it is still
 * held. Both lock methods are synchronized on the holder, so an acquire and a release never
 * interleave.
 */
package wakeup;

import android.content.Context;
import android.os.PowerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WakeLockHolder {

    private static final Logger LOG = LoggerFactory.getLogger(WakeLockHolder.class);

    private final ScreenWaker screenWaker;
    private final PowerManager.WakeLock wakeLock;

    private WakeLockHolder(ScreenWaker screenWaker, PowerManager.WakeLock wakeLock) {
        this.screenWaker = screenWaker;
        this.wakeLock = wakeLock;
    }

    public static WakeLockHolder create(Context context, ScreenWaker screenWaker)
            throws WakeUpException {
        PowerManager.WakeLock lock;

        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (pm == null) {
                throw new WakeUpException("Failed to instantiate object, PowerManager is null");
            } else {
                // A full wake lock keeps the screen and CPU on, ACQUIRE_CAUSES_WAKEUP turns the
                // screen on when acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
                lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                        WakeLockHolder.class.getCanonicalName() + ".full");
            }
        } catch (RuntimeException error) {
            throw new WakeUpException("Failed to instantiate object, PowerManager.WakeLock is null",
                    error);
        }


        return new WakeLockHolder(screenWaker, lock);
    }

    public synchronized void releaseLock() throws WakeUpException {
        LOG.debug(" Releasing lock!");

        try {
            PowerManager.WakeLock lock = wakeLock;
            // Android throws when an unheld lock is released, so this check turns a second release
            // into a logged no-op.
            if (lock.isHeld()) {
                lock.release();
            } else {
                LOG.warn(" Lock was already released!");
                return;
            }
        } catch (RuntimeException error) {
            throw new WakeUpException("Failed to release wake lock", error);
        }
    }

    public synchronized void acquireLock(long hold) throws WakeUpException {
        LOG.debug(" Waking up device now & acquiring lock");

        try {
            // The timed acquire frees itself after hold milliseconds even if releaseLock is never
            // called.
            wakeLock.acquire(hold);
            screenWaker.wakeScreen();
        } catch (RuntimeException error) {
            throw new WakeUpException("Failed to wake up device", error);
        }
    }

}
