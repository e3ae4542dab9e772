package certificate;

import java.util.List;

/**
 * An interface for the source of certificate files. Implementation should return a list of certificates that should be processed by the certificate installer.
 *
 */
public interface CertificateSource {

    /**
     * Get certificates.
     *
     * @return List of certificates.
     */
    List<CertificateMetadata> getCertificates2();
}
