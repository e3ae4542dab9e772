/*
 * Singleton certificate manager built on AbstractCertificateManager. Every collaborator except the
 * pending action manager passes straight to the parent. Its own behavior is limited to the
 * clearing hook, which works on pending actions rather than on the pending certificate store.
 */
package certificate;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import ds.message.BusMessageFactory;
import strings.StringRetriever;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

/**
 * Removes pending credential storage unlock actions when pending certificates are cleared.
 */
@Singleton
public class CredentialStorageInstaller extends AbstractCertificateManager {

    /**
     * Held only for the clearing hook below.
     */
    private final PendingActionManager credentialEvents;

    @Inject
    public CredentialStorageInstaller(VendorCertificateManager certificateManager, CredentialStorage credentialStorage,
                                      CertificateRepository2 metadataStorage, CertificateStore2 certificateStore,
                                      PendingCertStore pendingCertStore, ExecutorService executorService,
                                      MessageBus messageBus, PendingActionManager credentialEvents,
                                      CertificateRequestFactory parametersProvider,
                                      StringRetriever stringRetriever,
                                      BusMessageFactory dsMessageMaker,
                                      FeatureReportService featureReportService) {
        // The parent takes credentialStorage before certificateManager, the reverse of this
        // constructor's order, so keep the two in step when editing either signature.
        super(credentialStorage, certificateManager, metadataStorage, certificateStore, pendingCertStore,
                executorService, messageBus, parametersProvider, stringRetriever, dsMessageMaker, featureReportService);
        this.credentialEvents = credentialEvents;
    }

    @Override
    protected void clearPendingCertificates() {
        // Filters by action type alone, with no per-certificate condition, so every unlock action
        // of this type is removed.
        credentialEvents.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
    }
}
