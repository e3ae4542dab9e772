/*
 * Opens a PKCS12 container with a password and keeps the encoded public and private keys and the
 * certificate chain of its first private-key entry. Parsing failures are logged and rethrown as
 * CertificateException. Static helpers turn an arbitrary name into a restricted alias and start
 * this app's certificate-install activity.
 */
package certificate;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;

import app.codec.ByteUtils;
import app.util2.Preconditions2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pkcs12Contents {

    private static final Logger LOGGER = LoggerFactory.getLogger(Pkcs12Contents.class);

    /**
     * Upper bound on the length of aliases produced by toSafeAlias.
     */
    private static final int MAX_NAME_LENGTH = 64;
    private static final String ACTION_INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.CERTIFICATE_INSTALL";

    private final ByteBuffer publicKeyBuffer;

    private final ByteBuffer privateKeyBuffer;

    private final Certificate[] certificateChain;

    /**
     * Parses certificate and keys from RAW PKCS12 data.
     *
     * @param pkcs12Buffer PKCS12 container to parse
     * @param password     password to open container
     * @throws CertificateException if the PKCS12 container cannot be read
     */
    public Pkcs12Contents(ByteBuffer pkcs12Buffer, String password) throws CertificateException {
        // The buffer must be array-backed, and its whole backing array is parsed regardless of
        // position or limit.
        final Optional<KeyStore.PrivateKeyEntry> result = parsePkcs12Entry(pkcs12Buffer.array(), password);

        // A container that loads but holds no private-key entry is rejected here.
        Preconditions2.checkArgument(result.isPresent(), "Null KeyStore.PrivateKeyEntry received.");

        KeyStore.PrivateKeyEntry privateKeyEntry = result.get();
        Key privateKey = privateKeyEntry.getPrivateKey();

        // The public key is taken from the entry's certificate, so that certificate must be an
        // X509Certificate.
        Preconditions2.checkArgument(privateKeyEntry.getCertificate() instanceof X509Certificate, "Received certificate is not instance of X509Certificate.");

        publicKeyBuffer = ByteBuffer.wrap(((X509Certificate) (privateKeyEntry.getCertificate())).getPublicKey().getEncoded());
        privateKeyBuffer = ByteBuffer.wrap(privateKey.getEncoded());
        // The chain comes from the same entry as the private key.
        certificateChain = result.get().getCertificateChain();
    }

    private static Optional<KeyStore.PrivateKeyEntry> parsePkcs12Entry(byte[] pkcs12Bytes, String password) throws CertificateException {
        Optional<KeyStore.PrivateKeyEntry> keyEntryOptional = Optional.absent();

        try {
            KeyStore keyStore = KeyStore.getInstance(CertificateType.PKCS12.asString());
            // The password must be non-null. The same protection object is used both to load the
            // store and to read the entry.
            KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
            // A wrong password makes the load fail with an IOException, which the catch below
            // turns into a CertificateException.
            keyStore.load(new ByteArrayInputStream(pkcs12Bytes), passwordProtection.getPassword());

            // Check if any entry is an instance of KeyStore.PrivateKeyEntry.
            for (String alias : Collections.list(keyStore.aliases())) {
                // Trusted-certificate entries are skipped. The first alias in the keystore's
                // enumeration that yields a private-key entry wins, and later ones are ignored.
                if (!keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    continue;
                }
                KeyStore.Entry cert = keyStore.getEntry(alias, passwordProtection);
                if (cert instanceof KeyStore.PrivateKeyEntry) {
                    keyEntryOptional = Optional.of((KeyStore.PrivateKeyEntry) cert);
                    break;
                }
            }
        } catch (KeyStoreException exception) {
            // Each caught exception type is logged and wrapped the same way, so callers only have
            // to handle CertificateException.
            logExtractionFailure(exception);
            throw new CertificateException(exception);
        } catch (UnrecoverableEntryException exception) {
            logExtractionFailure(exception);
            throw new CertificateException(exception);
        } catch (NoSuchAlgorithmException exception) {
            logExtractionFailure(exception);
            throw new CertificateException(exception);
        } catch (IOException exception) {
            logExtractionFailure(exception);
            throw new CertificateException(exception);
        } catch (ClassCastException exception) {
            logExtractionFailure(exception);
            throw new CertificateException(exception);
        }

        // Absent when the container loaded but none of its entries is a private-key entry.
        return keyEntryOptional;
    }

    public static String toSafeAlias(String alias) {
        // Every character outside ASCII letters and digits is dropped, then the result is cut to
        // 64 characters. For example, "My Cert #1" becomes "MyCert1". An input made only of
        // symbols yields an empty alias, and a null input throws.
        alias = alias.replaceAll("[^a-zA-Z0-9]", "");
        return alias.substring(0, alias.length() <= MAX_NAME_LENGTH ? alias.length() : MAX_NAME_LENGTH);
    }

    public static void startInstallActivity(Context context, String pkcs12Alias) {
        LOGGER.debug("Starting system activity to install certificate");

        // Uses an app-defined action and, through setPackage, resolves only within this app's own
        // package.
        final Intent installCertIntent = new Intent(ACTION_INSTALL_CERTIFICATE);
        installCertIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installCertIntent.putExtra("alias", pkcs12Alias);
        // NEW_TASK allows starting from a context that is not an Activity. SINGLE_TOP reuses the
        // activity if it is already on top.
        installCertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installCertIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        installCertIntent.setPackage(context.getPackageName());
        context.startActivity(installCertIntent);
        LOGGER.debug("Starting system activity to install certificate. end");
    }

    private static void logExtractionFailure(Exception exception) {
        LOGGER.error("Failed to extract private key", exception);
    }

    public Certificate[] getCertificateChain4() {
        // Returns a copy, so callers cannot change the stored chain.
        return Arrays.copyOf(certificateChain, certificateChain.length);
    }

    public byte[] getPrivateKeyBytes() {
        return ByteUtils.concat2(privateKeyBuffer.array());
    }

    public byte[] getPublicKeyBytes() {
        return ByteUtils.concat2(publicKeyBuffer.array());
    }

    public boolean hasPrivateKey() {

        // True only when the private key's encoded bytes are non-empty.
        return privateKeyBuffer != null && privateKeyBuffer.array().length > 0;
    }
}
