/*
 * Reads and writes the system backup-enabled flag through the "backup" service binder, acting as a
 * ToggleableFeature. The binder proxy is obtained once in the constructor and reused. Each call
 * catches RemoteException and logs it instead of throwing.
 */
package app.restrictions2;

import android.app.backup.IBackupManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.ToggleableFeature;

public class GoogleBackupControl implements ToggleableFeature {

    private static final Logger LOG = LoggerFactory.getLogger(GoogleBackupControl.class);

    private final IBackupManager backupManager;

    /**
     * Looks up the service by name at construction; asInterface wraps the returned binder for the
     * calls below.
     */
    @Inject
    public GoogleBackupControl() {
        backupManager = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));
    }

    /**
     * A failed remote read is logged and reported as false, so callers cannot tell "off" from
     * "unreachable".
     */
    @Override
    public boolean isEnabled() {
        try {
            return backupManager.isBackupEnabled();
        } catch (RemoteException e) {
            LOG.error("Failed to get google backup state", e);
            return false;
        }
    }

    @Override
    public void enable() {
        try {
            backupManager.setBackupEnabled(false);

        } catch (RemoteException e) {
            LOG.error("[setBackupEnabled] Failed to turn google backup off", e);
        }
    }

    @Override
    public void disable() {
        try {
            backupManager.setBackupEnabled(true);

        } catch (RemoteException e) {
            LOG.error("[setBackupEnabled] Failed to turn google backup on", e);
        }
    }
}
