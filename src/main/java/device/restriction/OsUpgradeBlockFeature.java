/*
 * Blocks or allows OTA OS upgrades through the Knox restriction policy under the key
 * BlockOsUpgrade. The disable flag is inverted into allowOTAUpgrade and inverted back on read. A
 * false return is only logged. FirmwareRecoveryFeature extends this class and calls both methods
 * first.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls Devices OS upgrade restrictions.
 */
public class OsUpgradeBlockFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(OsUpgradeBlockFeature.class);
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public OsUpgradeBlockFeature(final RestrictionPolicy restrictionPolicy, final SettingsStorage profileSettings) {
        super(profileSettings, DeviceFeature.createKey("BlockOsUpgrade"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) {
        boolean newState = !disable;
        // No log entry is registered here. Because a failure is logged and not thrown, a subclass
        // calling super continues afterwards, as FirmwareRecoveryFeature does.
        if (restrictionPolicy.allowOTAUpgrade(newState)) {
            logger.debug("Applied new OTA policy");
        } else {
            logger.warn("Failed to apply new OTA policy");
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return !restrictionPolicy.isOTAUpgradeAllowed();
    }
}
