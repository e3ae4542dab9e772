/*
 * Ties a boolean feature setting to the Knox outgoing-MMS restriction, where active means MMS is
 * blocked, so values passed to or read from the policy are inverted. setFeatureState registers a
 * log entry with the resulting allowance before applying it, and currentFeatureState reports the
 * policy state in the same active-means-blocked sense.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableOutgoingMmsFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(DisableOutgoingMmsFeature.class);

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    /**
     * Constructor of {@link DisableOutgoingMmsFeature}.
     *
     * @param restrictionPolicy Knox phone restriction policy.
     * @param settingsStorage settings storage instance.
     */
    @Inject
    public DisableOutgoingMmsFeature(final PhoneRestrictionPolicy restrictionPolicy,
                                     final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableOutgoingMms"));
        this.phoneRestrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean active) {
        LogRegistry.register(new LogEntry("DisableOutgoingMms", !active));
        // Example: active true calls allowOutgoingMms(false); a false return is only logged as a
        // warning and is never thrown to the caller.
        if (phoneRestrictionPolicy.allowOutgoingMms(!active)) {
            logger.debug("Applied");
        } else {
            logger.warn("Failed");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // True when the policy reports outgoing MMS as not allowed.
        return !phoneRestrictionPolicy.isOutgoingMmsAllowed();
    }
}
