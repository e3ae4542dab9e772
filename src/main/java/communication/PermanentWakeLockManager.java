package communication;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Stores the permanent wake lock setting and acquires or releases the wake lock
 * accordingly. After startup the stored setting is restored.
 */
@Subscriber
public class PermanentWakeLockManager {
	/**
	 * Refreshed only at post-startup. acquire and release write to storage but leave this field
	 * unchanged.
	 */
	private boolean permanentWakeLockEnabled;
    private final ForcePermanentWakeLockSetting storage;
    private final WakeLockControl wakeLock;

    @Inject
    public PermanentWakeLockManager(ForcePermanentWakeLockSetting storage, WakeLockControl wakeLock) {
        this.storage = storage;
        this.wakeLock = wakeLock;
    }

    private void loadState() {
        // Loading stored enable state
        permanentWakeLockEnabled = storage.readStored();
    }

    public void acquire() {
        // The setting is stored before acquiring, so the lock is taken again after a restart.
        storage.write(true);
        wakeLock.acquire();
    }

    public void release() {
        storage.write(false);
        wakeLock.release();
    }

    @Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    })
    public void onPostStartup()
    {
        loadState();
        if (permanentWakeLockEnabled) {
            // This only acquires. A stored false does nothing here.
            wakeLock.acquire();
        }
    }
}
