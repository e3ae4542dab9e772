/*
 * Exposes screen capture as a RestrictionFeature over an injected RestrictionPolicy, with no
 * stored setting. enable and disable route through one helper that logs before it changes the
 * policy.
 */
package app.featuredisable;

import app.featurecontrol.RestrictionFeature;
import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class ScreenCaptureRestriction implements RestrictionFeature {
    private final RestrictionPolicy policy;

    @Inject
    public ScreenCaptureRestriction(RestrictionPolicy policy) {
        this.policy = policy;
    }


    @Override
    public boolean isEnabled() {
        // The policy's answer is returned without negation, so isEnabled is true while screen
        // capture is allowed.
        return policy.isScreenCaptureEnabled(false);
    }


    @Override
    public void enable() {
        applyScreenCaptureState(true);
    }


    @Override
    public void disable() {
        applyScreenCaptureState(false);
    }

    /**
     * enable() passes true and disable() passes false. The flag goes unchanged to setScreenCapture
     * and to the DisableScreenCapture log entry.
     */
    private void applyScreenCaptureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableScreenCapture", enabled));
        policy.setScreenCapture(enabled);
    }


}
