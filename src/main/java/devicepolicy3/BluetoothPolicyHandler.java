/*
 * Deprecated settings handler for the DisableBluetooth key. The inherited apply reads
 * RestrictionFlags.isLocked() and negates it. It then passes the result to setRestricted, through
 * the BLUETOOTH policy type given to the superclass.
 */
package devicepolicy3;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import app.featurecontrol.DeviceFeatureManager;
import app.featurecontrol.DeviceFeatureStateReader;

@Deprecated
public class BluetoothPolicyHandler extends SettingsPolicyHandler {

    @Inject
    public BluetoothPolicyHandler(final DeviceFeatureManager deviceFeatureManager, final DeviceFeatureStateReader deviceFeatureStateReader) {
        super(deviceFeatureManager, deviceFeatureStateReader, FeaturePolicyHandler.PolicyType.POLICY_HANDLER_BLUETOOTH);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("DisableBluetooth");
    }
}
