package velbevan;

/**
 * Bound as a singleton to DefaultVelbeVanProcessor; crash recovery calls
 * restorePreviousConnection.
 */
public interface ConnectionSettingsHandler {
    /**
     * Saves connection settings for the given trusted certificates and url.
     * @param trustedCertificates String[]
     * @param url String
     */
    void saveConnectionSettings(String[] trustedCertificates, String url);

    /**
     * Restores the previous connection.
     */
    void restorePreviousConnection();
}
