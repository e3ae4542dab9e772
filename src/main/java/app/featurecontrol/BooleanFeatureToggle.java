/*
 * Describes a feature whose on or off state can be read and set.
 */
package app.featurecontrol;

public interface BooleanFeatureToggle {

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
