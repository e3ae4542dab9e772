/*
 * Installs PKCS certificates through the shared CertificateInstallProcessor flow, passing every
 * injected collaborator to the parent constructor unchanged. Its only own behaviour is the answer
 * it gives when asked whether user action is needed before an install.
 */
package certificate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.keystore.CredentialStorage;
import app.uri.Scheduler;
import execution.Pipeline;
import installation.EventReporter;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

public class Android10CertInstaller extends CertificateInstallProcessor {
  private static final Logger log = LoggerFactory.getLogger(Android10CertInstaller.class);

  @Inject
  public Android10CertInstaller(CertificateInstaller3 certificateInstaller,
                                CertificateRepository4 certificateRepository,
                                CertificateStore2 certificateStore,
                                FeatureReportService featureReportService,
                                Pipeline pipeline,
                                CredentialStorage credentialStorage,
                                Scheduler scheduler,
                                CertificateInstaller keyManager, EventReporter eventReporter) {
    super(certificateInstaller, certificateRepository, certificateStore, featureReportService,
            pipeline, credentialStorage, scheduler, keyManager, eventReporter);
  }

  /**
   * Returns false for every payload, without looking at the payload or at credential storage
   * state, so the parent is never told to wait for the user here. The debug line is written on
   * each call.
   */
  @Override
  protected boolean requiresUserAction(CertificatePayload certificatePayload) {
    log.debug("Device pin is not required on Android 10 for PKCS cert installation");
    return false;
  }
}
