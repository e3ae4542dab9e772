/*
 * Store for Android P and later that catches the platform's freeze period validation failure when
 * a policy is set. It logs the error code with a readable name and rethrows it as
 * FeatureException.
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

public class ValidatingDevicePolicyStore extends DevicePolicySystemUpdateStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidatingDevicePolicyStore.class);

    @Inject
    ValidatingDevicePolicyStore(
            @Admin ComponentName adminComponent,
            DevicePolicyManager devicePolicyManager) {
        super(adminComponent, devicePolicyManager);
    }

    @Override
    public void setPolicy(Optional<SystemUpdatePolicy> policy) throws FeatureException {
        try {
            super.setPolicy(policy);
        } catch (SystemUpdatePolicy.ValidationFailedException e) {
            int errorCode = e.getErrorCode();
            LOGGER.error("Validation error. Code {} {}", errorCode, SystemUpdatePolicies.describeError(errorCode));
            throw new FeatureException("SystemUpdatePolicy", e);
        }
    }

}
