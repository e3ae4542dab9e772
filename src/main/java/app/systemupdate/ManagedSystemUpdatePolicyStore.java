/*
 * Stores the system update policy through DeviceDpmWrapper rather than through DevicePolicyManager
 * directly. An empty Optional is passed on as null, and reads return the wrapper's Optional
 * unchanged. applyPolicy builds the policy from a type and window, then stores it.
 */
package app.systemupdate;

import android.app.admin.SystemUpdatePolicy;

import com.google.inject.Inject;

import java.util.Optional;

import device.policy.DeviceDpmWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagedSystemUpdatePolicyStore implements SystemUpdatePolicyStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManagedSystemUpdatePolicyStore.class);

    private final DeviceDpmWrapper settings;

    @Inject
    ManagedSystemUpdatePolicyStore(DeviceDpmWrapper settings) {
        this.settings = settings;
    }

    @Override
    public void setPolicy(Optional<SystemUpdatePolicy> policy) {
        settings.setSystemUpdatePolicy(policy.orElse(null));

        String policyDescription = policy.isPresent() ? policy.get().toString() : "Empty";
        LOGGER.debug("Policy updated to {}", policyDescription);
    }

    @Override
    public Optional<SystemUpdatePolicy> getPolicy() {
        return settings.getSystemUpdatePolicy();
    }

    @Override
    public void applyPolicy(SystemUpdateType type, int start, int end) throws SystemUpdatePolicyException {
        Optional<SystemUpdatePolicy> policy = SystemUpdatePolicies.createPolicy(type, start, end);
        // setPolicy here declares no checked exception, so only the SystemUpdatePolicyException
        // from building the policy can leave this method.
        setPolicy(policy);
    }
}
