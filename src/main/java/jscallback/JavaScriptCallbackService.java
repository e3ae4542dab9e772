package jscallback;

import com.google.inject.Inject;

import java.util.Arrays;

import org.mozilla.javascript.Function;

public class JavaScriptCallbackService {
    private final CallbackHandler callbackHandler;

    @Inject
    public JavaScriptCallbackService(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    private static JavaScriptCallback createCallback(Function function, long timeoutMs) {
        return new JavaScriptCallback(function, timeoutMs);
    }

    /**
     * Registers with no cleanup and an empty timeout argument list. Pass the returned callback to
     * scheduleRegisteredCallback to deliver a result before the timeout.
     */
    public JavaScriptCallback registerCallback(Function function, long timeoutMs) {
        JavaScriptCallback swiftCodeCallback = createCallback(function, timeoutMs);
        callbackHandler.scheduleInvocation(swiftCodeCallback, null, new EmptyCallbackEvaluator());
        return swiftCodeCallback;
    }

    public void scheduleRegisteredCallback(InvocableCallback callback, CallbackArgument... args) {
        // Arrays.asList gives a fixed-size view of args. A call with no arguments yields an empty
        // list.
        callbackHandler.scheduleCallback(callback, Arrays.asList(args), true);
    }
}
