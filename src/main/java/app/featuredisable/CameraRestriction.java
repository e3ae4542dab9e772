/*
 * Exposes the device camera as an on/off restriction backed by an injected RestrictionPolicy.
 * enable() and disable() both go through one helper that writes a log entry before changing the
 * policy, and isEnabled() reads the live camera state from the policy rather than a stored flag.
 */
package app.featuredisable;

import app.featurecontrol.RestrictionController3;
import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class CameraRestriction implements RestrictionController3 {
    RestrictionPolicy policy;

    @Inject
    public CameraRestriction(RestrictionPolicy policy) {

        this.policy  = policy;
    }

    @Override
    public boolean isEnabled() {
        // The restriction is active while the camera is disabled.
        return !this.policy.isCameraEnabled(false);
    }


    @Override
    public void enable() {
        applyCameraState(false);
    }


    @Override
    public void disable() {
        applyCameraState(true);
    }


    /**
     * enable() passes false and disable() passes true; that value goes unchanged to the
     * DisableCamera log entry and to setCameraState.
     */
    private void applyCameraState(boolean disabled) {
        LogRegistry.register(new LogEntry("DisableCamera", disabled));
        policy.setCameraState(disabled);
    }

}
