/*
 * Answers URI queries by routing on the first path segment. For the private-key-chain path it
 * takes an alias from the arguments and loads that certificate's stored bytes and password. If the
 * content is PKCS12, it returns a one-row cursor holding the encoded key, its algorithm name and a
 * JSON array of Base64 certificates. Every handled failure is logged and turned into a null result
 * instead of an exception. The password taken from storage is cleared in a finally block on every
 * path.
 */
package app.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.google.inject.Inject;

import app.util2.Password;

import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import certificate.CertificateType;
import certificate.CertificateUtils;
import certificate.CertificateMetadata;

import kotlin.io.CloseableKt;

import app.arrays.ArgumentsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the private key, its algorithm and its certificate chain for a stored certificate alias.
 */

public final class PrivateKeyChainProvider {
    public static final Companion companion = new Companion();
    private static final String privateKeyChainPath = "private_key_chain";
    private static final String keyColumn = "key";
    private static final String algorithmColumn = "algorithm";
    private static final String certChainColumn = "cert_chain";
    /**
     * Column order here must match the row indices built in extractKeyChainRow: key at 0,
     * algorithm at 1, chain JSON at 2.
     */
    private static final String[] projection = new String[]{keyColumn, algorithmColumn, certChainColumn};
    private static final Logger log = LoggerFactory.getLogger(PrivateKeyChainProvider.class);

    private final CertificateStore2 certificateStorage;
    private final CertificateRepository2 metadataStorage;

    @Inject
    public PrivateKeyChainProvider(CertificateStore2 certificateDataStorage,
                                   CertificateRepository2 metadataStorage) {
        this.certificateStorage = certificateDataStorage;
        this.metadataStorage = metadataStorage;
    }

    /**
     * The KeyStore type name comes from certificateType.asString(). load throws IOException when
     * the password is wrong or the bytes are malformed.
     */
    private KeyStore loadKeyStore(CertificateType certificateType, byte[] content, char[] password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(certificateType.asString());
        keyStore.load(new ByteArrayInputStream(content), password);
        return keyStore;
    }

    private Object[] extractKeyChainRow(Enumeration<String> enumeration, KeyStore keyStore, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException {
        String alias = null;
        Key key = null;
        // Stops at the first alias whose entry yields a key with the shared password;
        // certificate-only entries return null from getKey and are passed over. If no entry yields
        // a key, alias keeps the last name examined and key stays null. An empty keystore leaves
        // alias null.
        while (enumeration.hasMoreElements()) {
            alias = enumeration.nextElement();
            key = keyStore.getKey(alias, password);
            if (key != null) {
                break;
            }
        }
        if (alias == null) {
            log.debug("No alias found");
            return null;
        }
        if (key == null) {
            log.debug("No key found");
            return null;
        }
        Certificate[] certChain = keyStore.getCertificateChain(alias);
        if (certChain.length == 0) {
            log.debug("No certificate chain");
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (Certificate certificate : certChain) {
            // URL_SAFE swaps + and / for - and _. Without NO_WRAP, the Android encoder also
            // inserts line breaks every 76 characters and ends with a newline. For example, a
            // 1200-byte DER certificate becomes 1600 characters split across 22 lines.
            jsonArray.put(Base64.encodeToString(certificate.getEncoded(), Base64.URL_SAFE));
        }

        Object[] row = new Object[3];
        row[0] = key.getEncoded();
        String algorithm = key.getAlgorithm();
        row[1] = algorithm;
        String certChainJson = jsonArray.toString();
        row[2] = certChainJson;
        return row;
    }

    private Cursor queryPrivateKeyChain(String[] args) {
        // The alias is the first argument; a null args array is treated as no alias.
        String alias = args != null ? ArgumentsUtils.getOrNull(args, 0) : null;
        if (alias == null) {
            log.debug("No alias in arguments");
            return null;
        }
        CertificateMetadata certificateMetadata = metadataStorage.getCertificateByAlias(alias);
        if (certificateMetadata == null) {
            log.debug("Cannot find certificate for alias {}", alias);
            return null;
        }
        Password password = null;
        try {
            byte[] content = certificateStorage.getContent(certificateMetadata);
            password = certificateStorage.getCredentials(certificateMetadata);
            // With no password, the method logs and falls through to the null return, even though
            // the content was already read.
            if (password == null) {
                log.error("Failed to get password from storage");

            } else {
                // Type detection is given the password. Only PKCS12 content goes on; any other
                // detected type is logged and yields null.
                CertificateType certificateType = CertificateUtils.detectCertificateTypeWithCredentials(content, password);
                if (certificateType == CertificateType.PKCS12) {
                    KeyStore keyStore = loadKeyStore(certificateType, content, password.toCharArray());
                    Enumeration<String> aliases = keyStore.aliases();
                    Object[] row = extractKeyChainRow(aliases, keyStore, password.toCharArray());
                    if (row != null) {
                        MatrixCursor matrixCursor = new MatrixCursor(projection);
                        // If addRow throws, closeFinally closes the cursor with the exception
                        // attached, and then the exception is rethrown. On success the caller
                        // receives the open cursor and must close it.
                        try {
                            matrixCursor.addRow(row);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(matrixCursor, e);
                            throw e;
                        }
                        return matrixCursor;
                    }
                    log.error("Certificate chain array is null");

                } else {
                    log.debug("Certificate is not PKCS12. type: {}", certificateType.asString());
                }
            }

        } catch (KeyStoreException e) {
            log.error("Got KeyStoreException", e);
        } catch (CertificateException e) {
            log.error("Got CertificateException", e);
        } catch (IOException e) {
            log.error("Got IOException", e);
        } catch (NoSuchAlgorithmException e) {
            log.error("Got NoSuchAlgorithmException", e);
        } catch (UnrecoverableKeyException e) {
            log.error("Got UnrecoverableKeyException", e);
        } catch (NullPointerException e) {
            log.error("Got NullPointerException", e);
        } finally {
            // This also runs when the cursor is returned, so the password is cleared before the
            // caller sees the result.
            if (password != null) {
                password.clear();
            }
        }
        return null;
    }

    public final Cursor query(Uri uri, String[] args) {
        List pathSegments = uri.getPathSegments();
        if (pathSegments.isEmpty()) {
            log.error("Path segment not present in uri: {}", uri);
            return null;
        }
        log.debug("Path segment present in uri: {}", pathSegments.get(0));
        String path = (String) pathSegments.get(0);
        try {
            if (privateKeyChainPath.equals(path)) {
                return queryPrivateKeyChain(args);
            }
            throw new IllegalArgumentException("no matching path segment found");
        } catch (IllegalArgumentException e) {
            log.error("operation {} not permitted. uri: {} {}", pathSegments.get(0), uri, e.getMessage());
            return null;
        }
    }

    /**
     * Has no members; the private constructor leaves the static instance on the outer class as the
     * only one.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
