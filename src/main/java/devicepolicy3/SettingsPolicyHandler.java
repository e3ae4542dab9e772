/*
 * Ties one fixed PolicyType to a source of current settings. apply reads the setting, negates it
 * and hands it to setPolicyState, while rollback calls disablePolicy. isRollbackNeeded is true
 * when the feature manager's getter for the type returns false.
 */
package devicepolicy3;

import app.util2.Preconditions2;

import app.featurecontrol.DeviceFeatureManager;
import app.featurecontrol.DeviceFeatureStateReader;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionFlags;

public abstract class SettingsPolicyHandler extends FeaturePolicyHandler {

    private final DeviceFeatureStateReader settingsStorage;
    private final FeaturePolicyHandler.PolicyType policyType;

    protected SettingsPolicyHandler(final DeviceFeatureManager deviceFeatureManager,
                                    final DeviceFeatureStateReader settingsStorage, final FeaturePolicyHandler.PolicyType policyType) {
        super(deviceFeatureManager);
        Preconditions2.checkNotNullWithMessage(settingsStorage, "settingsStorage parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.policyType = policyType;
    }

    private FeaturePolicyHandler.PolicyType getPolicyType() {
        return policyType;
    }

    @Override
    public void apply() throws FeatureControlException {
        // Worked case for WIFI: isEnabled() true gives setPolicyState(false), which calls
        // setAllowed(false) only if isAllowed() is currently true.
        boolean state = readPolicyState(getPolicyType());
        setPolicyState(!state, getPolicyType());
    }

    @Override
    public boolean isRollbackNeeded() {
        // For CAMERA this is always true, since isPolicyEnabled returns false for that type.
        return !isPolicyEnabled(getPolicyType());
    }

    protected boolean readPolicyState(
            final FeaturePolicyHandler.PolicyType policyType) {
        final RestrictionFlags restrictionFlags = this.settingsStorage.readState();
        // MICROPHONE and UNKNOWN have no case here and return false; MicrophonePolicyHandler
        // supplies its own reading instead.
        switch (policyType) {
            case POLICY_HANDLER_CAMERA:
                return restrictionFlags.isHidden();
            case POLICY_HANDLER_BLUETOOTH:
                return restrictionFlags.isLocked();
            case POLICY_HANDLER_WIFI:
                return restrictionFlags.isEnabled();
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                return restrictionFlags.isVisible();
        }
        return false;
    }

    @Override
    protected void rollbackInternal() throws FeatureControlException {
        disablePolicy(getPolicyType());
    }
}
