/*
 * Handler for the DisableWifi key. The inherited apply reads RestrictionFlags.isEnabled(), negates
 * it, and passes it to setAllowed only when isAllowed() differs. Rollback calls setAllowed(true).
 */
package devicepolicy3;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import app.featurecontrol.DeviceFeatureManager;
import app.featurecontrol.DeviceFeatureStateReader;

public class WifiPolicyHandler extends SettingsPolicyHandler {

    @Inject
    public WifiPolicyHandler(final DeviceFeatureManager deviceFeatureManager,
                             final DeviceFeatureStateReader deviceFeatureStateReader) {
        super(deviceFeatureManager, deviceFeatureStateReader, FeaturePolicyHandler.PolicyType.POLICY_HANDLER_WIFI);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("DisableWifi");
    }
}
