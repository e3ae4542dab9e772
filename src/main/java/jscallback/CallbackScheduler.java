package jscallback;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Base for reporting results to JavaScript callbacks. Registered variants are dropped once the
 * callback has completed or timed out. Unregistered variants always run, in the job context
 * current at scheduling time.
 */
public class CallbackScheduler {
    private final CallbackHandler callbackHandler;
    private final CallbackArgumentFactory callbackArgumentFactory;

    public CallbackScheduler(CallbackHandler callbackHandler, CallbackArgumentFactory callbackArgumentFactory) {
        this.callbackHandler = callbackHandler;
        this.callbackArgumentFactory = callbackArgumentFactory;
    }

    /**
     * The boolean passed on is true only for SUCCESSFUL; FAILED and NONE both give false.
     */
    private <E extends Enum<E> & CallbackStatus> List<CallbackArgument> createCallbackArguments(E statusCode) {
        return createCallbackArguments(statusCode, ((CallbackStatus)statusCode).isSuccessful());
    }

    protected final <E extends Enum<E> & CallbackStatus> List<CallbackArgument> createCallbackArguments(E statusCode, boolean status) {
        return this.callbackArgumentFactory.createCallbackArguments(statusCode, status);
    }

    protected final <E extends Enum<E> & CallbackStatus> List<CallbackArgument> createTimedOutCallbackArguments(E statusCode) {
        return this.callbackArgumentFactory.createTimedOutCallbackArguments(statusCode);
    }

    public final InvocableCallback createJavaScriptCallback(Function function, long timeoutMillis) {
        // Creates a new callback on every call. It must go through registerJavaScriptCallback
        // before a registered result is scheduled, or that result is dropped.
        return new JavaScriptCallback(function, timeoutMillis);
    }

    public final CallbackArgumentFactory getCallbackArgumentFactory() {
        return this.callbackArgumentFactory;
    }

    public final CallbackHandler getCallbackHandler() {
        return this.callbackHandler;
    }

    protected final void registerJavaScriptCallback(InvocableCallback callback, CallbackCleanup cleanup, CallbackArgumentEvaluator timedOutCallbackArgumentEvaluator) {
        // The invocation id returned by the handler is discarded, so a callback registered this
        // way cannot be passed to cancelJob.
        this.callbackHandler.scheduleInvocation(callback, cleanup, timedOutCallbackArgumentEvaluator);
    }

    private void scheduleCallback(InvocableCallback callback, List<? extends CallbackArgument> callbackArguments, boolean registered) {
        callbackHandler.scheduleCallback(callback, callbackArguments, registered);
    }

    protected final void scheduleRegisteredJavaScriptCallback(InvocableCallback callback, List<? extends CallbackArgument> callbackArguments) {
        scheduleCallback(callback, callbackArguments, true);
    }

    protected final <E extends Enum<E> & CallbackStatus> void scheduleRegisteredJavaScriptCallback(InvocableCallback callback, E statusCode) {
        scheduleCallback(callback, createCallbackArguments(statusCode), true);
    }

    protected final void scheduleRegisteredJavaScriptCallback(InvocableCallback callback, CallbackArgument callbackArgument) {
        scheduleRegisteredJavaScriptCallback(callback, CollectionsKt.listOf(callbackArgument));
    }

    protected final void scheduleUnregisteredJavaScriptCallback(InvocableCallback callback, List<? extends CallbackArgument> callbackArguments) {
        scheduleCallback(callback, callbackArguments, false);
    }

    protected final <E extends Enum<E> & CallbackStatus> void scheduleUnregisteredJavaScriptCallback(InvocableCallback callback, E statusCode) {
        scheduleCallback(callback, createCallbackArguments(statusCode), false);
    }

    protected final void scheduleUnregisteredJavaScriptCallback(InvocableCallback callback, CallbackArgument callbackArgument) {
        scheduleUnregisteredJavaScriptCallback(callback, CollectionsKt.listOf(callbackArgument));
    }

    public final void setParentScope(Scriptable parentScope) {
        // Only the argument factory receives the scope.
        this.callbackArgumentFactory.setParentScope(parentScope);
    }
}
