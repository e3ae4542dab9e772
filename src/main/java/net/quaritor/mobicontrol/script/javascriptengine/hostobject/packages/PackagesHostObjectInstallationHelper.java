/*
 * Verifies and installs a package for a script and reports the outcome through the script's
 * optional callback, relying on the CallbackScheduler base for registration and scheduling. With a
 * callback, install registers it first, together with a cleanup action and a TIMED_OUT argument
 * supplier. It also builds a PackageCallback listener that maps each PackageInstallStatus to a
 * script status code and schedules the callback. Verification comes next. A failing verification
 * schedules the callback at once and returns; otherwise the package store installs the package
 * with the listener attached.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import com.google.inject.Inject;

import packager.PackageInstallStatus;
import packager.PackageStore;
import packager.PackageVerifier;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.pcg.PackageCallback;

import jscallback.CallbackArgument;
import jscallback.CallbackCleanup;
import jscallback.CallbackHandler;
import jscallback.CallbackScheduler;
import jscallback.FunctionWrapper;
import jscallback.InvocableCallback;

/**
 * Provides installing packages from JavaScript.
 */
public class PackagesHostObjectInstallationHelper extends CallbackScheduler {

    private static final int DEFAULT_INSTALLATION_CALLBACK_INVOCATION_TIMEOUT_IN_MINUTES = 10;
    /**
     * 10 minutes = 600,000 ms, the callback timeout used when a script gives none.
     */
    private static final long INVOCATION_TIMEOUT = TimeUnit.MINUTES.toMillis(DEFAULT_INSTALLATION_CALLBACK_INVOCATION_TIMEOUT_IN_MINUTES);

    private final PackageStore sotiPackageProcessor;
    private final PackageVerifier packageInstallationHelper;
    private final PackageInstallationCallbackArgumentFactory packageInstallationCallbackArgumentFactory;

    @Inject
    public PackagesHostObjectInstallationHelper(
            final CallbackHandler callbackHandler,
            final PackageStore sotiPackageProcessor,
            final PackageVerifier packageInstallationHelper,
            final PackageInstallationCallbackArgumentFactory packageInstallationCallbackArgumentFactory
    ) {
        super(callbackHandler, packageInstallationCallbackArgumentFactory);
        this.sotiPackageProcessor = sotiPackageProcessor;
        this.packageInstallationHelper = packageInstallationHelper;
        this.packageInstallationCallbackArgumentFactory = packageInstallationCallbackArgumentFactory;
    }

    private CallbackArgument createCallbackArgument(final PackageInstallStatus packageInstallStatus, final String packageName) {
        final PackageInstallationStatusCode packageInstallationStatusCode = getJavaScriptStatusCodeFromInstallationStatus(packageInstallStatus);
        return packageInstallationCallbackArgumentFactory.createCallbackArgument(packageInstallStatus, packageInstallationStatusCode, packageName);
    }

    private PackageCallback createListenerFromCallback(final String packageName, final InvocableCallback javaScriptCallback) {
        // Runs on each status the package store reports to this listener; the argument combines
        // the raw and the mapped status, following the factory's three-argument overload.
        return packageInstallStatus -> scheduleRegisteredJavaScriptCallback(javaScriptCallback, packageInstallStatus, packageName);
    }

    private List<CallbackArgument> createTimedOutCallbackArgumentList(final PackageInstallationStatusCode statusCode, final String packageName) {
        return Collections.singletonList(packageInstallationCallbackArgumentFactory.createTimedOutCallbackArgument(statusCode, packageName));
    }

    private CallbackCleanup getCleanupForListener(final PackageCallback listener) {
        return () -> sotiPackageProcessor.registerCallback(listener);
    }

    /**
     * Any status not listed falls to NONE; TERMINATED marks a finished installation, so it maps to
     * FINISHED.
     */
    private static PackageInstallationStatusCode getJavaScriptStatusCodeFromInstallationStatus(final PackageInstallStatus packageInstallStatus) {
        switch (packageInstallStatus) {
            case ABORTED:
                return PackageInstallationStatusCode.ABORTED;
            case FILE_NOT_FOUND:
                return PackageInstallationStatusCode.FILE_NOT_FOUND;
            case INCOMPATIBILITY:
                return PackageInstallationStatusCode.PACKAGE_INCOMPATIBLE;
            case INVALID_PACKAGE:
                return PackageInstallationStatusCode.PACKAGE_FORMAT_NOT_CORRECT;
            case APP_VERSION_DOWNGRADE:
                return PackageInstallationStatusCode.APP_VERSION_DOWNGRADE;
            case APK_FORMAT_NOT_CORRECT:
                return PackageInstallationStatusCode.APK_FORMAT_NOT_CORRECT;
            case TERMINATED:
                return PackageInstallationStatusCode.FINISHED;
            case OUT_OF_STORAGE:
                return PackageInstallationStatusCode.OUT_OF_STORAGE;
            default:
                return PackageInstallationStatusCode.NONE;
        }
    }

    private void scheduleRegisteredJavaScriptCallback(final InvocableCallback javaScriptCallback, final PackageInstallStatus packageInstallStatus, final String packageName) {
        scheduleRegisteredJavaScriptCallback(javaScriptCallback, createCallbackArgument(packageInstallStatus, packageName));
    }

    public boolean install(final String packageName, final FunctionWrapper callback, final int timeout) {
        final boolean callbackProvided = callback != null;
        // A positive timeout is taken as milliseconds exactly as given, e.g. 5000 waits 5 seconds,
        // while 0 or -1 becomes 600,000.
        final long timeoutInMillis = timeout <= 0 ? INVOCATION_TIMEOUT : timeout;
        final InvocableCallback javaScriptCallback;
        final PackageCallback listener;
        if (callbackProvided) {
            javaScriptCallback = createJavaScriptCallback(callback, timeoutInMillis);
            listener = createListenerFromCallback(packageName, javaScriptCallback);
            // Registration happens before verification, so the early-failure path below schedules
            // on a callback that is already registered; the supplier yields the timed-out argument
            // with code NONE.
            registerJavaScriptCallback(javaScriptCallback, getCleanupForListener(listener), () -> createTimedOutCallbackArgumentList(PackageInstallationStatusCode.NONE, packageName));
        } else {
            javaScriptCallback = null;
            listener = null;
        }
        final PackageInstallStatus packageInstallStatus = packageInstallationHelper.getInstallStatus(packageName);
        // A failed verification never reaches installPackage. The return value is the mapped
        // code's isSuccessful, and the callback argument is built from that code alone. For
        // example, FILE_NOT_FOUND maps to FILE_NOT_FOUND, whose Status is FAILED, giving a FAILURE
        // argument.
        if (!packageInstallStatus.isSuccessful()) {
            final PackageInstallationStatusCode packageInstallationStatusCode =
                    getJavaScriptStatusCodeFromInstallationStatus(packageInstallStatus);
            final boolean result = packageInstallationStatusCode.isSuccessful();
            if (javaScriptCallback != null) {
                scheduleRegisteredJavaScriptCallback(
                        javaScriptCallback,
                        packageInstallationCallbackArgumentFactory.createCallbackArgument(
                                packageInstallationStatusCode, packageName));
            }
            return result;
        }

        // The store is given the listener, which is null when no callback was passed; only a
        // return value of 0 counts as success.
        return sotiPackageProcessor.installPackage(packageName, listener) == 0;
    }

}
