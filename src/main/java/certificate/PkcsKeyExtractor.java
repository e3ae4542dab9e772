/*
 * Extracts a public key, private key and certificate from PKCS12-style keystore bytes. The same
 * password unlocks both the store and the entry. Aliases are walked in enumeration order; non-key
 * entries are skipped, and the first key entry is returned as a CertificateBundle.
 */
package certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// extracts the first key pair found in a password-protected keystore
public class PkcsKeyExtractor {
    private static final Logger LOG = LoggerFactory.getLogger(PkcsKeyExtractor.class);
    private static final String ERROR_KEYSTORE_EXTRACT = "Failed to extract keys from keystore";
    private static final String ERROR_CERT_EXTRACT = "Failed to extract keys from certificate";

    public CertificateBundle extractKeyPair(byte[] fileBytes, String password) throws CertificateException2 {
        try {
            KeyStore caks = CertificateUtils.loadKeyStore(fileBytes, password);
            // password must be non-null, since toCharArray is called on it.
            KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
            Enumeration<String> aliases = caks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (caks.isKeyEntry(alias)) {
                    LOG.debug("alias: {}", alias);
                    // Key entries are read as PrivateKeyEntry objects.
                    KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) caks.getEntry(alias, passwordProtection);
                    Certificate cert = entry.getCertificate();
                    PublicKey pub = cert.getPublicKey();
                    PrivateKey privateKey = entry.getPrivateKey();
                    return new CertificateBundle(pub, privateKey, cert);
                }
            }
        } catch (UnrecoverableEntryException | NoSuchAlgorithmException | SecurityException | KeyStoreException e) {
            // Load, lookup and recovery failures are all wrapped under the certificate-extract
            // message.
            throw new CertificateException2(ERROR_CERT_EXTRACT, e);
        }
        LOG.error("failed to find any keys in keystore");
        // Reached only when the store holds no key entry at all, including an empty store.
        throw new CertificateException2(ERROR_KEYSTORE_EXTRACT);
    }
}
