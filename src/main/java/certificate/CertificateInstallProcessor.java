/*
 * Installs certificate payloads on a Pipeline and records each outcome twice: a FeatureReport
 * keyed by fingerprint, and an EventReporter entry by payload id. A PKCS12 payload that arrives
 * while the keystore or credential storage is not ready goes into a pending queue and is marked as
 * awaiting user action. Four bus events later drain that queue once storage is ready. install only
 * schedules work and returns UNDEFINED, leaving the real result to the pipeline task.
 */
package certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.feature.PayloadIdentity;
import app.keystore.CredentialStorage;
import app.keystore.KeyStoreState;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.uri.Scheduler;
import execution.Pipeline;
import execution.SimpleTask;
import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import policy.feature.ApplyResult;
import policy.feature.FeatureType;

@Subscriber
public class CertificateInstallProcessor extends AbstractCertificateProcessor {
    /**
     * Delay before feature reports are flushed after one install result has been stored.
     */
    private static final long RETRY_DELAY_MS = 4000L;
    private static final Logger LOG25 = LoggerFactory.getLogger(CertificateInstallProcessor.class);
    private final CertificateInstaller3 certInstaller;
    private final CertificateRepository4 pendingQueue;
    private final FeatureReportService statusReporter2;
    private final Pipeline taskRunner;
    private final CredentialStorage credentialStorage;
    private final Scheduler retryScheduler;
    /**
     * Tells whether credential storage is available; checked together with the keystore state
     * before a PKCS12 install.
     */
    private final CertificateInstaller credentialStatus;

    @Inject
    public CertificateInstallProcessor(CertificateInstaller3 certInstaller, CertificateRepository4 pendingQueue,
                                       CertificateStore2 certificateStore, FeatureReportService statusReporter2,
                                       Pipeline taskRunner, CredentialStorage credentialStorage,
                                       Scheduler retryScheduler, CertificateInstaller credentialStatus,
                                       EventReporter statusReporter) {
        super(certInstaller, certificateStore, statusReporter2, statusReporter);
        this.certInstaller = certInstaller;
        this.pendingQueue = pendingQueue;
        this.statusReporter2 = statusReporter2;
        this.taskRunner = taskRunner;
        this.credentialStorage = credentialStorage;
        this.credentialStatus = credentialStatus;
        this.retryScheduler = retryScheduler;
    }

    private boolean isCredentialStorageReady() {
        return credentialStatus.isAvailable();
    }

    /**
     * Stores the final report with its status, sends success as a boolean to the event reporter,
     * then schedules a flush 4000 ms later.
     */
    private void reportResult(ApplyResult result, PayloadIdentity payload, String fingerprint) {
        statusReporter2.storeReport(FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                .withPayloadIdSource(payload)
                .withParam(fingerprint)
                .withStatus(result)
                .build());

        statusReporter.report(InstallableType.PAYLOAD, payload.getPayloadId(), result == ApplyResult.SUCCESS);

        retryScheduler.postDelayed(statusReporter2::flush, RETRY_DELAY_MS);
    }

    @Override
    public ApplyResult install(CertificatePayload payload) {
        LOG25.debug("Call");

        // An unparseable payload fails at once, and nothing is reported or queued for it.
        Optional<CertificateMetadata> metadata = CertificateUtils.parseCertificateInfo(payload.getCertificateBytes(), payload.getPassword());
        if (!metadata.isPresent()) {
            LOG25.error("metadata is not present");
            return ApplyResult.FAILURE;
        }

        String fingerprint = AbstractCertificateProcessor.getCertificateFingerprint(payload.getCertificateBytes(), payload.getPassword());
        // A report with no status is stored first, so the fingerprint is on record before the
        // asynchronous install finishes.
        statusReporter2.storeReport(FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                .withPayloadIdSource(payload)
                .withParam(fingerprint)
                .build());

        // Queued payloads keep their parsed metadata; the pending status is reported inside the
        // pipeline task, after the queue write.
        if (requiresUserAction(payload)) {
            taskRunner.execute(new SimpleTask<Void, Throwable>() {
                @Override
                protected void executeInternal() {
                    pendingQueue.addCertificate(payload, metadata.get());
                    statusReporter.report(InstallableType.PAYLOAD, payload.getPayloadId(), InstallStatus.PENDING_USER_ACTION);
                }
            });
            // UNDEFINED means the outcome comes later, from installPendingCertificates for queued
            // payloads or from the task below otherwise.
            return ApplyResult.UNDEFINED;
        }

        taskRunner.execute(new SimpleTask<Void, Throwable>() {
            @Override
            protected void executeInternal() {
                LOG25.debug("adding certificate");
                // Runs on the pipeline, so reportResult gets the installer's real result; for
                // example, SUCCESS sends true to the event reporter.
                ApplyResult result = certInstaller.installCertificate(payload);
                reportResult(result, payload, fingerprint);
            }
        });

        return ApplyResult.UNDEFINED;
    }

    /**
     * Installs every queued payload in order, stores a report for each and notifies the event
     * reporter, then clears the queue and flushes once. The queue is cleared only after the loop
     * ends, so an exception inside the loop leaves it uncleared.
     */
    void installPendingCertificates() {
        LOG25.debug("Call");
        List<CertificatePayload> certificates = pendingQueue.getCertificates();
        // An empty queue returns before the flush, so no flush is sent.
        if (certificates.isEmpty()) {
            LOG25.debug("no pending certs to install");
            return;
        }

        for (CertificatePayload payload : certificates) {
            ApplyResult result = certInstaller.installCertificate(payload);
            String fingerprint = AbstractCertificateProcessor.getCertificateFingerprint(payload.getCertificateBytes(), payload.getPassword());

            FeatureReport report = FeatureReport.newBuilder(FeatureType.CERTIFICATE)
                    .withPayloadIdSource(payload)
                    .withParam(fingerprint)
                    .withStatus(result)
                    .build();
            // The event report uses the param and status returned by storeReport, not the locally
            // built values.
            FeatureReport stored = statusReporter2.storeReport(report);
            statusReporter.report(InstallableType.PAYLOAD, stored.getParam(),
                    stored.getStatus() == ApplyResult.SUCCESS);
        }
        pendingQueue.clear();
        statusReporter2.flush();
    }

    /**
     * Each of these events retries the queue, but only when the keystore state is USABLE and
     * credential storage is available; otherwise nothing happens until the next event.
     */
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @Subscription("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET"),
            @Subscription("net.quaritor.mobicontrol.PLATFORM_SERVICE_READY")
    })
    public void onStartupEvent() {
        if (isStorageUsable() && isCredentialStorageReady()) {
            taskRunner.execute(new SimpleTask<Void, Throwable>() {
                @Override
                protected void executeInternal() {
                    // On the pipeline, any pending unlock request is cancelled before the queue is
                    // drained.
                    credentialStorage.cancelPendingUnlock();
                    installPendingCertificates();
                }
            });
        }
    }

    // PKCS12 payloads are queued until the credential storage can take them
    protected boolean requiresUserAction(CertificatePayload payload) {
        // Example: a CERT payload is never queued. A PKCS12 payload is queued when the state is
        // anything but USABLE or when isAvailable returns false; short-circuiting means neither
        // check runs for other types.
        return CertificateType.PKCS12 == payload.getCertType()  && (!isStorageUsable() || !isCredentialStorageReady());
    }

    protected boolean isStorageUsable() {
        KeyStoreState storeState = credentialStorage.getState();
        if (storeState != KeyStoreState.USABLE) {
            LOG25.warn("Certificate storage is unusable. State[{}]", storeState);
            return false;
        }
        return true;
    }
}
