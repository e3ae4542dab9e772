/*
 * Writes one value from the injected monitor into a snapshot store, under the same key that
 * getName returns, and is left out of partial snapshots.
 */
package device.snapshot;

import com.google.inject.Inject;

import device.control.TordaRiaMonitor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.util2.KeyValueStore;

/**
 * Snapshot item reporting the device inactivity time.
 */
public final class InactivityTimeItem extends SnapshotItem {

    public static final Companion Companion = new Companion(null);

    private final TordaRiaMonitor inactivityTracker;
    private static final String NAME = "TordaRiaTime";

    @Inject
    public InactivityTimeItem(final TordaRiaMonitor tordaRiaTracker) {
        // Rejects a null monitor at construction, so add can call it without a check.
        Intrinsics.checkNotNullParameter(tordaRiaTracker, "tordaRiaTracker");
        this.inactivityTracker = tordaRiaTracker;
    }

    @Override
    public void add(final KeyValueStore items) {
        // A null store fails here, before anything is read.
        Intrinsics.checkNotNullParameter(items, "items");
        // Written as a long in milliseconds under "TordaRiaTime". The value is read fresh
        // on each call.
        items.putLong(NAME, inactivityTracker.getInactiveMillis());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    /**
     * Holds no state; the public constructor ignores its marker and delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }
}
