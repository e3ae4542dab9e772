/*
 * Controls Bluetooth on Sony devices through DevicePolicies for the injected admin component,
 * driven by the "DisableBluetooth" setting. It extends BooleanFeature and implements readState and
 * applyState. applyState passes 2 when enable is true and 0 otherwise. readState returns true only
 * when the permission reads back as 2, so a write of true reads back as true.
 */
package app.bluetooth.pairing;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables/disable bluetooth (global setting) for Sony.
 */
public class SonyBluetoothToggle extends BooleanFeature {

    private static final Logger logger = LoggerFactory.getLogger(SonyBluetoothToggle.class);

    private final DevicePolicies devicePolicies;
    private final ComponentName adminComponent;

    @Inject
    public SonyBluetoothToggle(DevicePolicies devicePolicies,
                               @Admin ComponentName adminComponent,
                               SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableBluetooth"));

        this.devicePolicies = devicePolicies;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean readState() {
        return devicePolicies.getBluetoothPermission(adminComponent) == 2;
    }

    @Override
    public void applyState(boolean enable) {
        LogRegistry.register(new LogEntry("DisableBluetooth", !enable));

        // The debug lines bracket the policy call, so an exception inside it shows as a begin
        // without an end. The pattern "{{}}" prints the value in braces, e.g. "- begin {true}".
        logger.debug("- begin {{}}", enable);
        devicePolicies.setBluetoothPermission(adminComponent, enable ? 2 : 0);
        logger.debug("- end");
    }
}
