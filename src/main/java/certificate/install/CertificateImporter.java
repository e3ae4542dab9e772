/*
 * Installs certificates handed over as Base64 strings: server certificates go to the root stores
 * and client certificates become a PKCS12 keystore whose issuer and serial number set the
 * connection's certificate id. Sha1Hasher first turns each Base64 string into uppercase hex, and
 * that hex form is what gets stored, decoded back to bytes and parsed. importCertificates runs the
 * root step before the client step. Any exception, checked ones included, leaves unchanged through
 * rethrow. The two readiness checks only query the root and client stores.
 */
package certificate.install;

import app.accounts.ConnectionSettings;
import app.certificate.ClientCertificateManager;
import app.certificate.CryptoException;
import app.util2.StringUtils;

import certificate.CertificateBundle;
import certificate.CertificateException2;
import certificate.CertificateMetadata;
import certificate.CertificateType;
import certificate.CertificateUtils;
import certificate.PkcsKeyExtractor;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.io.encoding.Base64;
import kotlin.jvm.internal.DefaultConstructorMarker;

import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

public class CertificateImporter implements CertificateInstaller {
    /**
     * Shared instance used for every Base64-to-hex conversion in this class; it holds no state.
     */
    public static final Sha1Hasher hasher = new Sha1Hasher(null);
    private final RootCertificateManager rootManager;

    private final RootCertificateStorage rootStorage;

    private final ClientCertificateManager clientStorage;

    private final PkcsKeyExtractor keyStoreHelper;

    private final ConnectionSettings connectionSettings;

    public static final class Sha1Hasher {
        /**
         * Takes a marker argument it never uses and delegates to the private constructor, which is
         * the only other way to build an instance.
         */
        public /* synthetic */ Sha1Hasher(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Static entry point that forwards to the instance's private conversion; a null sha1Hasher
         * throws NullPointerException.
         */
        public static final String hash(Sha1Hasher sha1Hasher, String input) {
            return sha1Hasher.sha1Hex(input);
        }

        // Decodes the Base64 input and renders its bytes as a zero-padded hex string
        private final String sha1Hex(String sha1Hex) {
            // Signum 1 makes BigInteger read the bytes as an unsigned number, and %040x pads the
            // hex to at least 40 digits. For example, "AQI=" decodes to 0x01 0x02, the value 258,
            // which gives 37 zeros followed by 102. Input padding is optional, and invalid Base64
            // makes decode throw.
            return String.format("%040x", new BigInteger(1,
                    Base64.Default.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL).decode(sha1Hex, 0, sha1Hex.length())));
        }

        private Sha1Hasher() {

        }
    }

    @Inject
    public CertificateImporter(RootCertificateManager rootCertificateManager, RootCertificateStorage rootCertificateStorage,
                               ClientCertificateManager clientCertificateStorage, PkcsKeyExtractor certificateKeyStoreHelper, ConnectionSettings connectionSettings) {
        this.rootManager=rootCertificateManager;
        this.rootStorage=rootCertificateStorage;
        this.clientStorage=clientCertificateStorage;
        this.keyStoreHelper=certificateKeyStoreHelper;
        this.connectionSettings=connectionSettings;

    }

    /**
     * Takes key material as hex and returns absent when the string is not valid hex or
     * extractKeyPair returns null. A CertificateException2 from the extractor is rethrown as a
     * CryptoException whose message says to ask the user for a password.
     */
    private final Optional<CertificateBundle> extractKey(String rawCertificate, String password) throws CryptoException {
        Optional<CertificateBundle> optional = Optional.absent();
        Charset charset = Charset.defaultCharset();
        byte[] bytes = rawCertificate.getBytes(charset);
        Optional<byte[]> decoded = StringUtils.decodeHex(new String(bytes, charset));
        if (decoded.isPresent()) {
            byte[] certificateBytes = decoded.get();
            Optional<CertificateBundle> bundle;
            try {
                bundle = Optional.fromNullable(this.keyStoreHelper.extractKeyPair(certificateBytes, password));
            } catch (CertificateException2 e) {
                throw new CryptoException("Could not extract private or public key from certificate automatically. Ask user for password", e);
            }
            return bundle;
        }
        return optional;
    }

