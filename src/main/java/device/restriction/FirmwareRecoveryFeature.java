/*
 * Extends the OS upgrade block so that one disable flag governs both OTA upgrades and firmware
 * recovery. A write runs the parent's OTA change and then the firmware recovery call. The read
 * reports disabled only when both are blocked.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsStorage;

/**
 * Controls Devices Firmware Recovery and OS upgrade restrictions.
 */
public class FirmwareRecoveryFeature extends OsUpgradeBlockFeature {
    private static final Logger logger = LoggerFactory.getLogger(FirmwareRecoveryFeature.class);

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public FirmwareRecoveryFeature(final RestrictionPolicy restrictionPolicy, final SettingsStorage profileSettings) {
        super(restrictionPolicy, profileSettings);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) {
        super.setFeatureState(disable);
        boolean newState = !disable;

        // This runs after super.setFeatureState even if the OTA change failed, because the parent
        // only logs that failure.
        if (restrictionPolicy.allowFirmwareRecovery(newState)) {
            logger.debug("allow Firmware Recovery [{}]", newState);
        } else {
            logger.warn("Failed to apply new Firmware Recovery policy");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        // && short-circuits, so when OTA upgrades are allowed, the firmware recovery policy is not
        // queried at all and the result is false.
        return super.currentFeatureState() &&
                !restrictionPolicy.isFirmwareRecoveryAllowed(false);
    }
}
