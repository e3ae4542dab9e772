/*
 * Installs and removes VPN certificates through a VpnCertificateInstaller service and mirrors each
 * successful change into local records. An install updates the metadata repository, saves the
 * content with its password in the certificate store and then sends device information, while a
 * removal deletes the metadata entry. Failed service calls leave local records untouched.
 * Installation checks ask the same service for its certificate list and accept an entry only if
 * its alias matches and the current time falls inside its validity dates. The pending-action
 * manager is used only to clear credential-storage unlock actions.
 */
package certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.honeywell.hsps.certificateservice.CertificateMetaData;

import app.keystore.CredentialStorage;
import ds.message.BusMessageFactory;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import policy.feature.ApplyResult;
import strings.StringRetriever;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateServiceInstaller extends AbstractCertificateManager {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateServiceInstaller.class);
    private final CertificateStore2 certificateStore;
    private final VpnCertificateInstaller certificateService;
    private final PendingActionManager credentialStorage3;
    /**
     * Same repository object that is handed to the superclass as certificateRepository.
     */
    private final CertificateRepository2 metadataStorage;

    @Inject
    public CertificateServiceInstaller(CredentialStorage credentialStorage,
                                       VendorCertificateManager vendorCertificateManager,
                                       CertificateRepository2 certificateRepository,
                                       CertificateStore2 certificateStore,
                                       PendingCertStore installedCertificateStore,
                                       ExecutorService executorService,
                                       MessageBus messageBus,
                                       VpnCertificateInstaller certificateService,
                                       PendingActionManager credentialStorage3Unlock,
                                       CertificateRequestFactory certificateParamsProvider,
                                       StringRetriever stringRetriever,
                                       BusMessageFactory messageFactory,
                                       FeatureReportService featureReportService) {
        super(credentialStorage,
                vendorCertificateManager,
                certificateRepository,
                certificateStore,
                installedCertificateStore,
                executorService,
                messageBus,
                certificateParamsProvider,
                stringRetriever,
                messageFactory,
                featureReportService);

        this.certificateStore = certificateStore;
        this.certificateService = certificateService;
        this.credentialStorage3 = credentialStorage3Unlock;
        this.metadataStorage = certificateRepository;
    }

    /**
     * A missing start or end date is treated as valid. Both bounds are strict: with notBefore at
     * 10:00 and notAfter at 12:00, a check at 11:00 passes, while one at exactly 10:00 or 12:00
     * fails.
     */
    private static boolean isWithinValidity(CertificateMetaData certificateMetaData) {
        if (certificateMetaData.notBefore == null || certificateMetaData.notAfter == null) {
            LOG.warn("metaData doesn't have valid date, assume correct");
            return true;
        }
        Date current = new Date(System.currentTimeMillis());
        return current.after(certificateMetaData.notBefore) && current.before(certificateMetaData.notAfter);
    }

    @Override
    protected boolean removeCertificate(String alias, CertificateMetadata certificateInfo) {
        // The service is asked to remove the alias held in the metadata, not the alias argument,
        // which is only written to the log.
        boolean result = certificateService.removeVpnCertificate(certificateInfo.getAlias());
        if (result) {
            LOG.info("Certificate deleted [{}] from storage", alias);
            // The metadata record is deleted only after the service reports success, so a failed
            // removal keeps it.
            metadataStorage.delete(certificateInfo);
        } else {
            LOG.error("Failed to remove!");
        }
        return result;
    }

    @Override
    protected void clearPendingCertificates() {
        // Only pending actions of type CREDENTIAL_STORAGE_UNLOCK are deleted; other pending types
        // stay.
        credentialStorage3.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
    }

    @Override
    protected ApplyResult installCertificate(String alias,
                                             byte[] content,
                                             CertificateType type,
                                             String password,
                                             CertificateMetadata certificateInfo,
                                             String expectedStoreName) {
        // The content bytes are not passed to the service; they reach the local certificate store
        // only after the service succeeds.
        boolean result = certificateService.installVpnCertificate(alias, password, expectedStoreName);
        if (result) {
            LOG.debug("Certificate [{}] installed, adding to certificateMetadataStorage",
                    certificateInfo.getSerialNumber());
            metadataStorage.update(certificateInfo);
            certificateStore.save(certificateInfo, content, password);
            // Device information is sent after both local writes, so it follows once the metadata
            // and store already hold the new certificate.
            sendDeviceInfo();
        } else {
            LOG.debug("Certificate [{}] failed install using service.", certificateInfo.getSerialNumber());
        }
        return result ? ApplyResult.SUCCESS : ApplyResult.FAILURE;
    }

    @Override
    protected boolean isInstalled(String certificateAlias) {
        // check with "CertificateService", parse  metadata
        com.google.common.base.Optional<List<CertificateMetaData>> certificateMetaDataList;
        try {
            // A null list from the service becomes an absent Optional and ends as not installed; a
            // MobiControlException also yields false instead of propagating.
            certificateMetaDataList = com.google.common.base.Optional.fromNullable(certificateService.listCertificates());
        } catch (MobiControlException e) {
            LOG.error("RemoteException, maybe service was uninstalled: ", e);
            return false;
        }
        if (certificateMetaDataList.isPresent()) {
            for (CertificateMetaData certificateMetaData : certificateMetaDataList.get()) {
                // Entries with a null alias are skipped and the alias comparison is
                // case-sensitive. A matching entry outside its validity dates does not end the
                // search, so a later valid entry with the same alias still counts.
                if (certificateMetaData.alias != null && certificateMetaData.alias.equals(certificateAlias) && isWithinValidity(certificateMetaData)) {
                    LOG.debug("certificate with same alias found: {}", certificateMetaData.toString());
                    return true;
                }
            }
        } else {
            LOG.error("absent certificateMetaDataList");
        }
        LOG.debug("certificate alias {} not found in installed list", certificateAlias);
        return false;
    }


    /**
     * Has no body, so calls to this hook do nothing for this installer.
     */
    @Override
    protected void installAsync() {
    }
}
