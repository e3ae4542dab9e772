/*
 * Applies the "DisableWifiTethering" setting through Knox RestrictionPolicy. A true state means
 * Wi-Fi tethering is blocked, so the policy receives the inverse, and currentFeatureState negates
 * isWifiTetheringEnabled.
 */
package app.restrictions2;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class WifiTetheringFeature extends SettingsBooleanFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public WifiTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage) {
        super(settingsStorage,
              DeviceFeature.createKey("DisableWifiTethering"));
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * The Wi-Fi switch is written only while isTetheringEnabled reports true; if it reports false,
     * the method stops after logging and the device flag is left as it was.
     */
    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableWifiTethering", enabled));
        if (restrictionPolicy.isTetheringEnabled()) {
            restrictionPolicy.setWifiTethering(!enabled);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return !restrictionPolicy.isWifiTetheringEnabled();
    }
}
