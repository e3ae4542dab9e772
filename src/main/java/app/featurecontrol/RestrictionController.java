/*
 * Switches a RestrictionType on or off, or reports its state; every call may throw
 * FeatureControlException.
 */
package app.featurecontrol;

import devicepolicy2.RestrictionType;

public interface RestrictionController {

    void enable(RestrictionType restrictionType) throws FeatureControlException;

    boolean isEnabled(RestrictionType restrictionType) throws FeatureControlException;

    void disable(RestrictionType restrictionType) throws FeatureControlException;

}
