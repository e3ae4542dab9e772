/*
 * Describes a policy step with apply, rollback and wipe actions, their need checks, and the
 * setting keys it owns.
 */
package app.featurecontrol;

import java.util.Set;

public interface PolicyStep {
    void apply() throws FeatureControlException;

    Set<String> getKeys();

    boolean isRollbackNeeded() throws FeatureControlException;

    boolean isWipeNeeded() throws FeatureControlException;

    void rollback() throws FeatureControlException;

    void wipe() throws FeatureControlException;
}
