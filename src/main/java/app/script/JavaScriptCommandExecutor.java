/*
 * Runs JavaScript source through the injected engine in one of two ways. evaluate and
 * executeScript run it synchronously and return a status; dispatch submits a job asynchronously.
 * Both paths first strip an optional "#!/usr/bin/env js" line and build a Job through the
 * JobFactory. A shebang failure goes to the debug log and, when the options request a report, to
 * the LogMessageSender. The synchronous path uses the options' ScriptPlayer recorder as a run-once
 * marker, where position 1 means the script already ran; both paths end with stopListener on the
 * recorder.
 */
package app.script;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import javascript.engine.Job;
import javascript.engine.JavaScriptExecutor;
import javascript.engine.JobFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScriptCommandExecutor extends AbstractScriptExecutor {
    public static final String SHEBANG_PREFIX = "#!/usr/bin/env js";
    private static final int SHEBANG_START_INDEX = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaScriptCommandExecutor.class);
    private final JavaScriptExecutor engine;
    private final LogMessageSender errorReporter;
    private final JobFactory scriptFactory;
    private final FailureReporter executionContext;

    @Inject
    public JavaScriptCommandExecutor(JavaScriptExecutor engine, LogMessageSender errorReporter,
                                     JobFactory scriptFactory,
                                     FailureReporter executionContext) {
        this.engine = engine;
        this.errorReporter = errorReporter;
        this.scriptFactory = scriptFactory;
        this.executionContext = executionContext;
    }

    private Job prepareScript(String script, String sourceName, ScriptResultCallback callback, boolean install)
            throws ShebangException {
        String scriptAfterShebang = stripShebang(script);
        return scriptFactory.createScript(scriptAfterShebang, sourceName, callback, install);
    }

    private ScriptEvaluationResult executeRequest(String script, ScriptRunOptions scriptRunOptions) {
        // A repeated call with the same recorder returns NO_RESULT without running anything.
        if (isAlreadyRun(scriptRunOptions.getRecorder())) {
            return ScriptEvaluationResult.fromStatus(ScriptResult.NO_RESULT);
        }

        // Stays NOT_EXECUTABLE when the shebang check fails, because engine.execute is then
        // skipped.
        ScriptEvaluationResult scriptEvaluationResult = ScriptEvaluationResult.fromStatus(ScriptResult.NOT_EXECUTABLE);
        try {
            // The recorder is marked before the script is prepared. A script rejected for its
            // shebang therefore still counts as run, and a second call returns NO_RESULT.
            markRun(scriptRunOptions.getRecorder());
            // The result callback is the FailureReporter only when a report is requested,
            // otherwise the no-op callback. The install flag is the inverse of
            // isAvoidPackageInstallation.
            Job job = prepareScript(script, scriptRunOptions.getSourceName(),
                    scriptRunOptions.isSendDsReport() ? executionContext : NoOpScriptResultCallback.NO_OP,
                    !scriptRunOptions.isAvoidPackageInstallation());
            scriptEvaluationResult = engine.execute(job);
        } catch (ShebangException t) {
            reportFailure(t, scriptRunOptions.isSendDsReport());
        }
        stopListener(scriptRunOptions.getRecorder());
        return scriptEvaluationResult;
    }

    /**
     * A null recorder means no run-once tracking: isAlreadyRun returns false and markRun does
     * nothing.
     */
    private boolean isAlreadyRun(ScriptPlayer player) {
        if (player == null) {
            return false;
        }

        return player.getPosition() == 1;
    }

    private void markRun(ScriptPlayer player) {
        if (player != null) {
            player.seekTo(1);
        }
    }

    private void reportFailure(Exception t, boolean sendDsReport) {
        LOGGER.debug("Exception: ", t);
        if (sendDsReport) {
            errorReporter.logError(t.getMessage());
        }
    }

    /**
     * Example: "#!/usr/bin/env js  \nprint(1)" yields "print(1)", and "#!/usr/bin/env jsx\n" fails
     * on 'x'. A shebang with no newline fails, and text that does not start with the prefix is
     * returned unchanged.
     */
    private static String stripShebang(String script) throws ShebangException {
        if (!script.startsWith(SHEBANG_PREFIX)) {
            return script;
        }

        int pos = script.indexOf('\n');
        if (pos == -1) {
            throw new ShebangException("Shebang line must end in a newline");
        }

        // Only whitespace may follow the prefix on the shebang line. A carriage return before the
        // newline passes, because it counts as whitespace.
        for (int i = SHEBANG_PREFIX.length(); i < pos; i++) {
            char chr = script.charAt(i);
            if (!Character.isWhitespace(chr)) {
                throw new ShebangException("Invalid character after shebang line: " + chr);
            }
        }

        return script.substring(pos + 1);
    }

    @Override
    public ScriptEvaluationResult evaluate(String script) {
        return executeRequest(script, ScriptRunOptions.defaultInstance);
    }

    @Override
    public void dispatch(String script, ScriptRunOptions options) {
        try {
            // Unlike the synchronous path, dispatch always allows package installation. It also
            // combines the options' own result handler with the report callback.
            Job job = prepareScript(script, options.getSourceName(),
                    ActionCombiner.combine(options.getScriptResultHandler(),(options.isSendDsReport() ? executionContext : NoOpScriptResultCallback.NO_OP)),
                    true);
            engine.submit(job);
            if (options.isServerWaitingForReply()) {
                engine.scheduleReplyTimeout(job.getScope());
            }
        } catch (ShebangException t) {
            reportFailure(t, options.isSendDsReport());
        }
        stopListener(options.getRecorder());
    }

    @Override
    public ScriptResult executeScript(String script, ScriptRunOptions options) {
        return executeRequest(script, options).getStatus();
    }

    public ExecutorService getExecutorService() {
        return engine.getExecutor();
    }
}
