package app.location;

/**
 * Interface to provide providers filtering
 *
 */
public interface ProviderFilter {
    /**
     * Returns true for a provider that the message handler logs as GPS.
     */
    boolean isProviderAvailable(String providerName);
}
