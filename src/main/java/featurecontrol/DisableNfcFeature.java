/*
 * Sony NFC restriction as a boolean feature. Both reading and writing go straight to the device
 * policies for the admin component, with no inversion.
 */
package featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

public class DisableNfcFeature extends BooleanFeature {
    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public DisableNfcFeature(final DevicePolicies devicePolicies,
                             @Admin final ComponentName adminComponent,
                             final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableNFC"));
        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean readState() {
        // State is read from the device policy on each call.
        return devicePolicies.isNfcDisabled(adminComponent);
    }

    @Override
    protected void applyState(final boolean isEnabled) {
        // The feature value is the disabled flag itself: true disables NFC, false enables it
        // again.
        devicePolicies.setNfcDisabled(adminComponent, isEnabled);
    }
}
