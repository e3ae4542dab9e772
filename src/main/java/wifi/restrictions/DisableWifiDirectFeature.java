/*
 * Exposes the Knox restriction on Wi-Fi Direct as a boolean device feature keyed
 * DisableWifiDirect. A true state means Wi-Fi Direct is blocked. Setting it calls allowWifiDirect
 * with the inverse and logs the change. Reading it negates isWifiDirectAllowed, so both directions
 * use the same sense.
 */
package wifi.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class DisableWifiDirectFeature extends SettingsBooleanFeature {


    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableWifiDirectFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiDirect"));
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableWifiDirect", !enable));
        restrictionPolicy.allowWifiDirect(!enable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {

        return !restrictionPolicy.isWifiDirectAllowed();
    }
}
