package jscallback;

import com.google.inject.Inject;

import app.concurrency.JavaScriptScheduler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import javascript.engine.JobInfo;

/**
 * Holds callbacks that are waiting for a result or a timeout. Keys match by the callback's equals
 * and hashCode.
 */
public final class CallbackRegistry {
    private final ScheduledExecutorService executor;
    private final Map<InvocableCallback, RegisteredCallback> callbacks;

    @Inject
    public CallbackRegistry(@JavaScriptScheduler ScheduledExecutorService executorService) {
        this.executor = executorService;
        this.callbacks = new LinkedHashMap();
    }

    public final synchronized void register(InvocableCallback callback, JobInfo jobContext, CallbackCleanup cleanup, CallbackArgumentEvaluator timedOutCallbackArgumentEvaluator, Future<?> timeoutFuture) {
        // Registering the same callback again replaces its entry. The earlier timeout future is
        // not cancelled here.
        this.callbacks.put(callback, new RegisteredCallback(jobContext, cleanup, timedOutCallbackArgumentEvaluator, timeoutFuture));
    }

    public final synchronized boolean isRegistered(InvocableCallback callback) {
        return this.callbacks.containsKey(callback);
    }

    public final synchronized RegisteredCallback find(InvocableCallback callback) {
        return this.callbacks.get(callback);
    }

    /**
     * Finishing and removing happen under one lock, so when the result and the timeout race, only
     * the first caller gets true and the entry is finished only once.
     */
    public final synchronized boolean complete(InvocableCallback callback, boolean isDeferred) {
        boolean completed;
        RegisteredCallback registeredCallback = this.callbacks.get(callback);
        if (registeredCallback != null) {
            registeredCallback.finish(isDeferred);
            this.callbacks.remove(callback);
            completed = true;
        } else {
            completed = false;
        }
        return completed;
    }

    public final synchronized int size() {
        return this.callbacks.size();
    }

    public final class RegisteredCallback {
        private final JobInfo jobContext;
        private final CallbackCleanup cleanup;
        private final CallbackArgumentEvaluator timedOutEvaluator;
        private final Future<?> timeoutFuture;

        public RegisteredCallback(JobInfo scriptContext, CallbackCleanup cleanup, CallbackArgumentEvaluator timedOutCallbackArgumentEvaluator, Future<?> timeoutFuture) {
            this.jobContext = scriptContext;
            this.cleanup = cleanup;
            this.timedOutEvaluator = timedOutCallbackArgumentEvaluator;
            this.timeoutFuture = timeoutFuture;
        }

        private static final void runCleanup(CallbackCleanup it) {
            it.cleanup();
        }

        /**
         * Cleanup is submitted to the scheduled executor, not run on the calling thread.
         */
        public final void finish(boolean isDeferred) {
            final CallbackCleanup callbackCleanup = this.cleanup;
            if (callbackCleanup != null) {
                executor.submit(() -> runCleanup(callbackCleanup));
            }
            // The timeout job itself must not cancel its own future
            if (!isDeferred) {
                // Passing false does not interrupt a timeout task that is already running; it only
                // stops one that has not started.
                this.timeoutFuture.cancel(false);
            }
        }

        public final JobInfo getJobContext() {
            return this.jobContext;
        }

        public final String getSourceName() {
            return this.jobContext.getName();
        }

        public final CallbackArgumentEvaluator getTimedOutEvaluator() {
            return this.timedOutEvaluator;
        }
    }
}