    private final void storeRootCertificates(String[] rawCList) {
        // Backup certificates are removed before anything new is stored, even when the array is
        // empty.
        this.rootManager.removeBackupCertificates();
        String[] rawCList2 = new String[rawCList.length];
        // The uppercase hex strings built here are used both for bulk storage and for the
        // per-certificate trust calls below.
        for (int i = 0; i < rawCList.length; i++) {
            Sha1Hasher sha1Hasher = hasher;
            rawCList2[i] = Sha1Hasher.hash(sha1Hasher, rawCList[i]).toUpperCase(Locale.getDefault());
        }
        // Storage is written before importCertificatesFromSettingsStorage is called, and
        // per-certificate registration runs only after that import.
        this.rootStorage.storeAllCertificates(rawCList2);
        this.rootManager.importCertificatesFromSettingsStorage();
        for (int i = 0; i < rawCList.length; i++) {
            this.rootManager.storeAppCatalogUserTrustedCert(rawCList2[i]);
            this.rootManager.storeDsUserTrustedCert(rawCList2[i]);
        }

    }

    /**
     * Steps run in order: extract the key bundle, import the decoded bytes into the client
     * keystore as PKCS12 under the same password, then build the certificate id. Because of this
     * order, a metadata failure throws after the keystore import has already happened.
     */
    private final void importClientCertificate(String rawCertificate, String password) throws CryptoException {
        String hash = Sha1Hasher.hash(hasher, rawCertificate).toUpperCase(Locale.getDefault());
        // Absent here means the hex could not be decoded or the extractor returned null; an
        // extractor failure has already thrown inside extractKey.
        Optional<CertificateBundle> bundle = extractKey(hash, password);
        if (!bundle.isPresent()) {
            throw new CryptoException("Could not extract private or public key from certificate.");
        }
        // The same hex is decoded a second time to get the raw bytes for the keystore import.
        Optional<byte[]> certificateData = StringUtils.decodeHex(hash);
        if (!certificateData.isPresent()) {
            throw new CryptoException("Can not save certificate data.");
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(certificateData.get());
        this.clientStorage.importKeyStore(stream, password.toCharArray(), CertificateType.PKCS12.asString());
        Optional<CertificateMetadata> metadata = CertificateUtils.wrapCertificate(bundle.get().getCertificate());
        if (!metadata.isPresent()) {
            throw new CryptoException("Can not save certificate data.");
        }
        CertificateMetadata certificateMetadata = metadata.get();
        String certificateId = CertificateUtils.makeKey(
                CertificateUtils.normalizeSubject(certificateMetadata.getIssuerDn()),
                CertificateUtils.normalizeSubject(certificateMetadata.getSerialNumber()));
        // This is called once per imported certificate.
        this.connectionSettings.setCertId(certificateId);

    }

    /**
     * Imports in array order and stops at the first CryptoException, so certificates before it
     * stay imported. An empty array imports nothing and leaves the id untouched.
     */
    private final void importClientCertificates(String[] strings, String psswd) throws CryptoException {
        for (String rawCertificate : strings) {
            importClientCertificate(rawCertificate, psswd);
        }
    }

    @Override
    public void importCertificates(String[] base64ClientCertificates, String[] base64ServerCertificates, String certificatesPassword) {
        // Roots are stored before any client certificate is parsed, so a client failure still
        // leaves the new roots in place.
        try {
            storeRootCertificates(base64ServerCertificates);
            importClientCertificates(base64ClientCertificates, certificatesPassword);
        } catch (Throwable throwable) {
            // The checked CryptoException also passes out here, although the interface method
            // declares no exceptions.
            throw rethrow(throwable);
        }
    }

    @Override
    public boolean isCertificateReady() {
        // True only when the root store has at least one entry and the client store reports a
        // certificate.
        if (hasRootCertificates() && this.clientStorage.hasCertificate()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasRootCertificates() {
        Collection<?> mcRootCertsFromStorage = this.rootStorage.getMcRootCertsFromStorage();
        return !mcRootCertsFromStorage.isEmpty();
    }

    @Override
    public void storeServerCertificates(String[] rawServerCertificates) {
        // Unlike storeRootCertificates, the strings are stored exactly as given, with no hex
        // conversion and no removal of backup certificates.
        this.rootStorage.storeAllCertificates(rawServerCertificates);
        this.rootManager.importCertificatesFromSettingsStorage();
        // After the bulk import, each certificate is registered first as DS user trusted and then
        // as app catalog user trusted.
        for (String certificate : rawServerCertificates) {
            this.rootManager.storeDsUserTrustedCert(certificate);
            this.rootManager.storeAppCatalogUserTrustedCert(certificate);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original object is thrown; the return type only lets callers write throw rethrow(...).
        throw (T) throwable;
    }
}
