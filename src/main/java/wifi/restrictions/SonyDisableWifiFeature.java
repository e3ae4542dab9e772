/*
 * Ties the DisableWifi device feature to the Sony DevicePolicies Wi-Fi switch for the admin
 * component. It supplies readState and applyState to BooleanFeature, which holds the stored
 * setting key.
 */
package wifi.restrictions;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class SonyDisableWifiFeature extends BooleanFeature {

    private final ComponentName adminComponent;
    private final DevicePolicies devicePolicies;

    @Inject
    public SonyDisableWifiFeature(DevicePolicies devicePolicies, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifi"));
        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean readState() {
        return devicePolicies.isWifiDisabled(adminComponent) ;
    }

    @Override
    public void applyState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableWifi", !enabled));
        // Passes the state straight through, so true disables Wi-Fi and readState then reports
        // true; the log entry records the negated value.
        devicePolicies.setWifiDisabled(adminComponent, enabled);
    }
}
