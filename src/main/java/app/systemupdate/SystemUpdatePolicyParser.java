/*
 * Converts stored policy data into a platform policy, or into an empty Optional for no policy.
 */
package app.systemupdate;

import android.app.admin.SystemUpdatePolicy;

import java.util.Optional;

public interface SystemUpdatePolicyParser {
    Optional<SystemUpdatePolicy> toPolicy(SystemUpdatePolicyData data) throws SystemUpdatePolicyException;
}
