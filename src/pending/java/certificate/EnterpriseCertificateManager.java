package certificate;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import app.enterprise.EnterpriseCertificatePolicy;
import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import app.strings.StringRetriever;
import ds.message.BusMessageFactory;
import app.collections.t_2;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

/**
 * Enterprise variant of the service installer. It treats storage as usable whenever the enterprise
 * certificate policy is enabled.
 */
public final class EnterpriseCertificateManager extends ServiceCertInstaller {
    private final EnterpriseCertificatePolicy enterprisePolicy;

    @Inject
    public EnterpriseCertificateManager(CredentialStorage keyStoreLockManager,
                                   VendorCertificateManager credentialStorageManager,
                                   CertificateRepository2 certificateMetadataStorage,
                                   CertificateStore2 dataStorage,
                                   ExecutorService executorService,
                                   PendingCertStore pendingCertificateStore,
                                   PendingActionManager pendingActionManager,
                                   MessageBus messageBus,
                                   CertificateRequestFactory certificateParametersProvider,
                                   StringRetriever stringRetriever,
                                   BusMessageFactory dsMessageMaker,
                                   FeatureReportService featureReportService,
                                   EnterpriseCertificatePolicy enterpriseCertificatePolicy) {
        // The super constructor receives every argument before the calls below run. The policy is
        // stored only after they complete.
        super(keyStoreLockManager, credentialStorageManager, certificateMetadataStorage, dataStorage, executorService, pendingCertificateStore, pendingActionManager, messageBus, certificateParametersProvider, stringRetriever, dsMessageMaker, featureReportService);
        t_2.f(keyStoreLockManager, "keyStoreLockManager");
        t_2.f(credentialStorageManager, "credentialStorageManager");
        t_2.f(certificateMetadataStorage, "certificateMetadataStorage");
        t_2.f(dataStorage, "dataStorage");
        t_2.f(executorService, "executorService");
        t_2.f(pendingCertificateStore, "pendingCertificateStore");
        t_2.f(pendingActionManager, "pendingActionManager");
        t_2.f(messageBus, "messageBus");
        t_2.f(certificateParametersProvider, "certificateParametersProvider");
        t_2.f(stringRetriever, "stringRetriever");
        t_2.f(dsMessageMaker, "dsMessageMaker");
        t_2.f(featureReportService, "featureReportService");
        t_2.f(enterpriseCertificatePolicy, "enterpriseCertificatePolicy");
        this.enterprisePolicy = enterpriseCertificatePolicy;
    }

    @Override
    protected boolean isStorageUsable(byte[] data, CertificateType certificateType, String password, CertificateMetadata certificateMetadata, String alias) {
        t_2.f(data, "data");
        t_2.f(certificateType, "certificateType");
        t_2.f(password, "password");
        t_2.f(certificateMetadata, "certificateMetadata");
        t_2.f(alias, "alias");
        // The short-circuit means an enabled policy returns true without reading the key store
        // state and without queueing anything. Otherwise the base check runs, which queues the
        // certificate when the store is unusable.
        return this.enterprisePolicy.isEnabled() || super.isStorageUsable(data, certificateType, password, certificateMetadata, alias);
    }
}
