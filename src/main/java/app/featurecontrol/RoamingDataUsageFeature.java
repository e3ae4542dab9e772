/*
 * Parent-profile restriction feature that decides on DISALLOW_DATA_ROAMING from the stored
 * DisableRoamingDataUsage status code.
 */
package app.featurecontrol;

import javax.inject.Inject;

import devicepolicy2.ParentProfileRestrictionFeature;
import devicepolicy2.RestrictionType;
import net.quaritor.mobicontrol.core.ParentProfile;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoamingDataUsageFeature extends ParentProfileRestrictionFeature {

    private static final Logger LOG = LoggerFactory.getLogger(RoamingDataUsageFeature.class);

    @Inject
    protected RoamingDataUsageFeature(SettingsStorage settingsStorage, @ParentProfile RestrictionController restrictionController) {
        super("DisableRoamingDataUsage", RestrictionType.DISALLOW_DATA_ROAMING, settingsStorage, restrictionController);
    }

    @Override
    protected boolean shouldFeatureBeEnabled() {
        // A missing setting falls back to the NOT_IMPOSED code.
        int status = getSettingsStorage().getValue(DeviceFeature.createKey("DisableRoamingDataUsage")).asInteger().or(RestrictionStatus.NOT_IMPOSED.getCode());
        // ENABLED cannot be enforced here, so it is only logged; it is not DISABLED, so the method
        // still returns false.
        if (RestrictionStatus.ENABLED.getCode() == status) {
            LOG.warn("Cannot force enable always-on roaming on OOMP. Falling back to unrestricted.");
        }
        // Only DISABLED returns true; NOT_IMPOSED and ENABLED both return false.
        return RestrictionStatus.DISABLED.getCode() == status;
    }
}
