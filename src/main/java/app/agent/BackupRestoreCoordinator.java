package app.agent;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.accounts.DeployServerManager;
import app.attestation5.AttestationSettings;
import app.backup.BackupStorage;
import app.certificate.ClientCertificateManager;
import app.util2.StringUtils;
import terms.conditions.TcStorage;
import wifi.toggle.ToggleSettings;

import net.quaritor.ssl.RootCertificateManager;

/**
 * Saves and restores a fixed set of components through one BackupStorage; restore uses the same
 * order as backup.
 */
public class BackupRestoreCoordinator {
    private final RootCertificateManager certificateManager;
    private final DeployServerManager settingsProvider;
    private final ConnectionSettings configLock;
    private final AttestationSettings profileStore;
    private final ClientCertificateManager policyManager;
    private final ToggleSettings appManager;
    private final TcStorage kioskManager;

    @Inject
    public BackupRestoreCoordinator(RootCertificateManager certificateManager, DeployServerManager settingsProvider,
                                    ConnectionSettings configLock, AttestationSettings profileStore,
                                    ClientCertificateManager policyManager,
                                    ToggleSettings appManager,
                                    TcStorage kioskManager) {
        this.certificateManager = certificateManager;
        this.settingsProvider = settingsProvider;
        this.configLock = configLock;
        this.profileStore = profileStore;
        this.policyManager = policyManager;
        this.appManager = appManager;
        this.kioskManager = kioskManager;
    }

    /**
     * Restores agent settings from provided backup storage while holding the connection settings lock.
     *
     * @param backupStorage backup storage with agent settings stored
     */
    public void restoreSettings(BackupStorage backupStorage) {
        // The lock is held across all restores and released in finally, so a throwing restore does
        // not leave it held.
        configLock.lock();
        try {
            // if prior settings exist, reset them
            if (!StringUtils.isNullOrEmpty(configLock.getSiteName().orNull())) {
                configLock.clear();
            }
            // Restores run in sequence with no rollback. If one throws, earlier ones stay applied
            // and later ones are skipped.
            settingsProvider.restoreFromBundle(backupStorage);
            configLock.readFrom(backupStorage);
            profileStore.restoreState(backupStorage);
            certificateManager.restore(backupStorage);
            policyManager.restoreFromBundle(backupStorage);
            appManager.loadFrom(backupStorage);
            kioskManager.importFrom(backupStorage);
        } finally {
            configLock.unlock();
        }
    }

    /**
     * Backup takes no lock, unlike restoreSettings.
     */
    public void backupSettings(BackupStorage backupStorage) {
        settingsProvider.saveToBundle(backupStorage);
        configLock.writeTo(backupStorage);
        profileStore.saveState(backupStorage);
        certificateManager.backup(backupStorage);
        policyManager.saveToBundle(backupStorage);
        appManager.saveTo(backupStorage);
        kioskManager.exportTo(backupStorage);
    }
}
