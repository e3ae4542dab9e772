/*
 * Builds the arguments handed to a script's package-installation callback. Each is a
 * PackageInstallationCallbackArgumentHostObject carrying the script status code, a generic
 * SUCCESS, FAILURE or TIMED_OUT status, and the package name. Every factory method runs
 * initJavaScriptApi on the new object before returning it.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages;

import packager.PackageInstallStatus;

import jscallback.CallbackArgument;
import jscallback.CallbackArgumentFactory;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackArgumentHostObject;

public class PackageInstallationCallbackArgumentFactory extends CallbackArgumentFactory {

    CallbackArgument createCallbackArgument(final PackageInstallStatus packageInstallStatus, final PackageInstallationStatusCode statusCode, final String packageName) {
        CallbackArgumentHostObject.GenericStatus genericStatus;
        // FAILURE only when both the script code and the raw installer status report failure; if
        // either one succeeds, the generic status is SUCCESS.
        if (!statusCode.isSuccessful() && !packageInstallStatus.isSuccessful()) {
            genericStatus = CallbackArgumentHostObject.GenericStatus.FAILURE;
        } else {
            genericStatus = CallbackArgumentHostObject.GenericStatus.SUCCESS;
        }
        final PackageInstallationCallbackArgumentHostObject packageInstallationPackageArgumentHostObject = new PackageInstallationCallbackArgumentHostObject(statusCode, genericStatus, packageName);
        initJavaScriptApi(packageInstallationPackageArgumentHostObject);
        return packageInstallationPackageArgumentHostObject;
    }

    /**
     * The generic status here is always TIMED_OUT, whatever statusCode says; the helper supplies
     * this, with code NONE, as the timed-out argument list when it registers a callback.
     */
    CallbackArgument createTimedOutCallbackArgument(final PackageInstallationStatusCode statusCode, final String packageName) {
        final PackageInstallationCallbackArgumentHostObject packageInstallationPackageArgumentHostObject = new PackageInstallationCallbackArgumentHostObject(statusCode, CallbackArgumentHostObject.GenericStatus.TIMED_OUT, packageName);
        initJavaScriptApi(packageInstallationPackageArgumentHostObject);
        return packageInstallationPackageArgumentHostObject;
    }

    CallbackArgument createCallbackArgument(final PackageInstallationStatusCode statusCode, final String packageName) {
        // Unlike the three-argument overload, the result depends on statusCode alone, so a failing
        // code always yields FAILURE.
        final CallbackArgumentHostObject.GenericStatus genericStatus = statusCode.isSuccessful() ? CallbackArgumentHostObject.GenericStatus.SUCCESS : CallbackArgumentHostObject.GenericStatus.FAILURE;
        final PackageInstallationCallbackArgumentHostObject packageInstallationPackageArgumentHostObject = new PackageInstallationCallbackArgumentHostObject(statusCode, genericStatus, packageName);
        initJavaScriptApi(packageInstallationPackageArgumentHostObject);
        return packageInstallationPackageArgumentHostObject;
    }
}
