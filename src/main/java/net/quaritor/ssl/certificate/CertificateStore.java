package net.quaritor.ssl.certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import net.quaritor.ssl.KeyStorePasswordProvider.KeyStorePassword;

/**
 * Keystore-backed certificate storage. Every read or write takes the store password per call
 * rather than holding it.
 */
public interface CertificateStore {
    /**
     * Store custom trusted certificate chain in the store.
     *
     * @param alias           name of the key entry in the store.
     * @param certificateData certificate chain data.
     * @param password        password to unlock the store object for write/read operations.
     */
    void storeCertificate(String alias, byte[] certificateData, KeyStorePassword password) throws KeyStoreException;

    /**
     * Store custom trusted certificate chain in the store.
     *
     * @param alias                name of the key entry in the store.
     * @param password             password to unlock the store object for write/read operations.
     * @param newServerCertificate server certificate.
     * @throws KeyStoreException
     */
    void storeCertificate(String alias, KeyStorePassword password, X509Certificate newServerCertificate) throws KeyStoreException;

    /**
     * Store custom trusted certificate chain in the store.
     *
     * @param alias    name of the key entry in the store.
     * @param password password to unlock the store object for write/read operations.
     * @throws CertificateException
     */
    void storeCertificate(String alias, KeyStorePassword password) throws CertificateException;

    /**
     * Stores each entry of caChain. Unlike the single-alias overloads, failures surface as
     * CertificateException.
     */
    void storeCertificates(List<String> caChain, KeyStorePassword password) throws CertificateException;

    /**
     * Store the certificate chain along with the private key to the store.
     *
     * @param alias            name of the key entry in the store.
     * @param privateKeyEntry  private key and the certificate chain to be stored.
     * @param password         password to unlock the store object for write/read operations.
     * @throws KeyStoreException
     */
    void storePrivateKeyEntry(final String alias, final KeyStore.PrivateKeyEntry privateKeyEntry, KeyStorePassword password) throws KeyStoreException;

    /**
     * Delete the certificate chain entry from the store.
     *
     * @param alias    name of the key entry in the store.
     * @param password password to unlock the store object for write/read operations.
     */
    void deleteCertificate(String alias, KeyStorePassword password);

    /**
     * Gets count of the certificates stored in store
     *
     * @return count of the stored certificateData
     */
    int size();

    /**
     * Complete trash of all entries in the store
     */
    void resetKeyStore(KeyStorePassword password);

    /**
     * Returns a KeyStore object.
     *
     * @param password password to unlock the store object for write/read operations.
     * @return A handle on a Java Key Store
     */
    KeyStore getKeyStore(KeyStorePassword password);
}
