package app.discovery;

import app.discovery.model.DiscoveryResponse;

/** Applies settings to populate all required configuration. */
public interface DiscoveryConfigurator {

    /**
     * Persists only the TLS flag. applyDiscoveryResponse derives it from the security profile.
     */
    void setTlsEnabled(final boolean tlsEnabled);

    /**
     * Set all settings from discoveryResponse.
     *
     * @param discoveryResponse client settings
     * @param applyProductionSettings apply production settings now
     */
    void applyDiscoveryResponse(final DiscoveryResponse discoveryResponse, final boolean applyProductionSettings);
}
