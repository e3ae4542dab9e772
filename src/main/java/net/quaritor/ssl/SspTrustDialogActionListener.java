/*
 * Supplies the app-catalog hooks for the base trust dialog listener. An accepted certificate is
 * stored through RootCertificateManager into the app catalog user-trusted store, and acceptance
 * broadcasts a feature report update on the message bus. Rejection is only logged.
 */
package net.quaritor.ssl;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

public class SspTrustDialogActionListener extends BaseTrustDialogActionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SspTrustDialogActionListener.class);

    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;

    @Inject
    public SspTrustDialogActionListener(
            RootCertificateManager rootCertificateManager,
            MessageBus messageBus) {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
    }

    @Override
    protected void notifyOnCertificateAccepted() {
        LOGGER.debug("Accepted certificate, reloading profiles");
        messageBus.sendMessage("net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE");
    }

    @Override
    protected void notifyOnCertificateRejected() {
        LOGGER.debug("Rejected certificate");
    }

    @Override
    protected void storeCertificate(String certificate) {
        // Store failures are logged inside the manager and not rethrown, so the base listener is
        // not told of them.
        rootCertificateManager.storeAppCatalogUserTrustedCert(certificate);
    }

}
