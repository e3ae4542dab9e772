/*
 * Backs the script timeout API with the inherited callback scheduler. setTimeout wraps a script
 * function and its delay into a callback, hands it to the shared callback handler and returns the
 * handler's integer job identifier. clearTimeout later passes that identifier back to cancel the
 * job.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import jscallback.CallbackHandler;
import jscallback.CallbackArgumentFactory;
import jscallback.FunctionWrapper;
import jscallback.InvocableCallback;
import jscallback.CallbackScheduler;

public final class TimeoutCallbackSupport extends CallbackScheduler {
    @Inject
    public TimeoutCallbackSupport(CallbackHandler callbackHandler, CallbackArgumentFactory callbackArgumentFactory) {
        super(callbackHandler, callbackArgumentFactory);
        Intrinsics.checkNotNullParameter(callbackHandler, "callbackHandler");
        Intrinsics.checkNotNullParameter(callbackArgumentFactory, "callbackArgumentFactory");
    }

    public final void clearTimeout(final int jobIdentifier) {
        getCallbackHandler().cancelJob(jobIdentifier);
    }

    public final int setTimeout(final FunctionWrapper delayedFunction, final long delayMillis) {
        Intrinsics.checkNotNullParameter(delayedFunction, "delayedFunction");

        final InvocableCallback callback = createJavaScriptCallback(delayedFunction, delayMillis);
        // The callback is scheduled with empty arguments, so the script function is invoked
        // without parameters.
        return getCallbackHandler().scheduleWithEmptyArguments(callback);
    }
}
