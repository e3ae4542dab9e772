package certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out one shared logger named after KeystoreCertificateSource.
 */
public final class CertificateLogger {
    private static final Logger LOG = LoggerFactory.getLogger(KeystoreCertificateSource.class);

    public static final Logger getLogger() {
        return LOG;
    }

}
