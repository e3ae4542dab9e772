/*
 * Applies system update policies directly through DevicePolicyManager on behalf of the admin
 * component. Callers pass an Optional policy, and an empty one is sent as null to clear any
 * policy. Reads turn a null result back into an empty Optional. applyPolicy builds a policy from a
 * type and an install window before handing it to setPolicy.
 */
package app.systemupdate;

import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Optional;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.FeatureException;

class DevicePolicySystemUpdateStore implements SystemUpdatePolicyStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicySystemUpdateStore.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    DevicePolicySystemUpdateStore(@Admin ComponentName adminComponent,
                                  DevicePolicyManager devicePolicyManager) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public void setPolicy(Optional<SystemUpdatePolicy> policy) throws FeatureException {
        // Passing null removes the current policy rather than leaving it unchanged.
        devicePolicyManager.setSystemUpdatePolicy(adminComponent, policy.orElse(null));

        String policyDescription = policy.isPresent() ? policy.get().toString() : "Empty";
        LOGGER.debug("Policy updated to {}", policyDescription);
    }

    @Override
    public Optional<SystemUpdatePolicy> getPolicy() {
        return Optional.ofNullable(devicePolicyManager.getSystemUpdatePolicy());
    }

    @Override
    public void applyPolicy(SystemUpdateType type, int start, int end) throws SystemUpdatePolicyException {
        Optional<SystemUpdatePolicy> policy = SystemUpdatePolicies.createPolicy(type, start, end);

        try {
            // setPolicy is virtual, so a subclass override such as the validating one runs here
            // too; its FeatureException is rewrapped to fit this method's signature.
            setPolicy(policy);
        } catch (FeatureException e) {
            throw new SystemUpdatePolicyException(e);
        }
    }

}
