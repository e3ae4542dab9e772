/*
 * Uninstalls a package synchronously through the vendor MdmPolicyManager for the lock-aware
 * generic uninstallation base class. Each call creates its own observer, starts the uninstall and
 * blocks the calling thread until the observer reports a result. A positive result code means
 * success.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uninstalls packages through the Galmerio MdmPolicyManager and blocks until the observer reports a
 * result.
 */
public class GalmerioApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalmerioApplicationUninstallationManager.class);

    private final MdmPolicyManager galmerioPolicyManager;
    private final ComponentName deviceAdmin;

    @Inject
    public GalmerioApplicationUninstallationManager(Context context, 
    		final MdmPolicyManager galmerioPolicyManager, @Admin final ComponentName deviceAdmin, ApplicationLockManager applicationLockManager) {
        super(context, applicationLockManager);
        this.galmerioPolicyManager = galmerioPolicyManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    boolean uninstallApplicationInternal(final String packageName,
                                         final  int flags) {

        LOGGER.debug("uninstalling app: {}", packageName);
        GalmerioPackageUninstallObserver observer = new GalmerioPackageUninstallObserver();

        // Stays -1 when the wait is interrupted before any result arrives, which makes the method
        // return false.
        int resultCode = -1;
        try {
        	// The flags parameter is not forwarded; the fixed fourth argument true is passed for
        	// every call.
        	galmerioPolicyManager.uninstallPackage(deviceAdmin, packageName, observer, true);
            // Waits on the observer's own monitor and re-checks after each wakeup, so only an
            // available result or an interrupt ends the wait.
            synchronized (observer) {
                while (!observer.isResultAvailable()) {
                    observer.wait();
                }
            }
        } catch (InterruptedException e) {
            LOGGER.debug("exception [{}]", packageName, e);
        }
        
        // Checked again because an interrupt can leave the loop early. A result that arrived
        // before the interrupt is still used.
        if (observer.isResultAvailable()) {
            resultCode = observer.getOperationResult();
        }

        LOGGER.debug("uninstalling app: {}  result[{}]", packageName, resultCode);
        return resultCode > 0;
    }
}
