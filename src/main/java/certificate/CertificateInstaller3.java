/*
 * Contract for installing a certificate payload, listing installed certificate metadata, removing
 * by serial and issuer DN, and installing one queued certificate.
 */
package certificate;

import java.util.List;

import policy.feature.ApplyResult;

/**
 * Installs certificates and reports installed ones.
 */
public interface CertificateInstaller3 {

  ApplyResult installCertificate(CertificatePayload payload);

  List<CertificateMetadata> getInstalledCertificates();

  boolean removeCertificate(String certificateSerial, String certificateIssuerDN, boolean isRootCertificate);

  void installFirst();
}
