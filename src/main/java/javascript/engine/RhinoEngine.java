/*
 * Runs one job synchronously inside a Rhino Context and turns its outcome, or any exception it
 * throws, into a ScriptEvaluationResult. Before running, it bounds the job by the smaller of the
 * job timeout and the scope's remaining time through the context factory. Afterwards it deducts
 * the elapsed time from the scope. While a job runs it is exposed through getCurrentJob, so host
 * code can find the active scope.
 */
package javascript.engine;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.ExecutionResult;
import app.script.ScriptEvaluationResult;
import app.script.ScriptResult;

import app.util2.Preconditions2;
import app.util2.TimeSource;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.packages.PackageTerminationMode;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.JavaScriptException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements JavaScript engine with the help of Mozilla Rhino interpreter.
 */
public class RhinoEngine implements Engine {

    private static final Logger logger = LoggerFactory.getLogger(RhinoEngine.class);

    private final ScriptContextFactory contextFactory;
    private final TimeSource           clock;
    /**
     * This holds a value only between the start of execute and its finally block. getCurrentJob
     * called outside that window fails its precondition check.
     */
    private       Optional<JobInfo>    currentJob = Optional.absent();

    /**
     * Number of instructions executed between time slot checks.
     */
    private static final int INSTRUCTION_THRESHOLD = 1000;

    @Inject
    public RhinoEngine(ScriptContextFactory contextFactory, TimeSource clock) {
        this.contextFactory = contextFactory;
        this.clock = clock;
        // Rhino accepts a global factory only once. The check lets more engines be built, but the
        // first factory installed stays in use.
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(contextFactory);
        }
    }

    @Override
    public boolean setScopeTimeout(long timeout) {
        logger.debug("Engine scope time out set to: {} ", timeout);
        contextFactory.setScopeTimeout(timeout);
        return true;
    }

    @Override
    public ScriptEvaluationResult execute(Job job) {
        JobInfo jobInfo = job.getJobInfo();
        currentJob = Optional.of(jobInfo);
        ScriptEvaluationResult result;
        Context context = Context.enter();
        // Interpreted mode is what makes Rhino call observeInstructionCount, which the timeslot
        // check depends on. The threshold on the next line sets that call to every 1000
        // instructions.
        context.setInterpretedMode(true);
        Scope2 scope = job.getScope();
        try {
            context.setInstructionObserverThreshold(INSTRUCTION_THRESHOLD);
            long remaining = scope.getRemainingTime();
            // A scope whose budget is already spent fails before any script code runs.
            if (remaining <= 0) {
                throw new ScriptTimeoutException("Script execution timed out:");
            }
            logger.debug("JavaScript scope has remaining time slot: {}", remaining);
            // The slot is min(remaining, jobTimeout). For example, 40000 ms remaining with a 30000
            // ms job timeout gives a 30000 ms slot.
            contextFactory.startTimeslot(remaining);
            long start = clock.getUpperBound();
            Object value = job.execute();
            // Time is deducted only on a normal return. When the job throws, the scope's remaining
            // time is left unchanged.
            scope.consumeTime(clock.getUpperBound() - start);
            logger.debug("JavaScript command succeeded, return value: {}", value);
            // A null return value becomes the description "null".
            final ScriptResult scriptResult = ScriptResult.fromDescriptionAndResult(String.valueOf(value), ExecutionResult.OK);
            return ScriptEvaluationResult.fromStatusAndResult(scriptResult, value);
        }
        catch (final TerminationException terminationRequested) {
            logger.debug("Execution stopped: ", terminationRequested);
            // A requested stop counts as OK with an empty description. The terminate action is
            // carried on the result, and JavaScriptExecutor.finish runs it.
            result = ScriptEvaluationResult.fromStatusResultAndAction(ScriptResult.fromDescriptionAndResult("", ExecutionResult.OK), null, terminationRequested.getTerminateAction());
        }
        catch (ScriptTimeoutException e) {
            logger.debug("Exception: ", e);
            // The job name is appended in parentheses, as in "Script job timed out after 30
            // seconds. (name)".
            result = ScriptEvaluationResult.fromStatus(ScriptResult.fromDescriptionAndResult(e.getMessage() + " (" + jobInfo.getName() + ")", ExecutionResult.FAILED));
        }
        catch (JavaScriptException e) {
            logger.debug("JavaScriptException: ", e);
            // Async scopes report the raw message as FAILED. Synchronous scopes go through
            // toResult, which may map the thrown value to another result type.
            result = ScriptEvaluationResult.fromStatus(
                    scope.isAsync() ? ScriptResult.fromDescriptionAndResult(e.getMessage(), ExecutionResult.FAILED) : toResult(e)
            );
        }
        catch (Throwable e) {
            String message = e.getMessage();
            logger.debug("Exception: ", e);
            logger.error("Failed to execute a script: {}", message);
            result = ScriptEvaluationResult.fromStatus(ScriptResult.fromDescriptionAndResult(message, ExecutionResult.FAILED));
        }
        finally {
            // Exit pairs with the enter above and clears the current job on every path, including
            // the early return from the try block.
            Context.exit();
            currentJob = Optional.absent();
        }
        return result;
    }

    @Override
    public boolean setJobTimeout(long timeout) {
        logger.debug("Engine job time out set to: {} ", timeout);
        contextFactory.setJobTimeout(timeout);
        return true;
    }

    @Override
    public JobInfo getCurrentJob() {
        Preconditions2.checkArgument(currentJob.isPresent(), "No JavaScript jobs currently running");
        return currentJob.get();
    }

    private static ScriptResult toResult(JavaScriptException exception) {
        try {
            String description = String.valueOf(exception.getValue());
            // The thrown value's string is looked up as a PackageTerminationMode constant name. If
            // no constant matches, valueOf throws and the result falls back to FAILED with the
            // exception message.
            PackageTerminationMode termination = PackageTerminationMode.valueOf(description);
            return ScriptResult.fromDescriptionAndResult(description, termination.getResultType());
        } catch (IllegalArgumentException ex) {
            return ScriptResult.fromDescriptionAndResult(exception.getMessage(), ExecutionResult.FAILED);
        }
    }
}
