/*
 * Ties a boolean feature setting to the Knox block-SMS-with-storage policy; unlike the other
 * restriction features, the active flag is passed to and read from the policy without inversion.
 * setFeatureState registers a log entry with the inverse of active, then applies the change, and a
 * refused change raises FeatureControlException so the caller sees the failure.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableSmsWithLaterDeliveryFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(DisableSmsWithLaterDeliveryFeature.class);

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    /**
     * Constructor of {@link DisableSmsWithLaterDeliveryFeature}.
     *
     * @param restrictionPolicy Knox phone restriction policy.
     * @param settingsStorage settings storage instance.
     */
    @Inject
    public DisableSmsWithLaterDeliveryFeature(final PhoneRestrictionPolicy restrictionPolicy,
                                              final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableSmsWithLaterDelivery"));
        this.phoneRestrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(final boolean active) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableSmsWithLaterDelivery", !active));
        // Example: active true calls blockSmsWithStorage(true); a false return falls through to
        // the warning and the exception below.
        if (phoneRestrictionPolicy.blockSmsWithStorage(active)) {
            logger.debug("Applied");
        } else {
            logger.warn("Failed");
            throw new FeatureControlException("DisableSmsWithLaterDelivery Failed");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // Returned as is, since this policy flag already means blocked.
        return phoneRestrictionPolicy.isBlockSmsWithStorageEnabled();
    }
}
