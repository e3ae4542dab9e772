/*
 * Handler for the DisableRoamingWapPushProcessing key. The inherited apply reads
 * RestrictionFlags.isVisible() and negates it. It passes the result to setBlocked only when
 * isBlocked() differs.
 */
package devicepolicy3;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import app.featurecontrol.DeviceFeatureManager;
import app.featurecontrol.DeviceFeatureStateReader;

public class RoamingPushPolicyHandler extends SettingsPolicyHandler {

    @Inject
    public RoamingPushPolicyHandler(final DeviceFeatureManager deviceFeatureManager,
                                    final DeviceFeatureStateReader deviceFeatureStateReader) {
        super(deviceFeatureManager, deviceFeatureStateReader, FeaturePolicyHandler.PolicyType.POLICY_HANDLER_ROAMING_MOBILE_PUSH);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("DisableRoamingWapPushProcessing");
    }
}
