/*
 * Narrows ResourceLock to the wake lock alone: its process and release never touch the wifi lock.
 */
package app.migration;

import android.content.Context;

import com.google.inject.Inject;

public class WakeLockKeeper extends ResourceLock {
    @Inject
    public WakeLockKeeper(Context context) {
        super(context);
    }

    @Override
    public void process() {
        acquireWakeLock();
    }

    @Override
    public void release() {
        releaseWakeLock();
    }
}
