/*
 * Restriction on all tethering under DisableAllTethering, enforced and read through DevicePolicies
 * for the admin component. The boolean passes through unchanged: true means tethering is disabled,
 * both when applying and when reading.
 */
package app.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

public class SonyTetheringFeature extends BooleanFeature {

    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public SonyTetheringFeature(final DevicePolicies devicePolicies,
                                @Admin final ComponentName component,
                                final SettingsStorage store) {
        super(store, DeviceFeature.createKey("DisableAllTethering"));
        this.devicePolicies = devicePolicies;
        this.adminComponent = component;
    }

    @Override
    public boolean readState() {
        // The state comes from the device policy on each call, not from stored settings.
        return devicePolicies.isTetheringDisabled(adminComponent);
    }

    @Override
    public void applyState(final boolean isEnabled) {
        // Here the log entry carries the value uninverted, while the Wi-Fi and Bluetooth features
        // log its inverse.
        LogRegistry.register(new LogEntry("DisableAllTethering", isEnabled));
        devicePolicies.setTetheringDisabled(adminComponent, isEnabled);
    }
}
