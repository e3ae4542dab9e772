/*
 * Checks that every trusted certificate string parses as a certificate and that the url is well
 * formed, returning one combined boolean. The url is only checked when all certificates parse, and
 * each failure is logged at info level.
 */
package velbevan;

import app.util2.StringUtils;

import certificate.CertificateUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static class evaluating the trusted certificates and the url string provided.
 */
final class CertificateUrlValidator {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateUrlValidator.class);

    private CertificateUrlValidator(){}

    private static boolean areCertificatesValid(String[] trustedCertificateStrings) {
        try {
            for (String certString : trustedCertificateStrings) {
                // A string that StringUtils cannot turn into bytes is handed to the parser as an
                // empty byte array rather than skipped. Only a SecurityException counts as
                // invalid. The loop stops at the first failure, and an empty array passes.
                CertificateUtils.parseCertificate(StringUtils.toBytes(certString).or(new byte[0]));
            }
        } catch (SecurityException certException) {
            LOG.info("At least one invalid certificate string: {}", certException.getMessage());
            return false;
        }
        return true;
    }

    static boolean isValid(String[] trustedCertificateStrings, String fullUrl) {
        return areCertificatesValid(trustedCertificateStrings) && isUrlValid(fullUrl);
    }

    private static boolean isUrlValid(String url) {
        try {
            // The URL object is built only to test the syntax and is then discarded.
            new URL(url);
        } catch (MalformedURLException e) {
            LOG.info("Not a valid url");
            return false;
        }
        return true;
    }
}
