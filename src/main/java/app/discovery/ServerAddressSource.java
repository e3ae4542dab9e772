package app.discovery;

import java.util.List;

/**
 * getServerAddresses comes from deployment servers; getConfiguredServers comes from stored
 * settings.
 */
public interface ServerAddressSource {
    /** @return a list of 'host' or 'host:port' strings. */
    List<String> getServerAddresses();

    /** @return the enrollment servers stored in the settings. */
    List<String> getConfiguredServers();
}
