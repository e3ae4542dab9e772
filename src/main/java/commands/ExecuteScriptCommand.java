/*
 * Handles the execute script command, which runs a stored script file by name and can report the
 * outcome on the message bus. execute parses an optional leading --report flag to find the file
 * name. runScript then times the run through ScriptStorage, builds a success or failure text with
 * StringRetriever and logs it. It publishes that text as a custom bus message only when the flag
 * was given. The command's own result depends on the arguments alone, not on how the script ran.
 */
package commands;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ScriptStorage;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.DateUtils2;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements "execute" command
 * Usage: execute [--report] &lt;script file&gt;
 */
public class ExecuteScriptCommand implements CommandRunner {
    public static final String EXECUTE_COMMAND = "execute";
    private static final String REPORT_FLAG = "--report";

    private static final int MIN_ARGS = 1;
    private static final int MIN_ARGS_WITH_REPORT = 2;

    private static final Logger LOG = LoggerFactory.getLogger(ExecuteScriptCommand.class);

    private final MessageBus messageSender;

    private final ScriptStorage scriptRunner;
    private final StringRetriever scriptMessageFormatter;
    private final BusMessageFactory reportMessageFactory;

    @Inject
    public ExecuteScriptCommand(final MessageBus executorQueue,
                                final ScriptStorage scriptRunner,
                                final StringRetriever scriptMessageFormatter,
                                final BusMessageFactory reportMessageFactory) {
        this.messageSender = executorQueue;
        this.scriptRunner = scriptRunner;
        this.scriptMessageFormatter = scriptMessageFormatter;
        this.reportMessageFactory = reportMessageFactory;
    }

    /**
     * The timestamps are taken right before and after runCommand, so the two values in the message
     * bracket the script's run.
     */
    private void runScript(final String scriptFileName, final boolean isReported) {
        LOG.debug("Attempting to execute script file with name '{}'", scriptFileName);

        String startTime = DateUtils2.getCurrentTimestamp();
        ScriptResult result = scriptRunner.runCommand(scriptFileName);
        String endTime = DateUtils2.getCurrentTimestamp();

        // The level starts at INFO and is raised to ERROR only on failure; it is used only for the
        // published bus message.
        LogLevel level = LogLevel.INFO;
        String message;
        if(result.isSuccessful()) {
            message = scriptMessageFormatter.getString(StringKey.SCRIPT_EXECUTION_SUCCEEDED, scriptFileName, startTime, endTime);
            LOG.info(message);
        } else {
            message = scriptMessageFormatter.getString(StringKey.SCRIPT_EXECUTION_FAILED,
                    scriptFileName, startTime, endTime, result.getDescription());
            level = LogLevel.ERROR;
            LOG.error(message);
        }

        // Publishing comes after local logging, so the log holds the message whether or not a
        // report was requested.
        if(isReported) {
            messageSender.publish(reportMessageFactory.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, level));
        }
    }

    @Override
    public ScriptResult execute(final String[] arguments) {

        if(arguments.length < MIN_ARGS) {
            LOG.error("Not enough arguments for {} command", EXECUTE_COMMAND);
            return ScriptResult.FAILED;
        }

        String scriptFileName;
        // The flag is matched without regard to case and only in the first position. For "execute
        // a.txt --report", a.txt is the file and the trailing flag is ignored.
        boolean needReport = REPORT_FLAG.equalsIgnoreCase(arguments[0]);

        if(needReport) {
            if (arguments.length < MIN_ARGS_WITH_REPORT) {
                LOG.error("No script file specified for {} command", EXECUTE_COMMAND);
                return ScriptResult.FAILED;
            }

            // With the flag, "execute --report a.txt" takes a.txt from index 1; a lone "--report"
            // has already failed in the check above.
            scriptFileName = arguments[1];
        } else {
            scriptFileName = arguments[0];
        }

        runScript(scriptFileName, needReport);

        return ScriptResult.OK;
    }

}
