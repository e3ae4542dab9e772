/*
 * Picks one configuration from a DeviceState and adds the device and supported types to its active
 * set. Listener callbacks do nothing here.
 */
package app.policy;

import com.google.common.base.Optional;

public class MdmConfigurationLoader implements RcStateListener {
    private final DeviceState resolver;

    @Override
    public void onConfigurationSet(ApiConfiguration apiConfiguration) {
    }

    @Override
    public void onMdmDisabled(DeviceModel2 mdm) {
    }

    @Override
    public void onMdmEnabled(DeviceModel2 mdm) {
    }

    @Override
    public void onRcApiChanged(RcApi rcApi) {
    }

    @Override
    public void onReset() {
    }

    public MdmConfigurationLoader(DeviceState deviceState) {
        this.resolver = deviceState;
    }

    public ApiConfiguration loadConfiguration() {
        // Both states are queried up front, so any side effect of the pending check, such as
        // setting the companion flag, runs even when a compatibility state is found.
        Optional<ApiConfiguration> compatibilityState = this.resolver.getCompatibilityState();
        Optional<ApiConfiguration> pendingState = this.resolver.getPendingState();
        ApiConfiguration apiConfiguration;
        if (compatibilityState.isPresent()) {
            apiConfiguration = compatibilityState.get();
        } else if (pendingState.isPresent()) {
            apiConfiguration = pendingState.get();
        } else {
            // The override is queried only when neither state is present; the policy state is the
            // final fallback and is always present.
            Optional<ApiConfiguration> overrideState = this.resolver.getOverrideState();
            apiConfiguration = overrideState.isPresent() ? overrideState.get() : this.resolver.getPolicyState();
        }
        // Adds into the chosen configuration's active set, so that set must accept additions.
        apiConfiguration.addMdms(this.resolver.getDeviceTypes());
        apiConfiguration.addMdms(this.resolver.getSupportedTypes());
        return apiConfiguration;
    }
}
