/*
 * Store contract for certificate payloads: list all of them, add one with its metadata, or clear.
 */
package certificate;

import java.util.List;

public interface CertificateRepository4 {
    List<CertificatePayload> getCertificates();
    void addCertificate(CertificatePayload cert, CertificateMetadata metadata);
    void clear();
}
