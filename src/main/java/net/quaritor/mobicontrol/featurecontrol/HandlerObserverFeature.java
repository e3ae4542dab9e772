/*
 * Runs a RestrictionStatus feature in which ENABLED and DISABLED keep a helper registered for an
 * observed URI, and any other status unregisters it. Each state change first hands the helper this
 * feature, then tells the subclass through onObserverStateChanged which boolean the status maps
 * to. If the requested status still disagrees with isEnabled() right after registering, a retry is
 * posted on the Handler, and three seconds later it asks the helper to reapply the feature. Each
 * register and unregister is recorded in LogRegistry under the feature name.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.os.Handler;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionStatus;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public abstract class HandlerObserverFeature extends EnumFeature {
    /**
     * Delay in milliseconds before the retry that follows a mismatch between the requested and the
     * reported state.
     */
    private static final long RETRY_DELAY_MILLIS = 3000L;

    private final Handler handler;
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            getHelper(HandlerObserverFeature.this).reapplyFeature();
        }
    };

    private final String featureName;
    private final String observedUri;
    private final BroadcastReceiverDeviceFeatureHelper helper;

    protected HandlerObserverFeature(
            final Handler handler,
            final SettingsStorage settingsStorage, final String name,
            final RestrictionStatus defaultValue, final RestrictionStatus adminModeValue,
            final String observedUri, final BroadcastReceiverDeviceFeatureHelper helper) {
        super(settingsStorage, DeviceFeature.createKey(name), defaultValue, adminModeValue);
        this.handler = handler;
        this.featureName = name;
        this.observedUri = observedUri;
        this.helper = helper;
        this.helper.setFeatureName(name);
    }

    protected HandlerObserverFeature(final Handler handler,
                                     final SettingsStorage settingsStorage, final String name,
                                     final RestrictionStatus defaultValue,
                                     final String observedUri, final BroadcastReceiverDeviceFeatureHelper helper) {
        super(settingsStorage, DeviceFeature.createKey(name), defaultValue);
        this.handler = handler;
        this.featureName = name;
        this.observedUri = observedUri;
        this.helper = helper;
        this.helper.setFeatureName(name);
    }

    @Override
    protected void changeFeatureState(final RestrictionStatus desiredState) throws FeatureControlException {
        helper.setDeviceFeature(this);
        updateObserverState(desiredState);

        if (desiredState == RestrictionStatus.ENABLED || desiredState == RestrictionStatus.DISABLED) {
            LogRegistry.register(new LogEntry(featureName + "REGISTER_CONTENTS_OBSERVER", null));
            helper.register(observedUri);
            // This parses as (desiredState == ENABLED) != isEnabled(). For example, DISABLED with
            // isEnabled() true gives false != true, so the retry is posted.
            if (desiredState == RestrictionStatus.ENABLED  != isEnabled()) {
                // actual state differs from the requested one, check it again after a delay
                handler.postDelayed(refreshRunnable, RETRY_DELAY_MILLIS);
            }
        } else {
            LogRegistry.register(new LogEntry(featureName + "UNREGISTER_CONTENTS_OBSERVER", null));
            helper.unregister();
        }
    }

    protected void updateObserverState(final RestrictionStatus desiredState) throws FeatureControlException {
        if (desiredState == RestrictionStatus.ENABLED || desiredState == RestrictionStatus.DISABLED) {
            // Maps ENABLED to true and DISABLED to false, so other statuses never reach the
            // subclass.
            onObserverStateChanged(desiredState == RestrictionStatus.ENABLED);
        }
    }

    protected abstract void onObserverStateChanged(boolean state) throws FeatureControlException;

    /**
     * Static accessor that the retry Runnable uses to reach the helper of the enclosing instance.
     */
    static BroadcastReceiverDeviceFeatureHelper getHelper(final HandlerObserverFeature instance) {
        return instance.helper;
    }

}
