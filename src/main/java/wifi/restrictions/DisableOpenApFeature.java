/*
 * Exposes the Samsung Knox Wi-Fi policy on open access points as a boolean device feature stored
 * under DisableOpenAp. A true state means disabled. Enabling calls allowOpenWifiAp with false and
 * logs the restriction, and the current state is true when open access points are not allowed.
 */
package wifi.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class DisableOpenApFeature extends SettingsBooleanFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public DisableOpenApFeature(SettingsStorage settingsStorage, WifiPolicy wifiPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableOpenAp"));
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableOpenAp", !enable));
        wifiPolicy.allowOpenWifiAp(!enable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {

        return !wifiPolicy.isOpenWifiApAllowed();
    }
}
