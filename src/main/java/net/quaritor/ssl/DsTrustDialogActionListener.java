/*
 * Reacts to the outcome of a trust dialog by filling in three hooks of
 * BaseTrustDialogActionListener. On acceptance, a silent connect is sent only when the agent has
 * no device id yet. On rejection, un-enroll and settings-required messages are sent only when the
 * configuration is ready. The certificate text is stored through RootCertificateManager as a
 * user-trusted certificate.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.control.MessageType;
import app.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsTrustDialogActionListener extends BaseTrustDialogActionListener {

    private final static Logger LOGGER = LoggerFactory.getLogger(DsTrustDialogActionListener.class);
    private final RootCertificateManager rootCertificateManager;
    private final EnrollmentManager agentManager;
    private final MessageBus messageBus;

    @Inject
    public DsTrustDialogActionListener(RootCertificateManager rootCertificateManager,
                                       final MessageBus messageBus,
                                       final EnrollmentManager agentManager) {
        this.messageBus = messageBus;
        this.agentManager = agentManager;
        this.rootCertificateManager = rootCertificateManager;
    }

    @Override
    protected void notifyOnCertificateAccepted() {
        if (!agentManager.hasDeviceId()) {
            // When a device id already exists, acceptance sends nothing.
            messageBus.send(MessageType.CONNECT_SILENT.asMessage());
        }
    }

    @Override
    protected void notifyOnCertificateRejected() {
        if (agentManager.isConfigReady()) {
            LOGGER.warn("un-enrolling agent now ..");
            // UNENROLL_AGENT is sent before SETTINGS_REQUIRED, so the bus receives the un-enroll
            // request first.
            messageBus.send(MessageType.UNENROLL_AGENT.asMessage());
            messageBus.send(MessageType.SETTINGS_REQUIRED.asMessage());
        }
    }

    @Override
    protected void storeCertificate(final String certificate) {
        // The full certificate text is written to the debug log before it is stored.
        LOGGER.debug("{}", certificate);
        rootCertificateManager.storeDsUserTrustedCert(certificate);
    }

}
