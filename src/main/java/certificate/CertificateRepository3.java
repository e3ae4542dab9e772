package certificate;

import java.util.List;

import policy.feature.ApplyResult;

/**
 * Checks, installs and lists certificate payloads.
 */
public interface CertificateRepository3 {
    boolean isInstallable(CertificatePayload certPayload);

    ApplyResult install(CertificatePayload certPayload);


    List<CertificateMetadata> listCertificates();
}
