/*
 * Exposes setTimeout and clearTimeout to scripts under the JavaScript class name Timeout and
 * forwards each call to the injected TimeoutCallbackSupport. setTimeout clamps the delay before
 * scheduling and returns the job identifier that a script later passes to clearTimeout.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import jscallback.FunctionWrapper;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;

/**
 * Provides an API for scheduling tasks.
 */
public class TimeoutTopMostPartialHostObject extends TopMostPartialHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "Timeout";

    private final TimeoutCallbackSupport timeoutCallbackSupport;

    @Inject
    public TimeoutTopMostPartialHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders,
                                           final TimeoutCallbackSupport timeoutCallbackSupport) {
        super(JAVASCRIPT_CLASS_NAME, hostObjectProviders);
        this.timeoutCallbackSupport = timeoutCallbackSupport;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public void clearTimeout(final int jobIdentifier) {
        // The identifier goes to cancelJob as given; it is not checked here.
        timeoutCallbackSupport.clearTimeout(jobIdentifier);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public int setTimeout(final FunctionWrapper delayedFunction, final int delayInMs) {
        // Zero and negative delays both become 0, so -500 schedules with no delay, while 1500 is
        // passed on unchanged, widened to a long.
        final long actualDelayInMs = (delayInMs <= 0) ? 0L : delayInMs;
        return timeoutCallbackSupport.setTimeout(delayedFunction, actualDelayInMs);
    }
}
