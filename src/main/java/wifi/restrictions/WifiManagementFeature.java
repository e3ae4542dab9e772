/*
 * Combines the Wi-Fi changes restriction and the Wi-Fi configuration restriction into one
 * three-level DisableWifiManagement feature, stored through SettingStateFeature with its default
 * state. Writing a level applies or removes both restrictions in a fixed pattern. Reading maps the
 * pair of isRestrictionActive answers back onto a RestrictionLevel.
 */
package wifi.restrictions;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingStateFeature;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionLevel;
import app.settings.SettingsStorage;

public class WifiManagementFeature extends SettingStateFeature {

    private final WifiChangesRestriction changesRestriction;
    private final WifiConfigRestriction configRestriction;

    @Inject
    public WifiManagementFeature(SettingsStorage settingsStorage,
                                 WifiChangesRestriction changesRestriction,
                                 WifiConfigRestriction configRestriction) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiManagement"), SettingStateFeature.DEFAULT_STATE);
        this.changesRestriction = changesRestriction;
        this.configRestriction = configRestriction;
    }

    @Override
    protected void changeFeatureState(RestrictionLevel state) throws FeatureControlException {
        // ALLOWED clears both, RESTRICTED applies only the changes restriction, and NONE applies
        // both; in each case the changes restriction is handled before the config one.
        switch (state) {
            case ALLOWED -> {
                changesRestriction.removeRestriction();
                configRestriction.removeRestriction();
            }
            case RESTRICTED -> {
                changesRestriction.applyRestriction();
                configRestriction.removeRestriction();
            }
            case NONE -> {
                changesRestriction.applyRestriction();
                configRestriction.applyRestriction();
            }
            // Any other level, UNKNOWN included, is rejected.
            default -> throw new FeatureControlException("Unrecognized Wi-Fi management feature state");
        }
    }

    @Override
    public RestrictionLevel currentFeatureState() throws FeatureControlException {
        // Both active gives ALLOWED, only changes active gives UNKNOWN, only config active gives
        // RESTRICTED, and neither gives NONE. UNKNOWN can therefore be read but not written.
        if (changesRestriction.isRestrictionActive()) {
            if (configRestriction.isRestrictionActive()) {
                return RestrictionLevel.ALLOWED;
            }
            return RestrictionLevel.UNKNOWN;
        } else {
            if (configRestriction.isRestrictionActive()) {
                return RestrictionLevel.RESTRICTED;
            }
            return RestrictionLevel.NONE;
        }
    }
}
