/*
 * Exposes the DisableWifiProfiles device feature over the injected WifiConfigRestriction, whose
 * implementation depends on the active Guice module. True applies the restriction and false
 * removes it.
 */
package wifi.restrictions;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class WifiProfilesFeature extends SettingsBooleanFeature {

    private final WifiConfigRestriction configRestriction;

    @Inject
    public WifiProfilesFeature(final SettingsStorage settingsStorage, final WifiConfigRestriction configRestriction) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiProfiles"));
        this.configRestriction = configRestriction;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableWifiProfiles", !enabled));

        // The log entry is written before either branch runs, so it exists even if the restriction
        // call throws.
        if (enabled) {
            configRestriction.applyRestriction();
        } else {
            configRestriction.removeRestriction();
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Negation of isRestrictionActive; what this means on a given device depends on the bound
        // implementation.
        return !configRestriction.isRestrictionActive();
    }
}
