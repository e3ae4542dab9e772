/*
 * Boolean feature under the DisableMassStorage key that uses Sony enterprise DevicePolicies with
 * the injected admin component. The Sony API already works in terms of "disabled", so the state is
 * read and written without inversion, unlike the sibling features here.
 */
package featurecontrol.restrictions;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class SonyMassStorageFeature extends BooleanFeature {
    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public SonyMassStorageFeature(
            final DevicePolicies devicePolicies,
            @Admin final ComponentName adminComponent,
            final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableMassStorage"));
        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean readState() {
        // Returns the policy's disabled flag as is: true means USB mass storage is blocked.
        return devicePolicies.isUsbMassStorageDisabled(adminComponent);
    }

    @Override
    protected void applyState(final boolean enabled) {
        // The log entry records !enabled, the opposite of the value sent to the device on the next
        // line.
        LogRegistry.register(
                new LogEntry("DisableMassStorage", !enabled)
        );
        // Passes enabled straight through: true disables USB mass storage.
        devicePolicies.setUsbMassStorageDisabled(adminComponent, enabled);
    }
}
