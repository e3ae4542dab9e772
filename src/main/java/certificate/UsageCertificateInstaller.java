package certificate;

import policy.feature.ApplyResult;

/**
 * Installs, removes and checks certificates per alias, each one scoped to a CertificateUsage, and
 * reports whether the installer is supported.
 */
public interface UsageCertificateInstaller {

    boolean isSupported();

    boolean isInstalled(String alias, CertificateUsage usage);

    /**
     * The install result is an ApplyResult rather than a boolean, so callers act on the policy
     * outcome directly.
     */
    ApplyResult installCertificate(String alias, byte[] bytes, CertificateType certificateType, String pwd, String payload, CertificateUsage usage);

    ApplyResult removeCertificate(String alias, String payload, CertificateUsage usage);
}
