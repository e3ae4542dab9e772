/*
 * Stateless predicates that compare an X509 certificate with a fingerprint string, with stored
 * CertificateMetadata, or with another certificate. The fingerprint check rebuilds the subject key
 * and also needs the current time to be inside the validity window. The metadata check compares
 * serial, CN-normalized names and exact dates. The certificate-to-certificate check compares
 * serial, raw principals and exact dates.
 */
package certificate;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Provides helper methods to determine if two certs match or match metadata.
 */
public final class CertificateMatcher {

    private CertificateMatcher() {
        // Throwing here makes even reflective instantiation fail, so the class only serves its
        // static methods.
        throw new UnsupportedOperationException("not a valid constructor");
    }

    /**
     * Checks to see if the certificate matches the fingerprint.
     */
    static boolean matchesFingerprint(
            final X509Certificate cert,
            final String rawFingerprint) {
        // The key is built as CertificateUtils.subjectKey builds it and then passed through
        // toSafeAlias, so rawFingerprint must already be in that safe-alias form.
        final String certSubject = Pkcs12Contents.toSafeAlias(CertificateUtils.subjectKey(cert));
        final Date notAfter = cert.getNotAfter();
        final Date notBefore = cert.getNotBefore();
        final Date now = new Date(System.currentTimeMillis());
        // Both time checks are strict, so a certificate is rejected at the exact millisecond of
        // notBefore or notAfter.
        return certSubject.equals(rawFingerprint) && now.after(notBefore) && now.before(notAfter);
    }

    /**
     * Checks to see if the certificate matches the metadata.
     */
    public static boolean matchesCertificate(
            final X509Certificate cert,
            final CertificateMetadata metadata) {

        // The serial is compared in serialToString form, so the metadata must store the serial in
        // that same form.
        final String certSerial = CertificateUtils.serialToString(cert.getSerialNumber());

        return metadata.getSerialNumber().equals(certSerial) && matchesNames(cert, metadata) && matchesExpectedDates(cert, metadata);
    }

    /**
     * Checks if the two certificates are truly the same based on serial no, principals and validity period.
     */
    static boolean isSameCertificate(final X509Certificate provisionedCert, final X509Certificate toBeInstalledCert) {

        return provisionedCert.getSerialNumber().equals(toBeInstalledCert.getSerialNumber())
                && matchesPrincipals(provisionedCert, toBeInstalledCert)
                && matchesValidityPeriod(provisionedCert, toBeInstalledCert);
    }

    private static boolean matchesNames(
            final X509Certificate cert,
            final CertificateMetadata metadata) {

        // Both sides go through normalizeSubject, so attribute order and non-CN attributes are
        // ignored; for example CN=b,O=x and O=y,CN=b both reduce to b.
        return CertificateUtils.normalizeSubject(metadata.getSubjectDn())
                .equals(CertificateUtils.normalizeSubject(cert.getSubjectDN().getName()))
                && CertificateUtils.normalizeSubject(metadata.getIssuerDn())
                .equals(CertificateUtils.normalizeSubject(cert.getIssuerDN().getName()));
    }

    private static boolean matchesPrincipals(final X509Certificate firstCert, final X509Certificate secondCert) {

        // Unlike matchesNames, this compares the principal objects as they are, with no CN
        // normalization.
        return firstCert.getSubjectDN().equals(secondCert.getSubjectDN())
                && firstCert.getIssuerDN().equals(secondCert.getIssuerDN());
    }

    private static boolean matchesExpectedDates(
            final X509Certificate cert,
            final CertificateMetadata metadata) {

        // Uses plain Date equality, so the metadata must hold the same millisecond values as the
        // certificate.
        return metadata.getNotAfter().equals(cert.getNotAfter()) && metadata.getNotBefore().equals(cert.getNotBefore());
    }

    private static boolean matchesValidityPeriod(final X509Certificate firstCert, final X509Certificate secondCert) {

        return firstCert.getNotAfter().equals(secondCert.getNotAfter())
                && firstCert.getNotBefore().equals(secondCert.getNotBefore());
    }
}
