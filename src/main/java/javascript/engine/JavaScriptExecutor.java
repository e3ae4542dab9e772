package javascript.engine;

import com.google.inject.Inject;

import app.concurrency.JavaScriptScheduler;
import app.script.ExecutionResult;
import app.script.ScriptEvaluationResult;
import app.script.ScriptResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules the jobs and timeouts of JavaScript scopes on the executor.
 *
 * A JavaScript session contains jobs and timeouts. Job is a scheduled unit of execution,
 * top level scripts or pushed callbacks.
 * Timeouts, on the other hand, introduce arbitrary delays in the execution process.
 *
 * All scheduled but not yet executed jobs and timeouts are tracked using the registry.
 * The main purpose is to be able to perform proper cleanup at the end of a session (JavaScript scope).
 * A scope is finished when a job fails or its last invocation is done; its remaining jobs
 * and reply timeouts are then cancelled.
 */
public class JavaScriptExecutor {

    public static final int TIMEOUT_MS = 160000;

    private static final Logger logger = LoggerFactory.getLogger(JavaScriptExecutor.class);

    private final ScheduledExecutorService executor;
    private final Engine engine;
    private final JobRegistry jobTracker;

    @Inject
    public JavaScriptExecutor(@JavaScriptScheduler ScheduledExecutorService executor,
                       Engine engine,
                       JobRegistry jobTracker) {
        this.executor = executor;
        this.engine = engine;
        this.jobTracker = jobTracker;
    }

    public static final class ScheduledInvocation {

        public final Future future;
        public final int id;

        public ScheduledInvocation(Future future, int id) {
            this.future = future;
            this.id = id;
        }
    }

    public void cancelInvocation(int id) {
        jobTracker.cancelById(id);
    }

    private synchronized void finish(Scope2 scope, ScriptEvaluationResult result) {
        boolean complete = true;
        if (result.getStatus().isSuccessful()) {
            jobTracker.removeCompleted(scope);
            complete = jobTracker.isLastInvocation(scope);
        }
        if (complete) {
            scope.complete(result);
            jobTracker.cancelJobs(scope);
            jobTracker.remove(scope);
            logger.debug("The scope is finished");
        }
        Runnable terminateAction = result.getTerminationHandler();
        if (terminateAction != null) {
            terminateAction.run();
        }
    }

    private void runJob(Job job, Scope2 scope) {
        logger.debug("{} started", job);
        ScriptEvaluationResult result = engine.execute(job);
        finish(scope, result);
        logger.debug("{} finished with result {}", job, result);
    }

    private void runTimeout(Runnable callback, Scope2 scope) {
        logger.debug("Invocation timeout started");
        callback.run();
        finish(scope, ScriptEvaluationResult.fromStatus(ScriptResult.OK));
        logger.debug("Invocation timeout finished");
    }

    private synchronized void scheduleJob(Scope2 scope, Runnable task) {
        if (!scope.isFinished()) {
            ScheduledFuture<?> future = executor.schedule(task, 0, TimeUnit.MILLISECONDS);
            jobTracker.register(scope, future, JobRegistry.InvocationType.JAVASCRIPT_JOB);
        }
    }

    private synchronized ScheduledInvocation scheduleDelayed(Scope2 scope, Runnable task, long timeout) {
        boolean finished = scope.isFinished();
        long delay = finished ? 0 : timeout;
        ScheduledFuture<?> future = executor.schedule(task, delay, TimeUnit.MILLISECONDS);
        int id = finished ? -1 : jobTracker.register(scope, future, JobRegistry.InvocationType.INVOCATION_TIMEOUT);
        return new ScheduledInvocation(future, id);
    }

    public JobInfo getCurrentJob() {
        return engine.getCurrentJob();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void submit(Job job) {
        Scope2 scope = job.getScope();
        scheduleJob(scope, () -> runJob(job, scope));
    }

    public ScriptEvaluationResult execute(Job job) {
        Scope2 scope = job.getScope();
        try {
            submit(job);
            return scope.awaitResult();
        }
        catch (InterruptedException e) {
            logger.debug("InterruptedException: ", e);
            Thread.currentThread().interrupt();
            return ScriptEvaluationResult.fromStatus(ScriptResult.fromDescriptionAndResult("Some internal error occurred while evaluating the script", ExecutionResult.NOT_EXECUTABLE));
        }
    }

    public ScheduledInvocation scheduleInvocation(Runnable callback, long timeout) {
        Scope2 scope = getCurrentJob().getScope();
        return scheduleDelayed(scope, () -> runTimeout(callback, scope), timeout);
    }

    public void scheduleReplyTimeout(Scope2 scope) {
        Runnable task = () -> scope.completeWithNoResult();
        ScheduledFuture<?> future = executor.schedule(task, TIMEOUT_MS, TimeUnit.MILLISECONDS);
        jobTracker.registerReplyTimeout(scope, future);
    }
}
