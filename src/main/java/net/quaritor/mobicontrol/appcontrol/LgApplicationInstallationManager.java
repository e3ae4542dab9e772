/*
 * Installs and updates packages through LGMDMManager.installApplication, as the vendor step of the
 * base premium installation flow. Both hooks make the same call with only the admin component and
 * the file path, so install and update behave alike. Because that call takes no storage option,
 * SD-card installation is reported as unsupported. Any RuntimeException is logged and turned into
 * false, a wider catch than the 621 variant, which catches only SecurityException.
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
 * LG's implementation of ApplicationInstallationManager.
 *
 */
public class LgApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LgApplicationInstallationManager.class);

    private final LGMDMManager galbeRiaManager;
    private final ComponentName deviceAdmin;

    @Inject
    public LgApplicationInstallationManager(final Context context, final LGMDMManager galbeRiaManager,
                                            final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                            @Admin final ComponentName deviceAdmin,
                                            final MessageBus messageBus, final PackageManagerHelper packageHelper,
                                            final PackageInspector packageInspector,
                                            final ExecutorService executorService, final TimeOutFactory timeOutFactory) {
        super(
                context, applicationInstallationInfoManager, messageBus, packageHelper, packageInspector,
                executorService, timeOutFactory
        );

        this.galbeRiaManager = galbeRiaManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    protected boolean doVendorPackageInstall(final String filePath, final boolean silent) {
        try {
            galbeRiaManager.installApplication(deviceAdmin, filePath);
            return true;
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to install app: {}", filePath, e);
            return false;
        }
    }

    @Override
    protected boolean doVendorPackageUpdate(final String filePath) {
        try {
            galbeRiaManager.installApplication(deviceAdmin, filePath);
            return true;
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to update app: {}", filePath, e);
            return false;
        }
    }

    @Override
    protected boolean isSupportedSDCardInstallation() {
        // False because installApplication has no storage parameter, unlike the 621 variant's
        // async call.
        return false;
    }
}
