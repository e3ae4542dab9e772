/*
 * Abstract RoamingRestrictionProvider that holds the RestrictionPolicy and implements setAvailable
 * by logging a "DisableMicrophone" entry and passing the flag to setMicrophoneState unchanged;
 * subclasses reach the same policy through getRestrictionPolicy.
 */
package app.featurecontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;

/**
 * Controls the managed microphone restriction via {@link RestrictionPolicy#setMicrophoneState(boolean)}
 */
public abstract class MicrophoneRestrictionFeature extends RoamingRestrictionProvider {

    private final RestrictionPolicy restrictionPolicy3;

    @Inject
    public MicrophoneRestrictionFeature(EnterpriseDeviceManager edm, RestrictionPolicy restrictionPolicy) {
        super(edm);
        this.restrictionPolicy3 = restrictionPolicy;
    }

    @Override
    public void setAvailable(boolean enable) {
        // The entry is recorded before the policy call, so it is logged even if that call throws.
        LogRegistry.register(new LogEntry("DisableMicrophone", enable));
        restrictionPolicy3.setMicrophoneState(enable);
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy3;
    }
}
