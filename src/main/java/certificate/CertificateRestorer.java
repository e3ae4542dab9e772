/*
 * When the device is unlocked or administration is enabled and the master certificate is missing,
 * unlocks the credential storage, then reinstalls the master certificate followed by every
 * certificate the repository lists. Unlocking happens on the calling thread, and installing runs
 * on the injected executor. Each restored certificate's type is chosen from its bytes, and its
 * result is only logged.
 */
package certificate;

import com.google.inject.Inject;

import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.Preconditions2;
import policy.feature.ApplyResult;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CertificateRestorer {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateRestorer.class);
    private final CredentialStorage credentialStorage;
    private final VendorCertificateManager certStorage;
    private final CertificateDataSource certDataSource;
    private final CertificateRepository3 certRepository;
    private final MasterCertificateInstaller2 masterInstaller;
    private final ExecutorService executor;

    @Inject
    public CertificateRestorer(CredentialStorage storage, VendorCertificateManager certStorage, CertificateDataSource certDataSource, CertificateRepository3 certRepository, MasterCertificateInstaller2 masterInstaller, ExecutorService executor) {

        this.credentialStorage = storage;
        this.certStorage = certStorage;
        this.certDataSource = certDataSource;
        this.certRepository = certRepository;
        this.masterInstaller = masterInstaller;
        this.executor = executor;
    }

    /**
     * A null listing means there is nothing to restore; an empty one just skips the loop.
     */
    private void restoreCertificates() {
        List<CertificateMetadata> certificates = certRepository.listCertificates();
        if (certificates == null) {
            return;
        }
        for (CertificateMetadata info : certificates) {
            LOG.debug("{} certs to be installed ... ", info.getAlias());
            byte[] certRawData = certDataSource.getContent(info);
            Preconditions2.checkNotNullWithMessage(certRawData, "rawData should not be null");
            if (certRawData != null) {
                // Bytes that parse as a plain certificate install as CERT; anything else is tried
                // as PKCS12 with the stored password.
                CertificateType certType = CertificateUtils.isParsableCertificate(certRawData) ? CertificateType.CERT : CertificateType.PKCS12;
                String password = certDataSource.getPassword(info);
                // A failed install is logged and the loop goes on, so later certificates are still
                // tried.
                boolean isSuccess = certStorage.install(info.getAlias(), certRawData, certType, password) == ApplyResult.SUCCESS;
                LOG.debug("restoring certificate with alias {}: success: {} ", info.getAlias(), isSuccess);
            }
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @Subscription("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.admin.onEnabled")
    })
    public void onUnlockEvent(Message2 message) {
        LOG.debug("message:{}", message);
        // Restoring is only needed while the master certificate is missing
        if (masterInstaller.isMasterCertificateAbsent()) {
            // Only the two password-required states lead to an unlock attempt; other states go
            // straight to the usability check.
            KeyStoreState state = credentialStorage.getState();
            if (state == KeyStoreState.REQUIRE_STORAGE_PASSWORD || state == KeyStoreState.REQUIRE_DEVICE_PASSWORD) {
                // The device serial is used as the storage password. If it is rejected, the
                // credentials are reset and the same password is tried once more. That second
                // result is not checked here; the isUsable test below decides.
                String password = credentialStorage.getDeviceSerial();
                if (!credentialStorage.unlockWithPassword(password)) {
                    LOG.warn("Failed to unlock the credentials storage. Reset and init the storage.");
                    credentialStorage.resetCredentials();
                    credentialStorage.unlockWithPassword(password);
                }
            }
            // If storage is still unusable, nothing is submitted, and the next subscribed event
            // tries again.
            if (credentialStorage.isUsable()) {
                executor.submit(new Runnable() {
                    public void run() {
                        LOG.debug("Credentials Storage is unlocked, restoring certificates ");
                        // Runs on the executor; the master certificate is installed before the
                        // repository certificates.
                        masterInstaller.installMasterCertificate();
                        restoreCertificates();
                    }
                });
            }
        }
    }
}
