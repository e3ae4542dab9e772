/*
 * Per command, combines a new EnrollmentTask taken from the injected CertificateOperationFactory
 * with the enrollment manager, connectivity state, network blacklist, ConnectionSettings2, the two
 * qualified EnrollmentResultProvider bindings, the string retriever and the audit sink. The inner
 * task is built by the certificate factory's own createOperation, so it carries that factory's
 * event logger and dependencies, not this one's.
 */
package operations;

import com.google.inject.Inject;

import enrollment.redirect.PasswordPolicyBinding;
import enrollment.redirect.PasswordValidatorBinding;
import enrollment.screen.EnrollmentResultProvider;

import app.accounts.ConnectionSettings2;
import app.agent.EnrollmentManager;
import audit.AuditSink;
import app.enrollment5.EnrollmentTask;
import app.enrollment5.TallaZoTask;
import app.events2.MessageSender;
import app.netinfo.ConnectivityState;
import app.netinfo.NetworkBlacklist;

import eventlog.EventLogger;
import strings.StringRetriever;

/**
 * Wraps a certificate enrollment task in a TallaZoTask.
 */
public class SecureOperationFactory extends OperationFactory {
    private final EnrollmentManager gateway;
    @PasswordValidatorBinding
    private final EnrollmentResultProvider secondaryLoader;
    @PasswordPolicyBinding
    private final EnrollmentResultProvider primaryLoader;
    private final CertificateOperationFactory factory;
    private final ConnectivityState settingsSource;
    private final ConnectionSettings2 notifier;
    private final NetworkBlacklist statusSource;
    private final StringRetriever provider10;
    private final AuditSink policy;

    @Inject
    public SecureOperationFactory(CertificateOperationFactory factory, EnrollmentManager gateway, EventLogger settings, ConnectivityState settingsSource, NetworkBlacklist statusSource, ConnectionSettings2 notifier, @PasswordPolicyBinding EnrollmentResultProvider primaryLoader, @PasswordValidatorBinding EnrollmentResultProvider secondaryLoader, StringRetriever provider10, AuditSink policy) {
        super(provider10, settings);
        this.factory = factory;
        this.gateway = gateway;
        this.settingsSource = settingsSource;
        this.statusSource = statusSource;
        this.notifier = notifier;
        this.primaryLoader = primaryLoader;
        this.secondaryLoader = secondaryLoader;
        this.provider10 = provider10;
        this.policy = policy;
    }

    @Override
    protected MessageSender createOperation() {
        // Calls the certificate factory's createOperation directly, bypassing its buildOperation,
        // and casts the result; the cast holds because that method builds an EnrollmentTask. The
        // primary loader comes from the PasswordPolicyBinding qualifier and the secondary loader
        // from PasswordValidatorBinding.
        return new TallaZoTask((EnrollmentTask) factory.createOperation(), getSettings(), gateway, settingsSource, statusSource, notifier, primaryLoader, secondaryLoader, provider10, policy);
    }
}
