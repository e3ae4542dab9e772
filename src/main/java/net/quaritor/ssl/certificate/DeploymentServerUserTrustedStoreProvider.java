/*
 * Provides, via Guice, the certificate store holding certificates the user chose to trust for the
 * deployment server, backed by a file in the app's data directory. All four injected collaborators
 * are stored as given and forwarded with that file to FileCertificateStore.getInstance.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.messagebus.MessageBus;
import app.settings.ValueEncryptorFactory;
import app.storage2.PathProvider;
import ds.message.BusMessageFactory;

import java.io.File;

public class DeploymentServerUserTrustedStoreProvider implements Provider<CertificateStore> {
    /**
     * Public constant so the same store file name is available to other code.
     */
    public static final String DEPLOYMENT_SERVER_USER_TRUST_BKS = "deploymentserverusertrust.bks";
    private final PathProvider environment;
    private final ValueEncryptorFactory settingsStorageCipherFactory;
    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;

    @Inject
    public DeploymentServerUserTrustedStoreProvider(PathProvider environment,
                                                    ValueEncryptorFactory settingsStorageCipherFactory,
                                                    MessageBus messageBus, BusMessageFactory dsMessageMaker) {
        this.environment = environment;
        this.settingsStorageCipherFactory = settingsStorageCipherFactory;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
    }

    @Override
    public CertificateStore get() {
        // Looks up the data directory again on every call, so a changed directory leads to a
        // different file being passed to getInstance.
        return FileCertificateStore.getInstance(
                new File(environment.getDataDirectory(), DEPLOYMENT_SERVER_USER_TRUST_BKS),
                settingsStorageCipherFactory, messageBus, dsMessageMaker);
    }


}
