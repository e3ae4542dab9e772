/*
 * Static helpers that turn raw bytes into X509 certificates, PKCS12 KeyStores and
 * CertificateMetadata, and that derive the string keys identifying certificates. Parsing tries
 * plain X.509 first and then falls back to the first entry of a PKCS12 store, with a
 * String-password variant and a Password variant of each path. A key is built by reducing a DN to
 * its sorted CN values, appending the serial's string form and removing non-alphanumerics. Some
 * parse helpers wrap failures in SecurityException; others log the failure and return null.
 */
package certificate;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.Password;
import app.util2.StringUtils;

/**
 * Provides helper methods for dealing with certificates.
 */
public final class CertificateUtils {
    public static final String X509_TYPE = "X.509";
    public static final String COMMON_NAME_KEY = "CN";

    private static final Logger LOG = LoggerFactory.getLogger(CertificateUtils.class);

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private static final Pattern EQUALS_PATTERN = Pattern.compile("=");
    /**
     * Matches C= or O= anywhere in the text, so attribute types that merely end in C or O also
     * count.
     */
    private static final Pattern COUNTRY_OR_ORG_PATTERN = Pattern.compile("C=|O=");
    private static final Pattern NON_ALPHANUMERIC_PATTERN = Pattern.compile("[^A-Za-z0-9]");

    private CertificateUtils() {
    }

    /**
     * Concatenates before stripping, so nothing separates subject from serial; for example subject
     * "a b" with serial "12" gives "ab12".
     */
    public static String makeKey(String subject, String serial) {
        return stripNonAlphanumeric(subject + serial);
    }

    /**
     * Uses the subject DN's CN values plus the serial number.
     */
    public static String subjectKey(X509Certificate cert) {
        return makeKey(normalizeSubject(cert.getSubjectDN().getName()), serialToString(cert.getSerialNumber()));
    }

    /**
     * Same as subjectKey but built from the issuer DN, so a certificate whose subject and issuer
     * names are equal gets the same key from both.
     */
    public static String issuerKey(X509Certificate cert) {
        return makeKey(normalizeSubject(cert.getIssuerDN().getName()), serialToString(cert.getSerialNumber()));
    }

