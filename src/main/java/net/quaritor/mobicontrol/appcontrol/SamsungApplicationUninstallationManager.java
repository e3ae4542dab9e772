/*
 * Uninstalls packages through Knox ApplicationPolicy and announces finished removals on the
 * message bus. Before each uninstall request, it registers a callback with PackageStatusListener
 * for the package-removed action. When that callback reports success, it publishes a message
 * carrying the package name; when it reports failure, it only logs. shouldUninstallProceed returns
 * true every time, so this class adds no precondition of its own.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class SamsungApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungApplicationUninstallationManager.class);


    private final ApplicationPolicy applicationPolicy;

    private final PackageStatusListener packageStatusListener;

    private final MessageBus messageBus;


    @Inject
    SamsungApplicationUninstallationManager(Context context,
                                            PackageStatusListener packageStatusListener,
                                            MessageBus messageBus,
                                            ApplicationLockManager applicationLockManager,
                                            ApplicationPolicy applicationPolicy) {
        super(context, applicationLockManager);
        this.applicationPolicy = applicationPolicy;
        this.packageStatusListener = packageStatusListener;
        this.messageBus = messageBus;
    }

    /**
     * The callback is registered under the package name and ACTION_PACKAGE_REMOVED.
     */
    private void installPackageRemovedCompletionCallback(final String packageName) {
        packageStatusListener.setCompletionCallback(packageName, Intent.ACTION_PACKAGE_REMOVED,
                (pkg, actionType, result) -> {
                    // The package and action are checked again inside the lambda, so an invocation
                    // for any other package or action does nothing.
                    if (pkg.equals(packageName) && Intent.ACTION_PACKAGE_REMOVED.equals(actionType)) {
                        LOGGER.info("Pkg {{}} uninstall completed, status={}", packageName, result);

                        if (result) {
                            sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm", packageName);
                        } else {
                            LOGGER.error("Error uninstalling package: {}", packageName);
                        }
                    }
                });
    }

    /**
     * The message has the given action string, a null second argument, and a bundle whose
     * "package" key holds the package name.
     */
    private void sendPackageNotification(String actionType, String packageName) {
        MessageBundle msgbundle = new MessageBundle();
        msgbundle.putString("package", packageName);
        Message2 msg = new Message2(actionType, null, msgbundle);
        messageBus.sendMessage(msg);
    }

    @Override
    boolean uninstallApplicationInternal(String packageName, int options) {
        // The callback is registered before the uninstall call, so a removal event that arrives
        // right after the request still has a handler. This method does not remove the callback
        // when the request returns false or throws.
        installPackageRemovedCompletionCallback(packageName);

        // The option flags decide whether the app's data is kept. That choice is passed straight
        // to the policy's uninstall call.
        boolean keepData = ApplicationUninstallationOptions.hasDeleteKeepData(options);
        try {
            // Returns the policy's own result. A RuntimeException is logged and turned into false,
            // so callers see a failure value rather than an exception.
            return applicationPolicy.uninstallApplication(packageName, keepData);
        } catch (RuntimeException e) {
            LOGGER.error("Unable to uninstall application: {}", packageName, e);
            return false;
        }
    }

    @Override
    boolean shouldUninstallProceed(String packageName, int options) {
        return true;
    }
}
