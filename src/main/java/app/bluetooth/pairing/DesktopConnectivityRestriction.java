/*
 * Applies the "DisableBTDesktopConnectivity" setting to the Knox desktop-connectivity state. The
 * feature value and the policy flag are opposites: setFeatureState(true) writes false, and
 * currentFeatureState returns true when the policy reports connectivity off. A write followed by a
 * read therefore gives back the same value. The logged value is the allow flag, not the feature
 * value.
 */
package app.bluetooth.pairing;

import com.google.inject.Inject;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Implements restriction BT connectivity with desktop systems.
 */
public class DesktopConnectivityRestriction extends SettingsBooleanFeature {

    private final BluetoothPolicy policy;

    @Inject
    public DesktopConnectivityRestriction(SettingsStorage settingsStorage, BluetoothPolicy policy) {
        super(settingsStorage, DeviceFeature.createKey("DisableBTDesktopConnectivity"));

        this.policy = policy;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        boolean allow = !enable;
        LogRegistry.register(new LogEntry("DisableBTDesktopConnectivity", allow));

        policy.setDesktopConnectivityState(allow);
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.isDesktopConnectivityEnabled();
    }
}
