/*
 * Supplies a new EnrollmentTask2 per command from the enrollment model factory, root certificate
 * storage and manager, connection settings, enrollment controller, the protocol-keyed download
 * request factories, the string retriever and the event logger held by the base class.
 * createOperation does not declare OperationException, so the NoVersionTask fallback in the base
 * class does not apply to these tasks.
 */
package operations;

import com.google.inject.Inject;

import net.quaritor.ssl.RootCertificateManager;
import net.quaritor.ssl.RootCertificateStorage;

import java.util.Map;

import app.accounts.ConnectionSettings;
import app.download3.DownloadRequestFactory;
import app.download3.Protocol;
import enrollment2.BaseEnrollmentController;
import enrollment2.EnrollmentModelFactory;
import app.enrollment5.EnrollmentTask2;
import app.events2.MessageSender;

import eventlog.EventLogger;
import strings.StringRetriever;

public class CertificateStoreOperationFactory extends OperationFactory {
    private final RootCertificateManager certificateManager;
    private final ConnectionSettings clock;
    private final RootCertificateStorage certificateStorage;
    private final EnrollmentModelFactory gateway;
    private final BaseEnrollmentController certificateSource;
    /**
     * Download request factories keyed by Protocol. The map is stored once and handed to each task
     * as the same reference, so every task built here sees the same entries.
     */
    private final Map<Protocol, DownloadRequestFactory> handlers;
    private final StringRetriever provider8;

    @Inject
    public CertificateStoreOperationFactory(EnrollmentModelFactory gateway, RootCertificateStorage certificateStorage, RootCertificateManager certificateManager, ConnectionSettings clock, BaseEnrollmentController certificateSource, Map<Protocol, DownloadRequestFactory> handlers, StringRetriever provider8, EventLogger settings) {
        super(provider8, settings);
        this.gateway = gateway;
        this.certificateStorage = certificateStorage;
        this.certificateManager = certificateManager;
        this.clock = clock;
        this.certificateSource = certificateSource;
        this.handlers = handlers;
        this.provider8 = provider8;
    }

    @Override
    protected MessageSender createOperation() {
        return new EnrollmentTask2(gateway, certificateStorage, certificateManager, clock, certificateSource, handlers, provider8, getSettings());
    }
}
