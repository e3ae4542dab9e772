package app.featurecontrol;

/**
 * Allows features to be enabled and disabled.
 */
public interface ToggleableFeature {

    /**
     * Checks if the feature is enabled.
     *
     * @return true if enabled otherwise false.
     */
    boolean isEnabled();

    /**
     * Neither enable nor disable reports failure through a checked exception.
     */
    void enable();

    void disable();

}
