/*
 * Passes the USB-debugging disable flag to DevicePolicies for the admin component without
 * inverting it: applyState(true) disables debugging, and readState reports true while it is
 * disabled. It extends BooleanFeature, so it supplies readState and applyState instead of the
 * setFeatureState and currentFeatureState pair the LG features use.
 */
package galberia.feature;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

public class DisableUsbDebuggingFeature extends BooleanFeature {

    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public DisableUsbDebuggingFeature(DevicePolicies devicePolicies, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableUSBDebugging"));
        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean readState() {
        return devicePolicies.isUsbDebuggingDisabled(adminComponent);
    }

    @Override
    protected void applyState(boolean enabled) {
        devicePolicies.setUsbDebuggingDisabled(adminComponent, enabled);
    }

}
