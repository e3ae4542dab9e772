/*
 * Installs, removes and looks up certificates through the Symbol proxy CertInstaller bridge, using
 * its named KeyStore and TrustedStore. Each bridge call fetches the installer again and waits up
 * to 1000 ms for it. If the service is not ready, that throws RemoteException, which each public
 * method catches and logs, returning false or FAILURE. Every operation tries several stores and
 * combines the results, so success in one store is usually enough.
 */
package certificate;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.CertInstaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.ApplyResult;

public class SymbolCertInstaller implements VendorCertificateManager {

    private final static Logger LOG = LoggerFactory.getLogger(SymbolCertInstaller.class);
    private static final String FAILED = "failed";

    private final Context context;
    public static final String TRUSTED_STORE_NAME = "TrustedStore";
    public static final String KEY_STORE_NAME = "KeyStore";

    @Inject
    public SymbolCertInstaller(Context context) {
        this.context = context;
    }

    /**
     * A not-ready service is turned into RemoteException, so callers handle it along the same path
     * as a bridge failure.
     */
    private CertInstaller getCertInstaller() throws RemoteException {
        CertInstaller certInstaller = CertInstaller.getInstanceBlocking(context, 1000L);
        if (!certInstaller.isServiceReady()) {
            throw new RemoteException();
        }

        return certInstaller;
    }

    @Override
    public boolean remove(String alias, boolean isCA) {
        LOG.debug("alias = {} | isCA = {} ", alias, isCA);

        try {
            if (isCA) {
                // Both stores are tried even if the first call fails, and removal counts as done
                // if either store removed the alias.
                boolean keystoreSuccess = getCertInstaller().removeCACertificate(alias, KEY_STORE_NAME);
                boolean truststoreSuccess = getCertInstaller().removeCACertificate(alias, TRUSTED_STORE_NAME);

                LOG.debug(" CA_keystore=[{}], CA_truststore=[{}] ", keystoreSuccess, truststoreSuccess);

                return keystoreSuccess || truststoreSuccess;
            } else {
                // The private key result is only logged. The return value depends on removing the
                // client certificate alone.
                boolean privateKeySuccess = getCertInstaller().removePrivateKey(alias);
                boolean keystoreSuccess = getCertInstaller().removeClientCertificate(alias);

                LOG.debug("private_key=[{}], client_keystore=[{}] ", privateKeySuccess, keystoreSuccess);

                return keystoreSuccess;
            }
        } catch (RemoteException e) {
            LOG.debug(FAILED, e);
        }

        return false;
    }

    @Override
    public ApplyResult install(String alias, byte[] certificate, CertificateType certificateType, String password) {
        LOG.debug("alias = {} | cert_type = {} ", alias, certificateType);

        try {

            // A PKCS12 bundle is unpacked by the bridge into client certificates, private keys and
            // CA certificates. It is identified by the store type string rather than by the alias,
            // which is not used on this path.
            CertificateType pkcs12 = CertificateType.PKCS12;
            if (pkcs12 == certificateType) {

                // Each bridge call returns a count, and a count above zero counts as success.
                boolean clientKeystoreSuccess = getCertInstaller().installClientCertificatesFromKeyStore(certificate, password, pkcs12.asString()) > 0;
                boolean privateKeystoreSuccess = getCertInstaller().installPrivateKeysFromKeyStore(certificate, password, pkcs12.asString()) > 0;
                boolean CATruststoreSuccess = getCertInstaller().installCACertificatesFromKeyStore(certificate, password, TRUSTED_STORE_NAME, pkcs12.asString()) > 0;
                boolean CAKeystoreSuccess = getCertInstaller().installCACertificatesFromKeyStore(certificate, password, KEY_STORE_NAME, pkcs12.asString()) > 0;

                LOG.debug("clientcert_to_keystore=[{}], privatekey_to_keystore=[{}], CA_truststore=[{}], CA_keystore=[{}]",
                        clientKeystoreSuccess, privateKeystoreSuccess, CATruststoreSuccess, CAKeystoreSuccess);

                // Success needs both the client certificate and its private key, or a CA copy in
                // either store. For example, a bundle holding only CA certificates succeeds
                // through the CA checks even though the client and key counts are zero.
                if (
                        (clientKeystoreSuccess && privateKeystoreSuccess)
                                || CAKeystoreSuccess
                                || CATruststoreSuccess
                ) {
                    return ApplyResult.SUCCESS;
                }

            } else {

                // Other types are offered to all three targets under the alias, and any single
                // success is enough.
                boolean clientKeystoreSuccess = getCertInstaller().installClientCertificate(alias, certificate);
                boolean CATruststoreSuccess = getCertInstaller().installCACertificate(alias, certificate, TRUSTED_STORE_NAME);
                boolean CAKeystoreSuccess = getCertInstaller().installCACertificate(alias, certificate, KEY_STORE_NAME);

                LOG.debug("client_keystore=[{}], CA_truststore=[{}], CA_keystore=[{}]", clientKeystoreSuccess, CATruststoreSuccess, CAKeystoreSuccess);

                if (clientKeystoreSuccess
                        || CAKeystoreSuccess
                        || CATruststoreSuccess
                ) {
                    return ApplyResult.SUCCESS;
                }
            }
        } catch (RemoteException e) {
            LOG.debug(FAILED, e);
        }

        return ApplyResult.FAILURE;
    }

    @Override
    public boolean hasKeyPair(String alias) {
        LOG.debug("alias = {} ", alias);

        // Checks both CA stores and the client store, and returns true if any of them has info for
        // the alias.
        try {
            boolean CA_Keystore = getCertInstaller().getCACertificateInfo(alias, KEY_STORE_NAME) != null;
            boolean CA_TruststoreSuccess = getCertInstaller().getCACertificateInfo(alias, TRUSTED_STORE_NAME) != null;
            boolean Client_Keystore = getCertInstaller().getClientCertificateInfo(alias) != null;

            LOG.debug("CA_keystore=[{}], CA_truststore=[{}], client_keystore=[{}]", CA_Keystore, CA_TruststoreSuccess, Client_Keystore);

            return CA_Keystore
                    || CA_TruststoreSuccess
                    || Client_Keystore;

        } catch (RemoteException e) {
            LOG.debug(FAILED, e);
        } catch (Exception e) {
            LOG.debug("failed for Exception", e);
        }

        return false;
    }
}
