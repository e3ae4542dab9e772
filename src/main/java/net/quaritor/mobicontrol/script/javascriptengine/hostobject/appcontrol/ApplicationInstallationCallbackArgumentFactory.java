/*
 * Builds the application installation callback arguments handed to JavaScript callbacks: a
 * finished-install result from a success flag, a pre-check result from a status code, and a
 * timed-out result. Each variant runs `initJavaScriptApi` on the new host object before returning
 * it, so scripts see a ready object.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import jscallback.CallbackArgument;
import jscallback.CallbackArgumentFactory;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackArgumentHostObject;

public class ApplicationInstallationCallbackArgumentFactory extends CallbackArgumentFactory {

    /**
     * Used when the async install finishes; the status code is NONE and success comes from the
     * flag.
     */
    CallbackArgument createCallbackArgument(final boolean wasSuccess, final String apkFileName) {
        final ApplicationInstallationCallbackArgumentHostObject callbackArgument
                = new ApplicationInstallationCallbackArgumentHostObject(wasSuccess, apkFileName);
        initJavaScriptApi(callbackArgument);
        return callbackArgument;
    }

    /**
     * Marks the generic status as TIMED_OUT while keeping the given installation status code.
     */
    CallbackArgument createTimedOutCallbackArgument(final ApplicationInstallationStatusCode status, final String apkFileName) {
        final ApplicationInstallationCallbackArgumentHostObject callbackArgument
                = new ApplicationInstallationCallbackArgumentHostObject(status,
                CallbackArgumentHostObject.GenericStatus.TIMED_OUT, apkFileName);
        initJavaScriptApi(callbackArgument);
        return callbackArgument;
    }

    /**
     * Used for pre-check results; success follows the code, so ALREADY_INSTALLED reports success
     * and FILE_NOT_FOUND reports failure.
     */
    CallbackArgument createCallbackArgument(final ApplicationInstallationStatusCode status, final String apkFileName) {
        final ApplicationInstallationCallbackArgumentHostObject callbackArgument
                = new ApplicationInstallationCallbackArgumentHostObject(status, apkFileName);
        initJavaScriptApi(callbackArgument);
        return callbackArgument;
    }

}
