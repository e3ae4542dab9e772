/*
 * Checks client certificates under the "anyconnect" type through an enterprise VPN policy that is
 * fetched once and may be absent. When the policy is absent, both checks answer false. The
 * password check works by calling the install itself. The validity check scans the client
 * certificates the policy already holds for one that matches the given metadata.
 */
package certificate;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnPolicy;

import app.vpn.EnterpriseVpnPolicyProvider;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.util.List;

public class AnyConnectCertificateInstaller implements CertificateValidator {

    /**
     * Read once in the constructor and never refreshed, so a policy that is absent at injection
     * time stays absent for this instance's lifetime.
     */
    private final Optional<EnterpriseVpnPolicy> vpnPolicy;

    @Inject
    public AnyConnectCertificateInstaller(EnterpriseVpnPolicyProvider enterpriseVpnPolicyProvider) {
        this.vpnPolicy = enterpriseVpnPolicyProvider.getVpnPolicy();
    }

    @Override
    public boolean isMatchingPassword(byte[] data, String password) {
        // The password is tested by calling installClientCertificate, so a true result means the
        // policy accepted these bytes with this password, not just that the two match.
        return vpnPolicy.isPresent() && vpnPolicy.get().installClientCertificate("anyconnect", data, password);
    }

    @Override
    public boolean isValidCertificate(CertificateMetadata certificateMetadata) {
        if (!vpnPolicy.isPresent()) {
            return false;
        }

        final List<CertificateInfo> clientCertificates = vpnPolicy.get().getClientCertificates("anyconnect");

        X509Certificate certificate = null;

        if (clientCertificates != null) {
            // A null list from the policy is treated like an empty one, and both make the method
            // return false.
            for (CertificateInfo certificateInfo : clientCertificates) {
                X509Certificate candidate = (X509Certificate) certificateInfo.getCertificate();
                // The first candidate that matches ends the scan; the cast above assumes every
                // stored certificate is an X509Certificate.
                if (CertificateMatcher.matchesCertificate(candidate, certificateMetadata)) {
                    certificate = candidate;
                    break;
                }
            }
        }

        return certificate != null;
    }
}
