/*
 * Package lockdown whose stop first clears recent task history and then applies the parent's stop,
 * while surviving an early MX failure. If stop fails before any MXMF ready event has been seen, it
 * marks a retry, starts the settings activity and the kiosk activity as a fallback, and returns
 * normally. When the ready event arrives, it sets mxmfReady. Then, if a retry is pending or
 * clearing is skipped, it clears history and runs the parent stop again. Both paths synchronize on
 * this object.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.lockdown.ProfileSwitchException;
import app.recents.RecentHistoryCleaner;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Package lockdown manager that retries applying lockdown once MXMF is ready.
 */
@Subscriber
public final class LockdownController2 extends PackageLockdownManager {
    public static final Companion Companion = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(LockdownController2.class);
    private final Context context;
    private final KioskActivityLauncher kioskUiHelper;
    private final RecentHistoryCleaner recentHistoryCleaner;
    private final LockdownSettingsStore lockdownStorage;
    /**
     * Set when stop failed before MXMF was ready; cleared once the ready handler has reapplied
     * lockdown.
     */
    private boolean retryPending;
    /**
     * Becomes true on the first ready event; from then on stop rethrows failures instead of
     * deferring them.
     */
    private boolean mxmfReady;

    @Inject
    public LockdownController2(final Context context,
                               final PackageManager packageManager,
                               final KioskActivityLauncher kioskUiHelper,
                               final RecentHistoryCleaner recentHistoryCleaner,
                               final LockdownSettingsStore lockdownStorage) {
        super(context, packageManager, kioskUiHelper);
        this.context = context;
        this.kioskUiHelper = kioskUiHelper;
        this.recentHistoryCleaner = recentHistoryCleaner;
        this.lockdownStorage = lockdownStorage;
    }

    private void clearRecentHistory() throws ProfileSwitchException {
        // When skipping is set, this method does nothing that can throw.
        if (!lockdownStorage.isSkipClearRecentApps()) {
            recentHistoryCleaner.clearRecentHistory();
        } else {
            LOG.debug("skip clear recent apps history");
        }
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")
    )
    private synchronized void onMxmfReady() throws ProfileSwitchException {
        mxmfReady = true;
        // Skipping the clear also reapplies lockdown here without a pending retry; for example,
        // retryPending false with skip true still runs the parent stop.
        if (retryPending || lockdownStorage.isSkipClearRecentApps()) {
            LOG.debug("Received MXMF ready event, applying lockdown");
            try {
                // A clearing failure is logged and ignored so the parent stop still runs.
                clearRecentHistory();
            } catch (ProfileSwitchException e) {
                LOG.warn("Clearing tasks failed after MXMF initialization. Continuing with lockdown anyway");
            }
            // Calls the parent's stop directly rather than this class's override, so a failure
            // here leaves the handler with retryPending still set.
            super.stop();
            retryPending = false;
        }
    }

    private void applyFallbackLockdown() {
        launchSettingsActivity();
        kioskUiHelper.startKioskActivity(context, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Override
    public synchronized void stop() throws ProfileSwitchException {
        try {
            clearRecentHistory();
            super.stop();
        } catch (ProfileSwitchException e) {
            // Once MXMF is known to be ready, a failure goes to the caller; with mxmfReady false
            // it is swallowed and retried on the ready event.
            if (mxmfReady) {
                throw e;
            } else {
                LOG.warn("MX failed, likely not initialized yet. We will ignore this and retry when initialized", e);
                retryPending = true;
                // The fallback opens the settings activity and then the kiosk activity without
                // animation, until the ready handler applies the full lockdown.
                applyFallbackLockdown();
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    /**
     * These accessors are not synchronized, unlike stop and the ready handler.
     */
    public final boolean isRetryPending() {
        return this.retryPending;
    }

    public final boolean isMxmfReady() {
        return this.mxmfReady;
    }

    public final void setRetryPending(boolean retryPending) {
        this.retryPending = retryPending;
    }

    public final void setMxmfReady(boolean mxmfReady) {
        this.mxmfReady = mxmfReady;
    }
}
