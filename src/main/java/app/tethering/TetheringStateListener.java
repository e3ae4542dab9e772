package app.tethering;

/**
 * Listener interface for implementing class for listening tethering events.
 *
 * @see TetheringFeature#setFeatureState(boolean)
 */
public interface TetheringStateListener {

    /**
     * Method invoked when tethering is enabled.
     *
     * @param command current tethering implementation.
     */
    void onEnabled(TetheringCommand command);

    /**
     * Method invoked when tethering is disabled.
     */
    void onDisabled();
}
