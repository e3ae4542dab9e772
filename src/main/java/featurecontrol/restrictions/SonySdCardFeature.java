/*
 * Boolean feature under the DisableSDCard key that controls external storage mounting through Sony
 * DevicePolicies with the injected admin component. Because that API takes "disabled" values, the
 * state passes through without inversion.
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

public class SonySdCardFeature extends BooleanFeature {
    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public SonySdCardFeature(
            final DevicePolicies devicePolicies,
            @Admin final ComponentName adminComponent,
            final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableSDCard"));
        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean readState() {
        // Returns the disabled flag directly: true means external storage can't be mounted.
        return devicePolicies.isMountingExternalStorageDisabled(adminComponent);
    }

    @Override
    public void applyState(final boolean enabled) {
        // The log entry records !enabled, while the device call below receives enabled itself.
        LogRegistry.register(
                new LogEntry("DisableSDCard", !enabled)
        );
        // Passes enabled straight through: true blocks mounting of external storage.
        devicePolicies.setMountingExternalStorageDisabled(adminComponent, enabled);
    }
}
