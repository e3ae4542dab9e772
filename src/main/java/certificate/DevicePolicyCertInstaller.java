/*
 * Installs and removes certificates through Android DevicePolicyManager on behalf of an admin
 * component. CA certificates and key pairs go straight to the manager, the alias is ignored for CA
 * installs, and the raw bytes and password are ignored for key pairs. Uninstall parses the
 * certificate as X.509 and looks for a matching entry among the installed CA certificates,
 * comparing with CertificateMatcher. The CA certificate is removed only if a match is found.
 * Removing a key pair is not supported and always reports false.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DevicePolicyManager} Based certificate installer.
 */
public class DevicePolicyCertInstaller implements CertificateInstaller {

    private static final Logger LOG = LoggerFactory.getLogger(DevicePolicyCertInstaller.class);

    private final DevicePolicyManager devicePolicyManager;

    /**
     * Construct new certificate installer based on device policy manager service.
     *
     * @param devicePolicyManager   {@link DevicePolicyManager} instance
     */
    @Inject
    public DevicePolicyCertInstaller(final DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public boolean isAvailable() {
        // Always reports true, so callers never fall back from this installer based on
        // availability.
        return true;
    }

    @Override
    public boolean installCertificate(final ComponentName agentComponentName, final byte[] certificate, final String alias) {
        // The alias is not passed on, because installCaCert takes only the admin component and the
        // encoded certificate.
        return devicePolicyManager.installCaCert(agentComponentName, certificate);
    }

    @Override
    public boolean installKeyPair(final ComponentName agentComponentName, final PrivateKey privateKey, final Certificate certificate, final String alias, final byte[] certificateBytes, final String password) {
        return devicePolicyManager.installKeyPair(agentComponentName, privateKey, certificate, alias);
    }

    @Override
    public boolean removeKeyPair2(final ComponentName agentComponentName, final String alianame) {
        return false;
    }

    @Override
    public void uninstallCertificate(final ComponentName agentComponentName, final byte[] certificate, final String alias) {
        try {
            // Checking first means uninstallCaCert is only called for a certificate the manager
            // lists. If the bytes fail to parse, the catch below logs the error and nothing is
            // removed.
            boolean isCertificateMCManaged = isCertificateInstalled(agentComponentName, parseCertificate(certificate));

            LOG.debug("Is certificate MC managed? {}", isCertificateMCManaged);

            if (isCertificateMCManaged) {
                devicePolicyManager.uninstallCaCert(agentComponentName, certificate);
            } else {
                LOG.warn("CA certificate with alias '{}' not found in user store. Skipping uninstall.", alias);
            }
        } catch (Exception e) {
            LOG.error("Error uninstalling CA certificate", e);
        }
    }

    /**
     * Scans every installed CA certificate and returns true on the first match. An installed entry
     * that fails to parse is logged and skipped, so one bad entry does not stop the search.
     */
    private boolean isCertificateInstalled(final ComponentName agentComponentName, final X509Certificate certificateToCheck) {
        for (final byte[] installedCert : devicePolicyManager.getInstalledCaCerts(agentComponentName)) {
            try {
                final X509Certificate parsedCertificate = parseCertificate(installedCert);
                if (CertificateMatcher.isSameCertificate(certificateToCheck, parsedCertificate)) {
                    return true;
                }
            } catch (Exception e) {
                LOG.error("Failed to generate:", e);
            }
        }
        return false;
    }

    private static X509Certificate parseCertificate(final byte[] installedCert) throws CertificateException {
        // A new X.509 factory is fetched on every call. It throws CertificateException for bytes
        // it cannot parse.
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(installedCert));
    }

    /**
     * Lets subclasses reach the same manager instance.
     */
    protected DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

}
