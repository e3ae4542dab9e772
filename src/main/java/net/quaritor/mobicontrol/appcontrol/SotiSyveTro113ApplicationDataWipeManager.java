/*
 * Wipes an application's data through AppControlClient and returns that client's boolean result
 * unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.control2.AppControlClient;
import app.exceptions2.ChainedException;

public class SotiSyveTro113ApplicationDataWipeManager implements ApplicationDataWipeManager {
    private final AppControlClient applicationManager;

    @Inject
    public SotiSyveTro113ApplicationDataWipeManager(AppControlClient applicationManager) {
        this.applicationManager = applicationManager;
    }

    @Override
    public boolean wipeApplicationData(String packageName) throws ManagerGenericException {
        try {
            return applicationManager.wipeApplicationData2(packageName);
        } catch (ChainedException e) {
            // ChainedException is wrapped in ManagerGenericException, so callers of this manager
            // only need to handle the manager's own exception type.
            throw new ManagerGenericException("Wipe application data failed", e);
        }
    }
}
