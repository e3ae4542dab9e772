/*
 * Installs and updates packages through the vendor LGMDMManager, as the vendor step of the base
 * premium installation flow. Both hooks call installApplicationAsyncTask with the injected device
 * admin component and return true once that call returns. A SecurityException is logged and
 * reported as false. Other runtime exceptions are not caught here and reach the caller. The class
 * also reports SD-card installation as supported, which matches the install hook passing its
 * sdCard flag on to the vendor call.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;

import com.lge.mdm.LGMDMManager;

import app.messagebus.MessageBus;
import app.util2.PackageInspector;
import app.util2.TimeOutFactory;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LG's implementation of ApplicationInstallationManager for LGEMDM 6.2.1
 *
 */
public class GalbeRia621ApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalbeRia621ApplicationInstallationManager.class);

    /**
     * The vendor MDM entry point; every install and update in this class goes through it.
     */
    private final LGMDMManager galbeRiaManager;
    /**
     * The admin component passed as the first argument of every vendor call, so the vendor side
     * can tell which admin is asking.
     */
    private final ComponentName deviceAdmin;


    @Inject
    public GalbeRia621ApplicationInstallationManager(final Context context, final LGMDMManager galbeRiaManager,
                                                  final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                                  @Admin final ComponentName deviceAdmin, final MessageBus messageBus, final PackageManagerHelper packageHelper,
                                                  final PackageInspector packageInspector, final ExecutorService executorService, final TimeOutFactory timeOutFactory) {
        super(
                context, applicationInstallationInfoManager, messageBus, packageHelper, packageInspector,
                executorService, timeOutFactory
        );

        this.galbeRiaManager = galbeRiaManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    protected boolean doVendorPackageInstall(final String filePath, final boolean sdCard) {
        try {
            galbeRiaManager.installApplicationAsyncTask(deviceAdmin, filePath, sdCard);
            return true;
        } catch (final SecurityException e) {
            LOGGER.error("Unable to install app: {}", filePath, e);
            return false;
        }
    }

    @Override
    protected boolean doVendorPackageUpdate(final String filePath) {
        try {
            // Updates always pass false for sdCard, so an update never requests SD-card placement,
            // whatever the original install used.
            galbeRiaManager.installApplicationAsyncTask(deviceAdmin, filePath, false);
            return true;
        } catch (final SecurityException e) {
            LOGGER.error("Unable to update app: {}", filePath, e);
            return false;
        }
    }

    @Override
    protected boolean isSupportedSDCardInstallation() {
        // Returns true because doVendorPackageInstall forwards the storage choice to the vendor
        // call.
        return true;
    }
}
