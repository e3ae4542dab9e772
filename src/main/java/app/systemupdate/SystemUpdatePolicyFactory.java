/*
 * Base parser that maps stored data to a policy using only the type and install window, converting
 * the numeric type into a SystemUpdateType first.
 */
package app.systemupdate;

import android.app.admin.SystemUpdatePolicy;

import java.util.Optional;

public class SystemUpdatePolicyFactory implements SystemUpdatePolicyParser {

    @Override
    public Optional<SystemUpdatePolicy> toPolicy(SystemUpdatePolicyData data) throws SystemUpdatePolicyException {
        return SystemUpdatePolicies.createPolicy(SystemUpdateType.fromMcType(data.getTypeValue()), data.getStartTimeValue(), data.getEndTimeValue());
    }
}
