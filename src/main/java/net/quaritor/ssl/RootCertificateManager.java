/*
 * Keeps the device's certificate key stores in step with the certificate lists that
 * RootCertificateStorage holds in settings. Each store operation fetches the key store password
 * from KeyStorePasswordProvider, uses it, and clears it in a finally block, so the password lives
 * only for that call. Import reads the MC and enterprise sections plus the legacy root CA, resets
 * the stores, writes the lists back, and asks the connection settings store to back up both
 * sections. Restore reuses import, and agent wipe resets every store and clears the stored
 * settings.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import app.util2.StringUtils;

import java.security.cert.CertificateException;
import java.util.List;

import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import bramemex.ConnectionSettingsStore;

import app.backup.BackupStorage;

@Subscriber
public class RootCertificateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RootCertificateManager.class);

    private final RootCertificateStorage rootCertificateStorage;
    private final KeyStorePasswordProvider keyStorePasswordProvider;

    /**
     * Each store field is chosen by the qualifier annotation on its constructor parameter, and
     * SslModule binds each qualifier to its own provider class.
     */
    private final CertificateStore dsUserTrustedKeyStore;
    private final CertificateStore appCatalogUserTrustedKeyStore;
    private final CertificateStore mobiControlKeyStore;
    private final CertificateStore enterpriseKeyStore;
    private final CertificateStore clientAuthKeyStore;
    /**
     * Used only for backupSection and copyPrefs on the MCCAs and EntCAs sections.
     */
    private final ConnectionSettingsStore connectionSettingsBackupStorage;

    @Inject
    public RootCertificateManager(RootCertificateStorage rootCertificateStorage,
                                  KeyStorePasswordProvider keyStorePasswordProvider,
                                  @DeploymentServerUserTrustedPKI CertificateStore dsUserTrustedKeyStore,
                                  @AppCatalogUserTrustedPKI CertificateStore appCatalogUserTrustedKeyStore,
                                  @MobiControlPKI CertificateStore mobiControlKeyStore,
                                  @EnterprisePKI CertificateStore enterpriseKeyStore,
                                  @ClientAuthPKI CertificateStore clientAuthKeyStore,
                                  ConnectionSettingsStore connectionSettingsBackupStorage) {
        this.rootCertificateStorage = rootCertificateStorage;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.dsUserTrustedKeyStore = dsUserTrustedKeyStore;
        this.appCatalogUserTrustedKeyStore = appCatalogUserTrustedKeyStore;
        this.mobiControlKeyStore = mobiControlKeyStore;
        this.enterpriseKeyStore = enterpriseKeyStore;
        this.clientAuthKeyStore = clientAuthKeyStore;
        this.connectionSettingsBackupStorage = connectionSettingsBackupStorage;

    }
    /**
     * Empties only the client authentication store. resetKeyStores leaves that store alone, so
     * onAgentWipe calls both methods.
     */
    private void resetClientCertificateKeyStore() {
        LOGGER.debug("begin");
        final KeyStorePasswordProvider.KeyStorePassword password = keyStorePasswordProvider.getPassword();
        try {
            clientAuthKeyStore.resetKeyStore(password);
            LOGGER.debug("end");
        } finally {
            // Runs even if resetKeyStore throws, so the password copy is cleared on the error path
            // too.
            KeyStorePasswordProvider.KeyStorePassword.clear(password);
        }
    }

    /**
     * Resets the MC, enterprise and both user-trusted stores with one password, then sets the
     * user-trusted flag back to false because the user-approved certificates are gone. If a reset
     * throws, the later resets and the flag change are skipped, but the password is still cleared.
     */
    private void resetKeyStores() {
        final KeyStorePasswordProvider.KeyStorePassword password = keyStorePasswordProvider.getPassword();
        try {
            mobiControlKeyStore.resetKeyStore(password);
            enterpriseKeyStore.resetKeyStore(password);
            dsUserTrustedKeyStore.resetKeyStore(password);
            appCatalogUserTrustedKeyStore.resetKeyStore(password);
            rootCertificateStorage.setUserTrusted(false);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(password);
        }
    }

    /**
     * Passes the whole list in one call. A CertificateException reaches the caller after the
     * password is cleared.
     */
    private void storeEnterpriseCerts(List<String> enterpriseCerts) throws CertificateException {
        final KeyStorePasswordProvider.KeyStorePassword password = keyStorePasswordProvider.getPassword();
        try {
            enterpriseKeyStore.storeCertificates(enterpriseCerts, password);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(password);
        }
    }

    private void storeMcCerts(List<String> mcCerts) throws CertificateException {
        final KeyStorePasswordProvider.KeyStorePassword password = keyStorePasswordProvider.getPassword();
        try {
            mobiControlKeyStore.storeCertificates(mcCerts, password);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(password);
        }
    }


    /**
     * Delegates to storage, so only the settings-side copies are written here and the key stores
     * themselves are not touched.
     */
    public void backup(final BackupStorage backupStorage) {
        rootCertificateStorage.backup(backupStorage);
    }

    /**
     * Import certificates from storage
     */
    public void importCertificatesFromSettingsStorage() {
        // Without a password nothing is read, so the legacy root CA is not consumed and the stores
        // stay as they were.
        if (!keyStorePasswordProvider.hasPassword()) {
            return;
        }

        List<String> enterpriseCerts = rootCertificateStorage.getEnterpriseRootCertsFromStorage();
        List<String> mcCerts = rootCertificateStorage.getMcRootCertsFromStorage();
        // Reading the legacy root CA also deletes it from settings, so from here on it lives only
        // inside mcCerts. For example, a stored legacy cert plus two MC certs gives a three-item
        // list.
        String fullMDCert = rootCertificateStorage.getRootCaAndDelete();
        if (!StringUtils.isEmpty(fullMDCert)) {
            mcCerts.add(fullMDCert);
        }

        // Returning here when every list is empty keeps the existing stores; importCerts logs the
        // same choice for each section.
        if (StringUtils.isEmpty(fullMDCert) && mcCerts.isEmpty() && enterpriseCerts.isEmpty()) {
            return;
        }

        // Reset first so old entries do not linger beside the imported ones. This also drops
        // user-trusted certificates and clears the user-trusted flag.
        resetKeyStores();

        // Separate try blocks mean a bad MC certificate does not stop the enterprise import; each
        // failure is only logged.
        try {
            storeMcCerts(mcCerts);
        } catch (CertificateException e) {
            LOGGER.error("Error importing MC Certs", e);
        }

        try {
            storeEnterpriseCerts(enterpriseCerts);
        } catch (CertificateException e) {
            LOGGER.error("Error importing Enterprise Certs", e);
        }
        // These section names equal RootCertificateStorage.MC_ROOT_CERT_SECTION and
        // ENT_ROOT_CERT_SECTION.
        connectionSettingsBackupStorage.backupSection("MCCAs");
        connectionSettingsBackupStorage.backupSection("EntCAs");
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe"),
    })
    public void onAgentWipe() {
        LOGGER.debug("begin");
        resetKeyStores();
        resetClientCertificateKeyStore();
        rootCertificateStorage.clear();
    }

    /**
     * Asks the connection settings store to copyPrefs for the MCCAs and EntCAs sections.
     */
    public void removeBackupCertificates() {
        connectionSettingsBackupStorage.copyPrefs("MCCAs");
        connectionSettingsBackupStorage.copyPrefs("EntCAs");
    }

    /**
     * Settings are restored before the import so the import sees the restored sections and legacy
     * root CA. With no password the import does nothing, and the certificates remain only in
     * settings.
     */
    public void restore(final BackupStorage backupStorage) {
        rootCertificateStorage.restore(backupStorage);
        importCertificatesFromSettingsStorage();
    }

    /**
     * setUserTrusted runs only after storeCertificate returns, so a rejected certificate leaves
     * the flag unchanged. The exception is logged and not rethrown, so callers cannot tell the
     * store failed.
     */
    public void storeAppCatalogUserTrustedCert(String cert){
        final KeyStorePasswordProvider.KeyStorePassword password = keyStorePasswordProvider.getPassword();
        try {
            appCatalogUserTrustedKeyStore.storeCertificate(cert, password);
            rootCertificateStorage.setUserTrusted(true);
        } catch (CertificateException e) {
            LOGGER.error("Exception", e);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(password);
        }
    }

    /**
     * Same flow as storeAppCatalogUserTrustedCert but into the deployment server user-trusted
     * store; both methods set the one shared user-trusted flag.
     */
    public void storeDsUserTrustedCert(String cert) {
        // Logs the full certificate text at debug level before storing it.
        LOGGER.debug("{}", cert);
        final KeyStorePasswordProvider.KeyStorePassword password = keyStorePasswordProvider.getPassword();
        try {
            dsUserTrustedKeyStore.storeCertificate(cert, password);
            rootCertificateStorage.setUserTrusted(true);
        } catch (CertificateException e) {
            LOGGER.error("Exception", e);
        } finally {
            KeyStorePasswordProvider.KeyStorePassword.clear(password);
        }
    }
}
