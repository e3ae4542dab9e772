/*
 * Handler for the DisableMicrophone key that overrides readPolicyState to read a stored boolean
 * instead of RestrictionFlags. Because of that, the DeviceFeatureStateReader passed to the
 * superclass is not read for this type.
 */
package devicepolicy3;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import app.util2.Preconditions2;

import java.util.Set;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.featurecontrol.DeviceFeatureManager;
import app.featurecontrol.DeviceFeatureStateReader;

public class MicrophonePolicyHandler extends SettingsPolicyHandler {

    private final SettingsStorage settingsStorage;

    @Inject
    public MicrophonePolicyHandler(final DeviceFeatureManager deviceFeatureManager,
                                   final DeviceFeatureStateReader deviceFeatureStateReader, final SettingsStorage settingsStorage) {
        super(deviceFeatureManager, deviceFeatureStateReader, FeaturePolicyHandler.PolicyType.POLICY_HANDLER_MICROPHONE);
        Preconditions2.checkNotNullWithMessage(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of("DisableMicrophone");
    }

    /**
     * Reads DeviceFeature/DisableMicrophone and falls back to false when getBoolean() yields an
     * absent Optional. apply negates the result, so false here leads to setPolicyState(true,
     * MICROPHONE).
     */
    @Override
    protected boolean readPolicyState(FeaturePolicyHandler.PolicyType policyType) {
        return settingsStorage.getValue(
                SettingsKey.of("DeviceFeature", "DisableMicrophone"))
                .getBoolean()
                .or(Boolean.FALSE);
    }
}
