/*
 * Extends GenericApplicationManager and passes it every constructor dependency except
 * AppControlClient. It overrides only the running-state check, which it answers through that
 * client.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.control2.AppControlClient;
import app.exceptions2.ChainedException;
import app.util2.PackageInspector;

public class SotiSyveTro115ApplicationManager extends GenericApplicationManager {

    /**
     * Kept in this class because the superclass constructor never receives the client.
     */
    private final AppControlClient applicationManager;

    @Inject
    public SotiSyveTro115ApplicationManager(
            Context context,
            PackageInfoHelper packageInfoHelper,
            AppControlClient applicationManager,
            PackageManager pm,
            ApplicationDataWipeManager applicationDataWipeManager,
            PackageInspector appInspector
    ) {
        super(context, packageInfoHelper, pm, applicationDataWipeManager, appInspector);
        this.applicationManager = applicationManager;
    }

    @Override
    public boolean isApplicationRunning(String packageName) throws ManagerGenericException {
        try {
            return applicationManager.isApplicationRunning2(packageName);
        } catch (ChainedException e) {
            // A ChainedException becomes ManagerGenericException with the package name in its
            // message, so a failed check reaches the caller as an error rather than as a false
            // result.
            throw new ManagerGenericException("Check application running failed for " + packageName, e);
        }
    }
}
