/*
 * A certificate payload handler that runs the certificate syncer before each snapshot add, so the
 * metadata store is reconciled with the native certificates first.
 */
package certificate;

import app.certificate.ClientCertificateManager;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import device.snapshot.SnapshotException;

import javax.inject.Inject;

public class SyncingCertificateStore extends CertificatePayloadHandler {

    private final CertificateSyncer syncer;

    @Inject
    public SyncingCertificateStore(CertificateRepository3 certificateRepository,
                                   ClientCertificateManager certificateManager,
                                   CertificateSyncer syncer,
                                   SettingsStorage settingsStorage) {
        super(certificateRepository, certificateManager, settingsStorage);
        this.syncer = syncer;
    }

    @Override
    public void add(KeyValueStore keyValueStore) throws SnapshotException {
        // The sync runs first and returns quietly when the keystore is locked, so the snapshot is
        // still added, just without a fresh reconcile.
        syncer.syncCertificates();
        super.add(keyValueStore);
    }
}
