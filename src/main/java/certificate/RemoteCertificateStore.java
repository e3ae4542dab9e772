/*
 * Implements the vendor certificate manager on top of the CertInstaller service client. Each
 * operation fans out over several store calls, and their boolean results are folded into one
 * answer. Removal and lookup separate CA certificates, held in KeyStore and TrustedStore, from
 * client certificates with private keys. Installation sends PKCS12 data to the keystore-file
 * import calls and any other type to the single-certificate calls. A RemoteException is caught and
 * logged at debug level, and the method then reports failure instead of throwing.
 */
package certificate;

import android.os.RemoteException;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

/**
 * Installs and removes certificates in the KeyStore and TrustedStore through the CertInstaller service.
 */
public class RemoteCertificateStore implements VendorCertificateManager {

    private static final Logger LOG = LoggerFactory.getLogger (RemoteCertificateStore.class);
    private final CertInstallerServiceClient remoteService;
    /**
     * Log text shared by the three catch blocks.
     */
    String failureMessage = "[execute] failed";

    @Inject
    public RemoteCertificateStore(CertInstallerServiceClient remoteService) {
        this.remoteService = remoteService;
    }

    @Override
    public boolean remove(final String alias, final boolean isCA) {
        LOG.debug("[Start] : alias = {} | isCA = {} ", alias, isCA);
        try {
            if (isCA) {
                // Both stores are tried, even when the first succeeds; removal counts as done when
                // either store reports success.
                boolean ca_keystore = remoteService.removeCaCertificate(alias, CertInstallerServiceClient.KEY_STORE);
                boolean ca_truststore = remoteService.removeCaCertificate(alias, CertInstallerServiceClient.TRUSTED_STORE);

                LOG.debug("[End] : CA_keystore=[{}], CA_truststore=[{}] ", ca_keystore, ca_truststore);
                return (ca_keystore || ca_truststore);
            } else {
                // The private key is removed first, but only the client certificate result decides
                // the return value.
                boolean private_key = remoteService.removePrivateKey2(alias);
                boolean client_keystore = remoteService.removeClientCertificate2(alias);
                LOG.debug("[End] : private_key=[{}], client_keystore=[{}] ", private_key, client_keystore);

                return client_keystore;
            }
        } catch (RemoteException e) {
            // A RemoteException from any call yields false, even if an earlier call in this method
            // had already succeeded.
            LOG.debug(failureMessage, e);
        }
        return false;
    }

    @Override
    public ApplyResult install(final String alias,
                               final byte[] certificate,
                               final CertificateType certType,
                               final String password) {
        LOG.debug("[Start] : alias = {} | cert_type = {} ", alias, certType);

        try {
            // determine if certificate is a pkcs12 or not
            if (CertificateType.PKCS12 == certType) {
                // All four imports run regardless of earlier results, and the method's alias
                // argument goes to none of them.
                boolean is_clientcert = remoteService.installClientCertificatesFromKeyStore2(certificate, password, certType.asString());
                boolean is_PvtKey = remoteService.installPrivateKeysFromKeyStore2(certificate, password, certType.asString());
                boolean ca_truststore = remoteService.installCaCertificatesFromKeyStore(certificate, password, CertInstallerServiceClient.TRUSTED_STORE, certType.asString());
                boolean ca_keystore = remoteService.installCaCertificatesFromKeyStore(certificate, password, CertInstallerServiceClient.KEY_STORE, certType.asString());

                LOG.debug("[End] : clientcert_to_keystore=[{}], privatekey_to_keystore=[{}], CA_truststore=[{}], CA_keystore=[{}]",
                        is_clientcert, is_PvtKey, ca_truststore, ca_keystore);

                // Success needs both the client certificate and its private key, or a CA import
                // into either store. For example, client true, key false and both CA results false
                // gives FAILURE.
                if ((is_clientcert && is_PvtKey) || ca_truststore || ca_keystore) {
                    return ApplyResult.SUCCESS;
                }

            } else { //for other certificate types
                // The same alias and bytes are offered to the client store and to both CA stores;
                // any one success is enough.
                boolean client_keystore = remoteService.installClientCertificate2(alias, certificate);
                boolean ca_truststore = remoteService.installCaCertificate(alias, certificate, CertInstallerServiceClient.TRUSTED_STORE);
                boolean ca_keystore = remoteService.installCaCertificate(alias, certificate, CertInstallerServiceClient.KEY_STORE);

                LOG.debug("[End] : client_keystore=[{}], CA_truststore=[{}], CA_keystore=[{}]", client_keystore, ca_truststore, ca_keystore);

                if (client_keystore || ca_truststore || ca_keystore) {
                    return ApplyResult.SUCCESS;
                }
            }

        } catch (RemoteException e) {
            // A RemoteException from any call yields FAILURE, even if an earlier call here had
            // succeeded.
            LOG.debug(failureMessage, e);
        }

        return ApplyResult.FAILURE;
    }

    @Override
    public boolean hasKeyPair(final String alias) {
        LOG.debug("[Start] : alias = {} ", alias);

        try {
            // A non-null info byte array counts as present.
            boolean ca_keystore = (null != remoteService.getCaCertificateInfo(alias, CertInstallerServiceClient.KEY_STORE));
            boolean ca_truststore = (null != remoteService.getCaCertificateInfo(alias, CertInstallerServiceClient.TRUSTED_STORE));
            boolean client_keystore = (null != remoteService.getClientCertificateInfo2(alias));
            // The TrustedStore lookup is logged but does not affect the result; only the KeyStore
            // CA and client lookups decide it.
            LOG.debug("[End] : CA_keystore=[{}], CA_truststore=[{}], client_keystore=[{}]", ca_keystore, ca_truststore, client_keystore);

            //return pkcs12 or cert installed or not
            return ca_keystore || client_keystore;
        } catch (RemoteException e) {
            // A RemoteException gives false, the same answer as not found.
            LOG.debug(failureMessage, e);
        }

        return false;
    }

}
