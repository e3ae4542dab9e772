/*
 * ServiceCertInstaller variant in which an enabled enterprise certificate policy lets PKCS12
 * payloads skip the keystore-state check. With the policy enabled, installCertificate goes on to
 * install even while storage is locked. With the policy off, the inherited behaviour applies:
 * queue the certificate and fail. The constructor only adds that policy to the dependencies it
 * forwards to the parent.
 */
package certificate;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import app.enterprise.EnterpriseCertificatePolicy;
import app.keystore.CredentialStorage;
import app.messagebus.MessageBus;
import app.pending.PendingActionManager;
import strings.StringRetriever;
import ds.message.BusMessageFactory;
import kotlin.jvm.internal.Intrinsics;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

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
        // The parent constructor runs before the null checks, so every argument also reaches it
        // unchecked.
        super(keyStoreLockManager, credentialStorageManager, certificateMetadataStorage, dataStorage, executorService, pendingCertificateStore, pendingActionManager, messageBus, certificateParametersProvider, stringRetriever, dsMessageMaker, featureReportService);
        Intrinsics.checkNotNullParameter(keyStoreLockManager, "keyStoreLockManager");
        Intrinsics.checkNotNullParameter(credentialStorageManager, "credentialStorageManager");
        Intrinsics.checkNotNullParameter(certificateMetadataStorage, "certificateMetadataStorage");
        Intrinsics.checkNotNullParameter(dataStorage, "dataStorage");
        Intrinsics.checkNotNullParameter(executorService, "executorService");
        Intrinsics.checkNotNullParameter(pendingCertificateStore, "pendingCertificateStore");
        Intrinsics.checkNotNullParameter(pendingActionManager, "pendingActionManager");
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        Intrinsics.checkNotNullParameter(certificateParametersProvider, "certificateParametersProvider");
        Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
        Intrinsics.checkNotNullParameter(dsMessageMaker, "dsMessageMaker");
        Intrinsics.checkNotNullParameter(featureReportService, "featureReportService");
        Intrinsics.checkNotNullParameter(enterpriseCertificatePolicy, "enterpriseCertificatePolicy");
        // Read on every storage check, so changes to the policy take effect on the next install.
        this.enterprisePolicy = enterpriseCertificatePolicy;
    }

    @Override
    protected boolean isStorageUsable(byte[] data, CertificateType certificateType, String password, CertificateMetadata certificateMetadata, String alias) {
        // All five arguments must be non-null, password included. A null one throws before the
        // policy is consulted.
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(certificateType, "certificateType");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(certificateMetadata, "certificateMetadata");
        Intrinsics.checkNotNullParameter(alias, "alias");
        // The check short-circuits. With the policy enabled the parent method is never called, so
        // no state is logged, nothing is queued and the result is true. With it disabled, a
        // non-USABLE keystore queues the certificate and returns false as in the base class.
        return this.enterprisePolicy.isEnabled() || super.isStorageUsable(data, certificateType, password, certificateMetadata, alias);
    }
}