    /**
     * Any CertificateException is rethrown as an unchecked SecurityException, unlike
     * parseCertificateOrPkcs12, which returns null.
     */
    public static X509Certificate parseCertificate(byte[] certData) {
        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance(X509_TYPE);
            return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certData));
        } catch (final CertificateException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Always loads as PKCS12, and any failure, including a wrong password, is caught by the
     * catch-all and rethrown as SecurityException.
     */
    public static KeyStore loadKeyStore(byte[] content, String password) {
        try {
            KeyStore p12 = KeyStore.getInstance(CertificateType.PKCS12.asString());
            p12.load(new ByteArrayInputStream(content), password.toCharArray());
            return p12;
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    public static KeyStore loadKeyStoreWithCredentials(byte[] content, Password credentials) {
        try {
            KeyStore p12 = KeyStore.getInstance(CertificateType.PKCS12.asString());
            ByteArrayInputStream stream = new ByteArrayInputStream(content);
            // With a null credential the store is loaded with no password instead of failing.
            if (credentials == null) {
                p12.load(stream, null);
            } else {
                p12.load(stream, credentials.toCharArray());
            }

            return p12;
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    public static Optional<CertificateMetadata> wrapCertificate(Certificate certificate) {
        // instanceof is false for null, so a null argument also yields absent.
        X509Certificate cert = (certificate instanceof X509Certificate) ? (X509Certificate) certificate : null;
        if (cert == null) {
            return Optional.absent();
        }

        return Optional.of(new CertificateMetadata(subjectKey(cert), cert, CertificateOrigin.MANAGED));
    }

    /**
     * Absent when neither parse path yields an X509 certificate; the PKCS12 path may log an error
     * first.
     */
    public static Optional<CertificateMetadata> parseCertificateInfo(byte[] content, String password) {
        Certificate certificate = parseCertificateOrPkcs12(content, password);

        X509Certificate cert = null;
        if (certificate instanceof X509Certificate) {
            LOG.info("CERT raw data determined to be X509 type");
            cert = (X509Certificate) certificate;
        }

        if (cert == null) {
            return Optional.absent();
        }

        return Optional.of(new CertificateMetadata(subjectKey(cert), cert, CertificateOrigin.MANAGED));
    }

    /**
     * Returns null when the bytes parse neither as X.509 nor as a PKCS12 store opened with the
     * password.
     */
    public static Certificate parseCertificateOrPkcs12(byte[] content, String password) {
        Certificate cert = null;
        ByteArrayInputStream stream = new ByteArrayInputStream(content);

        try { //check if it is a cert
            stream.reset();
            CertificateFactory certFactory = CertificateFactory.getInstance(X509_TYPE);
            cert = certFactory.generateCertificate(stream);
        } catch (CertificateException e) {
            LOG.error("Failed resolving CERT from factory, possibly PKCS12 ({})", e.getMessage());
        }

        if (cert == null) { //check if it is a PKCS12
            // Rewinds past whatever bytes the failed X.509 attempt consumed, so the PKCS12 read
            // sees the whole buffer.
            stream.reset();
            cert = readPkcs12Certificate(password, CertificateType.PKCS12, stream);
        }

        return cert;
    }

    public static X509Certificate readPkcs12Certificate(String password, CertificateType certificateType, ByteArrayInputStream stream) {
        X509Certificate cert = null;
        try {
            // UNKNOWN falls back to the platform default keystore type; any other value supplies
            // its own type name.
            String type = (certificateType == CertificateType.UNKNOWN ? KeyStore.getDefaultType() : certificateType.asString());
            KeyStore p12 = KeyStore.getInstance(type);
            p12.load(stream, password.toCharArray());
            // Only the first alias is read. An empty store makes nextElement throw, and a non-X509
            // entry fails the cast; both are caught and give null.
            cert = (X509Certificate) p12.getCertificate(p12.aliases().nextElement());
        } catch (Exception e) {
            LOG.error("Failed resolving CERT from keyStore: {}", e.getMessage());
        }
        return cert;
    }

    public static Certificate parseCertificateWithCredentials(byte[] content, Password credentials) {
        Certificate cert = null;
        ByteArrayInputStream stream = new ByteArrayInputStream(content);

        try { //check if it is a cert
            stream.reset();
            CertificateFactory certFactory = CertificateFactory.getInstance(X509_TYPE);
            cert = certFactory.generateCertificate(stream);
        } catch (CertificateException e) {
            LOG.debug("Failed resolving CERT from factory, possibly PKCS12 ({})", e.getMessage());
        }

        // With null credentials the PKCS12 attempt is skipped, so data that isn't X.509 simply
        // yields null.
        if (cert == null && credentials != null) { //check if it is a PKCS12
            stream.reset();
            cert = readPkcs12CertificateWithCredentials(credentials, CertificateType.PKCS12, stream);
        }

        return cert;
    }

    public static X509Certificate readPkcs12CertificateWithCredentials(Password credentials, CertificateType certificateType, ByteArrayInputStream stream) {
        X509Certificate cert = null;
        try {
            String type = (certificateType == CertificateType.UNKNOWN ? KeyStore.getDefaultType() : certificateType.asString());
            KeyStore p12 = KeyStore.getInstance(type);
            p12.load(stream, credentials.toCharArray());
            cert = (X509Certificate) p12.getCertificate(p12.aliases().nextElement());
        } catch (Exception e) {
            LOG.error("Failed resolving CERT from keyStore: {}", e.getMessage());
        }
        return cert;
    }

    /**
     * Decides by a PKCS12 load alone: any failure, whether from undecodable bytes or a wrong
     * password, is reported as CERT.
     */
    public static CertificateType detectCertificateType(byte[] content, String password) {
        CertificateType type = CertificateType.PKCS12;
        ByteArrayInputStream stream = new ByteArrayInputStream(content);
        X509Certificate cert = readPkcs12Certificate(password, type, stream);
        return ((cert == null) ? CertificateType.CERT : type);
    }

    public static CertificateType detectCertificateTypeWithCredentials(byte[] content, Password credentials) {
        CertificateType type = CertificateType.PKCS12;
        ByteArrayInputStream stream = new ByteArrayInputStream(content);
        // A null credential makes toCharArray throw inside the helper's try, so the result is CERT
        // as well.
        X509Certificate cert = readPkcs12CertificateWithCredentials(credentials, type, stream);
        return ((cert == null) ? CertificateType.CERT : type);
    }

    /**
     * Falls back to the whole input when it has no CN; for example "CN=b, CN=a, O=x" becomes
     * "a,b", while "O=x" stays "O=x".
     */
    public static String normalizeSubject(String input) {
        String subject = extractAttributeValues(input, COMMON_NAME_KEY);

        if (StringUtils.isEmpty(subject)) {
            subject = input;
        }

        return subject;
    }

    public static String extractAttributeValues(String input, String attributeType) {
        List<String> cnList = new ArrayList<>();

        final String[] list = COMMA_PATTERN.split(input);
        for (String item : list) {
            // A limit of 2 splits on the first = only, so later = signs stay inside the value.
            final String[] values = EQUALS_PATTERN.split(item, 2);
            // The type is trimmed and compared case-sensitively; the value keeps any spaces that
            // follow the =.
            if (attributeType.equals(values[0].trim())) {
                cnList.add(values[1]);
            }
        }

        // Sorting makes the result independent of the order in which the DN lists its CN
        // attributes.
        Collections.sort(cnList);

        StringBuilder sb = new StringBuilder();
        for (String cn : cnList) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(cn);
        }

        return sb.toString();
    }

    public static boolean isCertificateAuthority(X509Certificate cert) {
        // getBasicConstraints returns -1 for a non-CA certificate; any other value, whether a path
        // length or Integer.MAX_VALUE, marks a CA.
        return cert.getBasicConstraints() != -1;
    }

    /**
     * Null and empty count as equal to each other. Otherwise the comma-separated items are
     * compared as sets, so order and duplicates don't matter but spaces do: "a,b" equals "b,a,a"
     * but not "a, b".
     */
    public static boolean sameValues(String input1, String input2) {
        if (Strings.isNullOrEmpty(input1) && Strings.isNullOrEmpty(input2)) {
            return true;
        }

        if (Strings.isNullOrEmpty(input1) || Strings.isNullOrEmpty(input2)) {
            return false;
        }

        final Set<String> values1 = new HashSet<>(Arrays.asList(COMMA_PATTERN.split(input1)));
        final Set<String> values2 = new HashSet<>(Arrays.asList(COMMA_PATTERN.split(input2)));

        return values1.equals(values2);
    }

    public static boolean containsCountryOrOrganization(String input) {
        return COUNTRY_OR_ORG_PATTERN.matcher(input).find();
    }

    /**
     * The same X.X.509 check as the first stage of parseCertificateOrPkcs12, except that any
     * exception, not only CertificateException, gives false.
     */
    public static boolean isParsableCertificate(byte[] bytes) {
        final ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        try {
            stream.reset();
            CertificateFactory certFactory = CertificateFactory.getInstance(X509_TYPE);
            certFactory.generateCertificate(stream);
            return true;
        } catch (Exception ex) {
            LOG.error("CertificateFactory failure", ex);
        }

        return false;
    }

    public static String stripNonAlphanumeric(String input) {
        // Removes spaces, punctuation and any character outside ASCII letters and digits.
        return NON_ALPHANUMERIC_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * Converts the given serial number to its string form.
     *
     * @param serialNumber - The BigInteger serial number obtained from a X509 Certificate.
     * @return A string built from the bytes of the given BigInteger.
     */
    public static String serialToString(BigInteger serialNumber) {
        // toByteArray is big-endian two's complement, so a serial whose top bit is set gains a
        // leading zero byte.
        return StringUtils.bytesToString(serialNumber.toByteArray());
    }

}
