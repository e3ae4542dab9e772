/*
 * Restores saved certificates once credential storage can be used. Four message-bus events all
 * trigger the same check. If the master certificate is missing, the worker tries to unlock storage
 * with the device serial, resetting the storage when that fails. If storage is then usable, a
 * background task installs the master certificate and reinstalls every certificate the repository
 * lists, using the content and password from the data source. Per-certificate results are only
 * logged.
 */
package certificate;

import com.google.inject.Inject;

import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import policy.feature.ApplyResult;
import app.util2.Preconditions2;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CertificateRestoreWorker {
    private static final Logger log = LoggerFactory.getLogger(CertificateRestoreWorker.class);

    private final CredentialStorage credentialStorage;
    /**
     * Despite the field name, this holds the VendorCertificateManager that performs each restore
     * install.
     */
    private final VendorCertificateManager certificateInstaller;
    private final CertificateDataSource certificateSerializer;
    private final CertificateRepository3 certificateRepository;
    /**
     * Despite the field name, this is the MasterCertificateInstaller; it both gates the work and
     * installs the master certificate.
     */
    private final MasterCertificateInstaller unlockSettings;
    private final ExecutorService executor;

    @Inject
    public CertificateRestoreWorker(CredentialStorage credentialStorage,
                                    VendorCertificateManager certificateHelper,
                                    CertificateDataSource certificateSerializer,
                                    CertificateRepository3 certificateRepository,
                                    MasterCertificateInstaller unlockSettings,
                                    ExecutorService executor) {
        this.credentialStorage = credentialStorage;
        this.certificateInstaller = certificateHelper;
        this.certificateSerializer = certificateSerializer;
        this.certificateRepository = certificateRepository;
        this.unlockSettings = unlockSettings;
        this.executor = executor;
    }

    /**
     * Runs on the executor thread. A null list means nothing to restore, and an entry whose
     * content is null is skipped by the check below, so one bad entry does not stop the rest.
     */
    private void restoreCertificates() {
        List<CertificateMetadata> certificates = certificateRepository.listCertificates();
        if (certificates != null) {
            for (CertificateMetadata metadata : certificates) {
                log.debug("{} certs to be installed ... ", metadata.getAlias());
                byte[] rawBytes = certificateSerializer.getContent(metadata);
                Preconditions2.checkNotNullWithMessage(rawBytes, "rawData should not be null");
                if (rawBytes != null) {
                    // The type is inferred from the bytes: content that parses as a certificate is
                    // installed as CERT, and anything else is treated as PKCS12.
                    CertificateType type = (CertificateUtils.isParsableCertificate(rawBytes)) ?
                            CertificateType.CERT : CertificateType.PKCS12;

                    String password = certificateSerializer.getPassword(metadata);

                    // A failed install only shows up in the debug log; the loop continues with the
                    // next entry.
                    boolean success = certificateInstaller.install(metadata.getAlias(), rawBytes, type, password) == ApplyResult.SUCCESS;
                    log.debug("Restoring certificate with alias {}: success: {} ", metadata.getAlias(), success);

                }
            }
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @Subscription("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.admin.onEnabled")
    })
    public void onCredentialEvent() {
        // All work depends on the master certificate being missing, so once it is installed these
        // events do nothing.
        if (unlockSettings.isMasterCertificateMissing()) {
            KeyStoreState keyStoreState = credentialStorage.getState();
            // An unlock is attempted only in these two locked states; in any other state the code
            // goes straight to the usability check.
            if (keyStoreState == KeyStoreState.REQUIRE_STORAGE_PASSWORD
                    || keyStoreState == KeyStoreState.REQUIRE_DEVICE_PASSWORD) {
                String identifier = credentialStorage.getDeviceSerial();
                // If the serial does not unlock the storage, the storage is reset and unlocked
                // once more. The second result is ignored because isUsable() below decides whether
                // the restore runs.
                if (!credentialStorage.unlockWithPassword(identifier)) {
                    log.warn("Failed to unlock the credentials storage. Reset and init the storage.");
                    credentialStorage.resetCredentials();
                    credentialStorage.unlockWithPassword(identifier);
                }
            }

            boolean storageUnlocked = credentialStorage.isUsable();
            if (storageUnlocked) {
                // Restoring is handed to the executor so the event callback returns at once. The
                // master certificate is installed before the listed certificates are restored.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        log.debug("Credentials Storage is unlocked, restoring certificates ");
                        unlockSettings.installMasterCertificate();
                        restoreCertificates();
                    }
                });
            }
        }
    }
}
