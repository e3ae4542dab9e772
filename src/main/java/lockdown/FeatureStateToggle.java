/*
 * Read and write access to a single on/off feature state.
 */
package lockdown;

public interface FeatureStateToggle {
    boolean isFeatureEnabled();
    void setFeatureEnabled(boolean isFeatureEnabled);
}
