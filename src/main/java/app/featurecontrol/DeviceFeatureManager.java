package app.featurecontrol;

/**
 * Device feature manager.
 */
public interface DeviceFeatureManager {

    /**
     * Check if the feature is available
     *
     * @return feature available
     */
    boolean isAvailable();

    /**
     * Control whether feature is available.
     *
     * @param value value that determines the setting
     * @throws FeatureControlException if the setting cannot be applied
     */
    void setAvailable(boolean value) throws FeatureControlException;

    /**
     * Check if the feature is allowed.
     *
     * @return feature allowed
     */
    boolean isAllowed();

    /**
     * Check if the feature is disabled
     *
     * @return feature blocked
     */
    boolean isBlocked();

    /**
     * Check if the feature is restricted.
     *
     * @return restriction enabled ?
     */
    boolean isRestricted();

    /**
     * Allow the feature
     *
     * @param value value that determines the setting of the restriction
     * @throws FeatureControlException if the setting cannot be applied
     */
    void setAllowed(boolean value) throws FeatureControlException;

    /**
     * Disable the feature.
     *
     * @param value value that determines the setting of the restriction
     * @throws FeatureControlException if the setting cannot be applied
     */
    void setBlocked(boolean value) throws FeatureControlException;

    /**
     * Restrict the feature.
     *
     * @param value value that determines the setting of the restriction
     * @throws FeatureControlException if the setting cannot be applied
     */
    void setRestricted(boolean value) throws FeatureControlException;
}
