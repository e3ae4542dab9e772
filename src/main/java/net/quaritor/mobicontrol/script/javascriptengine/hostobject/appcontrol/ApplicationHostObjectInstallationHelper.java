/*
 * Validates an APK path and then either starts an asynchronous install or update, or reports the
 * pre-check result at once, optionally bridging the outcome to a JavaScript callback. With a
 * callback, `install` wraps it with a timeout and builds a listener that schedules the callback
 * with the install's success flag. It registers the wrapped callback with a cleanup that abandons
 * the async installation and a supplier of a timed-out argument. Registration happens before the
 * pre-checks, so both the listener path and the immediate pre-check report go through the same
 * registered callback.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jscallback.CallbackArgument;
import jscallback.CallbackCleanup;
import jscallback.CallbackHandler;
import jscallback.CallbackScheduler;
import jscallback.FunctionWrapper;
import jscallback.InvocableCallback;

import app.storage2.FileStoreApi;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationHelper;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationListener;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

public class ApplicationHostObjectInstallationHelper extends CallbackScheduler {
    public static final int DEFAULT_INSTALLATION_CALLBACK_INVOCATION_TIMEOUT_IN_MINUTES = 1;
    /**
     * One minute, which is 60000 ms; `install` uses it whenever the caller passes no positive
     * timeout.
     */
    private static final long INVOCATION_TIMEOUT = TimeUnit.MINUTES.toMillis(DEFAULT_INSTALLATION_CALLBACK_INVOCATION_TIMEOUT_IN_MINUTES);

    /**
     * Kept alongside the superclass copy because the typed argument builders used below are only
     * reachable through this concrete factory type.
     */
    private final ApplicationInstallationCallbackArgumentFactory appInstallationCallbackArgumentFactory;
    private final ApplicationInstallationHelper applicationInstallationHelper;
    private final FileStoreApi fileSystem;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public ApplicationHostObjectInstallationHelper(final CallbackHandler registeredJavaScriptCallbackProducer,
                                                   final ApplicationInstallationHelper applicationInstallationHelper,
                                                   final FileStoreApi fileSystem,
                                                   final PackageManagerHelper packageManagerHelper,
                                                   final ApplicationInstallationCallbackArgumentFactory appInstallationCallbackArgumentFactory) {
        super(registeredJavaScriptCallbackProducer, appInstallationCallbackArgumentFactory);
        this.applicationInstallationHelper = applicationInstallationHelper;
        this.fileSystem = fileSystem;
        this.packageManagerHelper = packageManagerHelper;
        this.appInstallationCallbackArgumentFactory = appInstallationCallbackArgumentFactory;
    }

    /**
     * Returns the result of starting the async install when all pre-checks pass. Otherwise it
     * returns whether the pre-check status counts as successful, so an already installed APK
     * yields true without installing anything.
     */
    public boolean install(final String apkFilePath, final FunctionWrapper javaScriptCallback, final int timeoutInMs) {
        final boolean hasCallback = javaScriptCallback != null;
        // A zero or negative value falls back to the default, for example 0 or -5 gives 60000,
        // while 30000 stays 30000.
        final long timeout = timeoutInMs <= 0 ? INVOCATION_TIMEOUT : timeoutInMs;

        // Without a callback both the wrapper and the listener stay null, and the null listener is
        // what gets passed to the async install.
        final InvocableCallback managedJavaScriptCallback = hasCallback ? createJavaScriptCallback(javaScriptCallback, timeout) : null;
        final ApplicationInstallationListener applicationInstallationListener
                = hasCallback ? createListenerFromCallback(apkFilePath, managedJavaScriptCallback) : null;

        if (hasCallback) {
            // Must run before any scheduling below, because both the listener and the immediate
            // pre-check report schedule this same registered callback. The timed-out argument
            // carries status NONE because no pre-check code applies once the install is underway.
            registerJavaScriptCallback(managedJavaScriptCallback,
                    getCleanupForListener(apkFilePath, applicationInstallationListener),
                    () -> createTimedOutCallbackArgumentList(ApplicationInstallationStatusCode.NONE, apkFilePath));
        }

        // Only NONE means every check passed, so only that case starts the installation.
        final ApplicationInstallationStatusCode statusCode = prepareForInstall(apkFilePath);
        if (statusCode == ApplicationInstallationStatusCode.NONE) {
            return applicationInstallationHelper.installOrUpdateApplicationAsync(apkFilePath, applicationInstallationListener);
        }

        final boolean isStatusSuccessful = statusCode.isSuccessful();
        // Installation was not started, so report the pre-check result to the callback right away
        if (managedJavaScriptCallback != null) {
            scheduleRegisteredJavaScriptCallback(managedJavaScriptCallback,
                    appInstallationCallbackArgumentFactory.createCallbackArgument(statusCode, apkFilePath));
        }
        return isStatusSuccessful;
    }

    /**
     * Forwards only the finished event, converting the success flag into a callback argument;
     * pending-action notifications are ignored.
     */
    private ApplicationInstallationListener createListenerFromCallback(final String apkFilePath,
                                                                       final InvocableCallback callback) {
        return new ApplicationInstallationListener() {

            @Override
            public void onApplicationInstallationFinished(final boolean wasSuccess) {
                scheduleRegisteredJavaScriptCallback(callback, wasSuccess, apkFilePath);
            }

            @Override
            public void onPendingAction() {
            }
        };
    }

    private List<CallbackArgument> createTimedOutCallbackArgumentList(final ApplicationInstallationStatusCode statusCode,
                                                                      final String apkFileName) {
        return Collections.singletonList(appInstallationCallbackArgumentFactory
                .createTimedOutCallbackArgument(statusCode, apkFileName));
    }

    /**
     * Abandons the async installation using the same path and listener that were handed to the
     * install call, so the helper can match the two.
     */
    private CallbackCleanup getCleanupForListener(final String apkFilePath,
                                                  final ApplicationInstallationListener applicationInstallationListener) {
        return () -> applicationInstallationHelper.abandonAsyncInstallation(apkFilePath, applicationInstallationListener);
    }

    /**
     * Checks run in order and stop at the first failure: readability, then APK format, then the
     * version comparison. A comparison result of 0 gives ALREADY_INSTALLED, a negative one gives
     * VERSION_DOWNGRADE, and a positive one leaves NONE, so the install proceeds.
     */
    private ApplicationInstallationStatusCode prepareForInstall(final String apkFilePath) {
        ApplicationInstallationStatusCode statusCode = ApplicationInstallationStatusCode.NONE;

        if (!fileSystem.canRead(apkFilePath)) {
            statusCode = ApplicationInstallationStatusCode.FILE_NOT_FOUND;
        } else if (!packageManagerHelper.isPackageArchive(apkFilePath)) {
            statusCode = ApplicationInstallationStatusCode.APK_FORMAT_NOT_CORRECT;
        } else {
            final int compareApkVersionToInstalledVersion
                    = packageManagerHelper.compareApkVersionToInstalledVersion(apkFilePath);

            if (compareApkVersionToInstalledVersion == 0) {
                statusCode = ApplicationInstallationStatusCode.ALREADY_INSTALLED;
            } else if (compareApkVersionToInstalledVersion < 0) {
                statusCode = ApplicationInstallationStatusCode.VERSION_DOWNGRADE;
            }
        }

        return statusCode;
    }

    /**
     * Overload for the listener path; it turns a plain success flag into a callback argument whose
     * status code is NONE.
     */
    private void scheduleRegisteredJavaScriptCallback(final InvocableCallback callback, final boolean wasSuccess, final String apkFilePath) {
        scheduleRegisteredJavaScriptCallback(callback, appInstallationCallbackArgumentFactory
                .createCallbackArgument(wasSuccess, apkFilePath));
    }
}
