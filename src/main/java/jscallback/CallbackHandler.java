package jscallback;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import javascript.engine.FunctionCallJob;
import javascript.engine.JavaScriptExecutor;
import javascript.engine.JobFactory;
import javascript.engine.JobInfo;
import kotlin.collections.CollectionsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns callback results into jobs for the JavaScript executor. A registered callback also gets a
 * timeout job, and whichever of the two reaches submitJob first runs. The later one is dropped.
 */
public final class CallbackHandler {
    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(CallbackHandler.class);
    private final Provider<JavaScriptExecutor> jsJobSchedulerProvider;
    private final JobFactory jobFactory;
    private final CallbackRegistry callbackRegistry;

    @Inject
    public CallbackHandler(Provider<JavaScriptExecutor> jsJobSchedulerProvider, JobFactory jobFactory, CallbackRegistry callbackRegistry) {
        this.jsJobSchedulerProvider = jsJobSchedulerProvider;
        this.jobFactory = jobFactory;
        this.callbackRegistry = callbackRegistry;
    }

    private static final void runScheduledCallback(CallbackHandler handler, InvocableCallback callback) {
        handler.dispatchRegisteredCallback(callback);
    }

    private static final List emptyArguments() {
        return CollectionsKt.emptyList();
    }

    /**
     * Runs when the timeout fires. If the callback has already completed it is no longer in the
     * registry, and nothing is scheduled. Otherwise a deferred job is built from the evaluator's
     * timed-out arguments, in the context captured at registration.
     */
    private final void dispatchRegisteredCallback(InvocableCallback swiftCodeCallback) {
        CallbackRegistry.RegisteredCallback registeredCallbackOrNull = callbackRegistry.find(swiftCodeCallback);
        if (registeredCallbackOrNull != null) {
            JobInfo scriptContext = registeredCallbackOrNull.getJobContext();
            List timedOutCallbackArguments = registeredCallbackOrNull.getTimedOutEvaluator().evaluate();
            FunctionCallJob deferredJob = jobFactory.createDeferredJob(swiftCodeCallback, timedOutCallbackArguments, scriptContext);
            submitJob(swiftCodeCallback, deferredJob, true);
        }
    }

    /**
     * Unregistered jobs are always submitted. Registered jobs are submitted only if this call
     * removed the entry from the registry.
     */
    private final void submitJob(InvocableCallback callback, FunctionCallJob deferred, boolean registered) {
        JavaScriptExecutor scheduler = jsJobSchedulerProvider.get();
        // Completing the callback (which cancels its timeout) and submitting its job hold the scheduler's lock, so a
        // job of the script that finishes in between doesn't find itself the last invocation and end the script
        synchronized (scheduler) {
            boolean complete;
            // A registered callback runs only once: whichever of the timeout or the regular result arrives first wins
            if (registered && !callbackRegistry.complete(callback, deferred.isDeferred())) {
                complete = false;
            } else {
                complete = true;
            }
            if (!complete) {
                LOG.info("Scheduling skipped: either invocation timeout arrived after callback was scheduled or callback scheduled after timeout expired");
            } else {
                scheduler.submit(deferred);
            }
        }
    }

    public final void cancelJob(int jobId) {
        jsJobSchedulerProvider.get().cancelInvocation(jobId);
    }

    /**
     * The current job context is captured here and reused for both the result job and the timeout
     * job. The returned id is the one cancelJob accepts.
     */
    public final int scheduleInvocation(final InvocableCallback callback, CallbackCleanup cleanup, CallbackArgumentEvaluator timedOutCallbackArgumentEvaluator) {
        JavaScriptExecutor jsJobScheduler = jsJobSchedulerProvider.get();
        JobInfo jobContext = jsJobScheduler.getCurrentJob();
        JavaScriptExecutor.ScheduledInvocation scheduledInvocation = jsJobScheduler.scheduleInvocation(() -> runScheduledCallback(this, callback), callback.getTimeoutMillis());
        callbackRegistry.register(callback, jobContext, cleanup, timedOutCallbackArgumentEvaluator, scheduledInvocation.future);
        return scheduledInvocation.id;
    }

    /**
     * For a registered callback that is no longer in the registry, because it already completed or
     * timed out, nothing is scheduled. An unregistered callback uses whatever job context is
     * current at this call.
     */
    public final void scheduleCallback(InvocableCallback callback, List<? extends CallbackArgument> callbackArguments, boolean registered) {
        JobInfo jobContext;
        if (registered) {
            CallbackRegistry.RegisteredCallback registeredCallbackOrError = callbackRegistry.find(callback);
            if (registeredCallbackOrError == null) {
                LOG.info("Scheduling skipped: callback scheduled after timeout expired");
                return;
            }
            jobContext = registeredCallbackOrError.getJobContext();
        } else {
            jobContext = jsJobSchedulerProvider.get().getCurrentJob();
        }
        FunctionCallJob functionCallJob = jobFactory.createJob(callback, (List<CallbackArgument>) callbackArguments, jobContext);
        submitJob(callback, functionCallJob, registered);
    }

    public final int scheduleWithEmptyArguments(InvocableCallback callback) {
        // No cleanup is passed, and on timeout the callback receives an empty argument list.
        return scheduleInvocation(callback, null, () -> emptyArguments());
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
