/*
 * Variant of CertificateInstallProcessor that forwards all injected collaborators unchanged to the
 * parent. The parent is told user action is required whenever credential storage is not usable.
 */
package certificate;

import com.google.inject.Inject;

import app.keystore.CredentialStorage;
import app.uri.Scheduler;
import execution.Pipeline;
import installation.EventReporter;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

public class LegacyPinCertInstaller extends CertificateInstallProcessor {

    @Inject
    public LegacyPinCertInstaller(CertificateInstaller3 certificateInstaller,
                                  CertificateRepository4 certificateRepository,
                                  CertificateStore2 certificateStore,
                                  FeatureReportService featureReportService,
                                  Pipeline pipeline,
                                  CredentialStorage credentialStorage,
                                  Scheduler scheduler,
                                  CertificateInstaller keyManager,
                                  EventReporter eventReporter) {
        super(certificateInstaller, certificateRepository, certificateStore, featureReportService, pipeline,
                credentialStorage, scheduler, keyManager, eventReporter);
    }

    /**
     * Unlike Android10CertInstaller, the answer depends on storage state rather than on the
     * payload: a usable storage means no user action is needed.
     */
    @Override
    protected boolean requiresUserAction(CertificatePayload certificatePayload) {
        return !isStorageUsable();
    }
}
