/*
 * Exposes whether users may change Wi-Fi hotspot settings as a boolean device feature keyed
 * DisableWifiHotspotChanges. Enabling it passes false to the Knox Wi-Fi policy's user modification
 * switch and logs that. The current state is the negation of whether modification is allowed.
 */
package wifi.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class DisableWifiHotspotChangesFeature extends SettingsBooleanFeature {

    private final WifiPolicy WifiPolicy;

    @Inject
    DisableWifiHotspotChangesFeature(SettingsStorage settingsStorage,
                                     com.samsung.android.knox.net.wifi.WifiPolicy wifiPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiHotspotChanges"));

        this.WifiPolicy = wifiPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        LogRegistry.register(new LogEntry("DisableWifiHotspotChanges", !enable));
        // Resolves to the field, because Java prefers a variable over a type of the same name
        // here, so this is an instance call.
        WifiPolicy.allowWifiApSettingUserModification(!enable);
    }

    @Override
    public Boolean currentFeatureState() {

        return !WifiPolicy.isWifiApSettingUserModificationAllowed();
    }
}
