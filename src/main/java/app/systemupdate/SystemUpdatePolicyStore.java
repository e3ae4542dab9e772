/*
 * Write and read access to the active system update policy; an empty Optional means no policy, and
 * applyPolicy builds one from a type and window.
 */
package app.systemupdate;

import android.app.admin.SystemUpdatePolicy;

import java.util.Optional;

import app.feature.FeatureException;

public interface SystemUpdatePolicyStore {

    void setPolicy(Optional<SystemUpdatePolicy> policy) throws FeatureException;
    Optional<SystemUpdatePolicy> getPolicy();
    void applyPolicy(SystemUpdateType type, int start, int end) throws SystemUpdatePolicyException;
}
