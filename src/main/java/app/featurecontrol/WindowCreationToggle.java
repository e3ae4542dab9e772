/*
 * Reads and sets whether the window-creation restriction is on; it has the same two methods as
 * BooleanFeatureToggle.
 */
package app.featurecontrol;

public interface WindowCreationToggle {

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
