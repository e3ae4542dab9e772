/*
 * Supplies a new EnrollmentTask per command, handing it the message bus, enrollment model factory
 * and controller, connectivity state, wipe manager, event logger, root certificate storage and
 * manager, both connection settings, the string retriever and the audit sink.
 * SecureOperationFactory also calls createOperation directly and casts the result to
 * EnrollmentTask, so the object returned here must stay an EnrollmentTask.
 */
package operations;

import com.google.inject.Inject;

import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;
import audit.AuditSink;
import app.enrollment5.EnrollmentTask;
import enrollment2.BaseEnrollmentController;
import enrollment2.EnrollmentModelFactory;
import app.events2.MessageSender;
import app.messagebus.MessageBus;
import app.netinfo.ConnectivityState;
import app.netinfo.WipeManager;

import eventlog.EventLogger;
import strings.StringRetriever;

public class CertificateOperationFactory extends OperationFactory {
    private final RootCertificateManager certificateManager;
    private final StringRetriever provider4;
    private final ConnectionSettings clock;
    private final RootCertificateStorage certificateStorage;
    private final EnrollmentModelFactory certificateGateway;
    private final ConnectivityState settingsSource;
    private final BaseEnrollmentController certificateSource;
    private final MessageBus scheduler;
    private final WipeManager statusSource;
    private final ConnectionSettings2 notifier;
    private final AuditSink policy;

    @Inject
    public CertificateOperationFactory(MessageBus scheduler, EnrollmentModelFactory certificateGateway, BaseEnrollmentController certificateSource, ConnectionSettings clock, ConnectionSettings2 notifier, ConnectivityState settingsSource, WipeManager statusSource, EventLogger settings, RootCertificateStorage certificateStorage, RootCertificateManager certificateManager, StringRetriever provider4, AuditSink policy) {
        super(provider4, settings);
        this.scheduler = scheduler;
        this.certificateGateway = certificateGateway;
        this.certificateSource = certificateSource;
        this.settingsSource = settingsSource;
        this.statusSource = statusSource;
        this.certificateStorage = certificateStorage;
        this.certificateManager = certificateManager;
        this.notifier = notifier;
        this.clock = clock;
        this.provider4 = provider4;
        this.policy = policy;
    }

    @Override
    protected MessageSender createOperation() {
        // The task's parameter order differs from the constructor's: ConnectivityState and
        // WipeManager come right after the controller, and the ConnectionSettings2 value comes
        // before ConnectionSettings. Any reordering must follow EnrollmentTask's signature rather
        // than the field list.
        return new EnrollmentTask(scheduler, certificateGateway,
                certificateSource, settingsSource, statusSource, getSettings(),
                certificateStorage, certificateManager, notifier, clock, provider4, policy);
    }
}
