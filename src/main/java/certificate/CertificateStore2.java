package certificate;

import app.util2.Password;

/**
 * Stores certificate bytes keyed by CertificateMetadata, together with the keystore password
 * needed to open them. The password can be read back either as a String or as a Password
 * credential.
 */
public interface CertificateStore2 {
    /**
     * Save an item to the repository.
     *
     * @param metadata       certificate metadata
     * @param content        cert bytes
     * @param keyStorePasswd password
     */
    void save(CertificateMetadata metadata, byte[] content, String keyStorePasswd);

    /**
     * Remove all items from the repository.
     */
    void clear();

    /**
     * Retrieve the contents of the item with the supplied metadata.
     *
     * @param metadata certificate metadata
     * @return cert bytes
     */
    byte[] getContent(CertificateMetadata metadata);

    /**
     * Retrieve the keystore password for the certificate.
     *
     * @param metadata certificate metadata
     * @return password
     */
    String getPassword(CertificateMetadata metadata);

    /**
     * Retrieve the keystore credential for the certificate.
     *
     * @param metadata certificate metadata
     * @return credential
     */
    Password getCredentials(CertificateMetadata metadata);
}
