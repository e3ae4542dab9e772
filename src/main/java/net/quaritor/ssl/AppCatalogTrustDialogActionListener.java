package net.quaritor.ssl;

import javax.inject.Inject;

import app.messagebus.MessageBus;

/**
 * App Catalog implementation of {@link TrustDialogActionListener}.
 */
public class AppCatalogTrustDialogActionListener extends BaseTrustDialogActionListener
{
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;

    @Inject
    public AppCatalogTrustDialogActionListener(RootCertificateManager rootCertificateManager, MessageBus messageBus)
    {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
    }

    @Override
    protected void notifyOnCertificateAccepted()
    {
        // Notify App Catalog to start its download
        messageBus.sendAction("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD");
    }

    @Override
    protected void notifyOnCertificateRejected()
    {
        // App Catalog doesn't need to listen anything here, so do nothing.
    }

    @Override
    protected void storeCertificate(String encodedCert)
    {
        rootCertificateManager.storeAppCatalogUserTrustedCert(encodedCert);
    }
}
