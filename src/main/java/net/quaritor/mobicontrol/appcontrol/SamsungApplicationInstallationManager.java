/*
 * Installs, updates and checks applications on Samsung devices by forwarding to the Knox
 * ApplicationPolicy. The inherited BasePremiumManagedAppInstallationManager receives the context,
 * message bus, helpers, executor and timeout factory. Each overridden vendor hook calls the policy
 * once and turns any RuntimeException into a logged false result, so callers see a failing policy
 * the same way as a refused request.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;

import app.util2.PackageInspector;
import app.util2.TimeOutFactory;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

/**
 * Installs and updates applications on Samsung devices through the Knox ApplicationPolicy.
 */
public class SamsungApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungApplicationInstallationManager.class);

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationInstallationManager(final Context context,
                                                 final ApplicationPolicy applicationPolicy,
                                                 final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                                 final MessageBus messageBus,
                                                 final PackageManagerHelper packageManagerHelper,
                                                 final PackageInspector packageInspector,
                                                 final ExecutorService singleThreadExecutor,
                                                 final TimeOutFactory timeOutFactory) {
        // Everything except the policy is handed to the base class; only the policy is kept in
        // this class.
        super(context, applicationInstallationInfoManager, messageBus, packageManagerHelper, packageInspector, singleThreadExecutor, timeOutFactory);
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    protected boolean doVendorPackageInstall(final String packageName, final boolean isOnSdCard) {
        try {
            return applicationPolicy.installApplication(packageName, isOnSdCard);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to install application: {}", packageName, e);
            return false;
        }
    }

    @Override
    protected boolean doVendorPackageUpdate(final String packageName) {
        try {
            return applicationPolicy.updateApplication(packageName);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to update application: {}", packageName, e);
            return false;
        }
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        try {
            // A false result can mean that the package is not installed or that the policy call
            // threw. The error log entry is the only way to tell the two apart.
            return applicationPolicy.isApplicationInstalled(packageName);
        } catch (final RuntimeException e) {
            LOGGER.error("Unable to check if application is installed: {}", packageName, e);
            return false;
        }
    }

    /**
     * Fixed to true for this vendor. The isOnSdCard value reaches doVendorPackageInstall and is
     * passed to the policy as received.
     */
    @Override
    protected boolean isSupportedSDCardInstallation() {
        return true;
    }
}
