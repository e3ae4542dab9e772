/*
 * Certificate manager that passes all its collaborators to AbstractCertificateManager; the
 * parent's argument order differs from this constructor's, notably for the pending store and
 * executor. The only behaviour it adds is how pending certificates are cleared: it deletes every
 * pending action of type CREDENTIAL_STORAGE_UNLOCK through the PendingActionManager.
 */
package certificate;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import ds.message.BusMessageFactory;
import strings.StringRetriever;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

public class ServiceCertInstaller extends AbstractCertificateManager {
    /**
     * Not passed to the parent; used only to drop pending credential-storage-unlock actions.
     */
    private final PendingActionManager eventDispatcher;

    @Inject
    public ServiceCertInstaller(CredentialStorage credentialStorage,
                                VendorCertificateManager certificateManager,
                                CertificateRepository2 repository,
                                CertificateStore2 certificateStore,
                                ExecutorService executorService,
                                PendingCertStore pendingCertificateStore,
                                PendingActionManager dispatcher,
                                MessageBus messageBus,
                                CertificateRequestFactory argumentsParser,
                                StringRetriever stringRetriever,
                                BusMessageFactory messageFactory,
                                FeatureReportService reportService) {
        super(credentialStorage, certificateManager, repository, certificateStore, pendingCertificateStore,
                executorService, messageBus, argumentsParser, stringRetriever, messageFactory, reportService);
        this.eventDispatcher = dispatcher;
    }

    /**
     * Clears by action type, so every CREDENTIAL_STORAGE_UNLOCK action is removed, not only those
     * tied to one certificate.
     */
    @Override
    protected void clearPendingCertificates() {
        eventDispatcher.deletePendingActionsOfType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
    }
}
