/*
 * Ties a boolean feature setting to the Knox SD card write restriction, with active meaning
 * writing is blocked, so the value is inverted on the way into and out of the policy.
 * setFeatureState registers a log entry with the allowance before applying it, and
 * currentFeatureState reads it back in the active-means-blocked sense.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableSdCardWritingFeature extends SettingsBooleanFeature {
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Constructor of {@link DisableSdCardWritingFeature}.
     *
     * @param settingsStorage settings storage instance.
     * @param restrictionPolicy Knox restriction policy.
     */
    @Inject
    public DisableSdCardWritingFeature(final SettingsStorage settingsStorage,
                                       final RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableSdCardWriting"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean active) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableSdCardWriting", !active));
        // Example: active true calls allowSDCardWrite(false); the return value is ignored, so a
        // refused change is neither logged nor thrown.
        restrictionPolicy.allowSDCardWrite(!active);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // True when writing to the SD card is reported as not allowed.
        return !restrictionPolicy.isSDCardWriteAllowed();
    }
}
