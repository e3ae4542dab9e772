/*
 * Reads and writes the mock-location switch; both calls may throw FeatureControlException.
 */
package app.featurecontrol;

public interface MockLocationSetting {
    boolean isMockLocationsEnabled() throws FeatureControlException;
    void setMockLocationsEnabled(boolean enabled) throws FeatureControlException;
}
