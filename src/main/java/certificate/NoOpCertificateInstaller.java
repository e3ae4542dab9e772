/*
 * An installer for which no usage is supported: it reports nothing as supported or installed, and
 * every install or removal answers FAILURE without looking at its arguments.
 */
package certificate;

import policy.feature.ApplyResult;

public class NoOpCertificateInstaller implements UsageCertificateInstaller {

    @Override
    public boolean isSupported() {
        // Callers that check this first never reach the methods below.
        return false;
    }

    @Override
    public boolean isInstalled(String alias, CertificateUsage usage) {
        return false;
    }

    @Override
    public ApplyResult installCertificate(String alias, byte[] certificateBytes, CertificateType certificateType,
                                          String password, String payloadInfo, CertificateUsage usage) {
        return ApplyResult.FAILURE;
    }

    @Override
    public ApplyResult removeCertificate(String alias, String payloadInfo, CertificateUsage usage) {
        return ApplyResult.FAILURE;
    }
}
