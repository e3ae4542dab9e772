/*
 * Snapshot certificate store that takes its list of certificate aliases from the CopeService's
 * allowed packages. Everything else comes from SyncingCertificateStore. A SnapshotException from
 * that service is logged here and then rethrown to the caller, so the snapshot still sees the
 * failure.
 */
package certificate;

import com.google.inject.Inject;

import java.util.List;

import afw.cope.CopeService;
import app.certificate.ClientCertificateManager;
import app.settings.SettingsStorage;
import device.snapshot.SnapshotException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoAgentCertificateProvider extends SyncingCertificateStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(PoAgentCertificateProvider.class);

    private final CopeService poAgent;

    @Inject
    public PoAgentCertificateProvider(CertificateRepository3 certificateRepository,
                                      ClientCertificateManager clientCertificateManager,
                                      CertificateSyncer certificateSyncer,
                                      CopeService poAgent,
                                      SettingsStorage settingsStorage) {
        super(certificateRepository, clientCertificateManager, certificateSyncer, settingsStorage);
        this.poAgent = poAgent;
    }

    @Override
    protected List<String> getCertificateAliases() throws SnapshotException {
        List<String> certificateAliases;
        try {
            // The aliases are exactly the list the service returns for allowed packages.
            certificateAliases = poAgent.getAllowedPackages();
        } catch (SnapshotException e) {
            LOGGER.error("Failed to get certs from PO agent!", e);
            // Rethrown unchanged after logging, so the caller still receives the original
            // exception.
            throw e;
        }

        return certificateAliases;
    }
}
