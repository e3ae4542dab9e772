/*
 * Mirrors the "RequireBTPassword" setting into the password-for-enable flag without inversion.
 * enable goes straight to setRequiredPasswordForEnable, and currentFeatureState returns
 * isRequiredPasswordForEnable unchanged. The policy type here is the android.app.enterprise
 * BluetoothPolicy, not the Knox one the other restrictions inject.
 */
package app.bluetooth.pairing;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class RequireBluetoothPassword extends SettingsBooleanFeature {

    private final BluetoothPolicy policy;

    @Inject
    public RequireBluetoothPassword(SettingsStorage storage, BluetoothPolicy bluetoothPolicy) {
        super(storage, DeviceFeature.createKey("RequireBTPassword"));

        this.policy = bluetoothPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        // The log gets the negation of enable while the policy gets enable as is.
        LogRegistry.register(new LogEntry("RequireBTPassword", !enable));

        policy.setRequiredPasswordForEnable(enable);
    }

    @Override
    public Boolean currentFeatureState() {
        return policy.isRequiredPasswordForEnable();
    }
}
