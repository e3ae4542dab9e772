/*
 * A restriction with a state query and on/off operations that may throw.
 */
package app.featurecontrol;

public interface RestrictionController3 {
    boolean isEnabled();
    void enable() throws FeatureControlException;
    void disable() throws FeatureControlException;
}
