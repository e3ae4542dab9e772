package certificate;

import com.google.inject.Inject;

import policy.feature.ApplyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs, removes and looks up certificates in the vendor keystore.
 */
public class CertificateInstaller5 implements VendorCertificateManager {
    /**
     * Passes work on to the keystore manager and treats only response 0 as success.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CertificateInstaller5.class);

    private final SonyCertificateManager keyStore;

    @Inject
    public CertificateInstaller5(final SonyCertificateManager keyStore) {
        this.keyStore = keyStore;
    }

    private boolean installInternal(final String alias,
                                    final byte[] content,
                                    final CertificateType certType,
                                    final String password,
                                    final CertificateUsage usage) {
        // -1000 stays when certType is neither PKCS12 nor CERT and is logged as an unknown type.
        // The CERT path uses neither alias nor password.
        int response = -1000;
        if (certType == CertificateType.PKCS12) {
            response = keyStore.installPkcs12Certificate(content, alias, password, usage.getValue());
        } else if (certType == CertificateType.CERT) {
            response = keyStore.installDerCertificate(content, usage.getValue());
        }
        logResponse(response);
        return response == 0;
    }

    private static void logResponse(final int response) {
        // Only chooses the log level and message; callers see success as response == 0.
        switch (response) {
            case -1:
                LOG.error("failed to install certificate");
                break;
            case -3:
                LOG.warn("user cancelled installation");
                break;
            case -2:
                LOG.warn("keystore locked");
                break;
            case 0:
                LOG.debug("successfully installed");
                break;
            case -1000:
                LOG.error("unknown certificate type");
                break;
            default:
                LOG.error("unknown response: {}", response);
                break;
        }
    }

    /**
     * Installs a certificate.
     *
     * @param alias     the name by which the certificate will be identified in the keystore
     * @param content   binary representation of the certificate to install
     * @param certType  type of the certificate to install, CERT or PKCS12
     * @param password  password to access the contents
     * @param usage     usage of the certificate
     * @return true if the certificate was successfully installed, false otherwise
     */
    public boolean installWithUsage(final String alias,
                                    final byte[] content,
                                    final CertificateType certType,
                                    final String password,
                                    final CertificateUsage usage) {
        LOG.debug("Installing certificate: {} to {}", alias, usage);
        return installInternal(alias, content, certType, password, usage);
    }

    /**
     * Deletes an entry with the specified alias from the keystore.
     *
     * @param alias  the alias name
     * @param isCa   whether the entry is a CA certificate
     * @return true if the entry is successfully deleted, false if there is no such entry in the keystore
     */
    @Override
    public boolean remove(final String alias, final boolean isCa) {
        LOG.debug("deleting {} | is CA: {}", alias, isCa);

        final boolean deleteSuccess;

        if (isCa) {
            deleteSuccess = keyStore.removeCertificate(0,
                    0,
                    alias);
        } else {
            // Both removals always run and either success counts. The third call below runs as
            // well, but its result is not part of deleteSuccess.
            deleteSuccess = keyStore.removeCertificate(2,
                    0,
                    alias) |    // bitwise OR instead of logical
            keyStore.removeCertificate(1,
                    0,
                    alias);
            keyStore.removeCertificate(2,
                    2,
                    alias);
        }

        LOG.debug("deleting success: {}", deleteSuccess);
        return deleteSuccess;
    }

    /**
     * Installs a certificate.
     *
     * @param alias    the name by which the certificate will be identified in the keystore
     * @param content  binary representation of the certificate to install
     * @param type     type of the certificate to install, CERT or PKCS12
     * @param password password to access the contents
     * @return {@link policy.feature.ApplyResult}.
     */
    @Override
    public ApplyResult install(final String alias,
                               final byte[] content,
                               final CertificateType type,
                               final String password) {
        LOG.debug("Installing certificate: {}", alias);

        // Other types are turned away here, so the -1000 path is never reached from this method.
        // Every install made through it uses USAGE_VPN_AND_APPS.
        if (type != CertificateType.PKCS12 &&
                type != CertificateType.CERT) {
            LOG.error("Unknown certificate type: {}", type);
            return ApplyResult.FAILURE;
        }

        return installInternal(alias, content, type, password, CertificateUsage.USAGE_VPN_AND_APPS) ?
                ApplyResult.SUCCESS :
                ApplyResult.FAILURE;
    }

    public boolean containsAlias(final String alias, final CertificateUsage usage) {
        LOG.debug("alias: {} | usage: {}", alias, usage);

        boolean result = false;

        final int mask = keyStore.getUsageCode(usage);
        // With mask 2 the first listing is skipped, and only listCertificates(2, mask) decides.
        if (mask != 2) {
            result = keyStore.listCertificates(0, mask)
                    .contains(alias);
        }

        if (!result) {
            result = keyStore.listCertificates(2, mask)
                    .contains(alias);
        }

        LOG.debug("is found: {}", result);

        return result;
    }

    @Override
    public boolean hasKeyPair(final String alias) {
        // Looks only under USAGE_VPN_AND_APPS.
        return containsAlias(alias, CertificateUsage.USAGE_VPN_AND_APPS);
    }
}
