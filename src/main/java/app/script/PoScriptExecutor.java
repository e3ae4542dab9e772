/*
 * Hands whole script text to the PO agent through CopeService instead of running it locally. It
 * reports OK when the call returns and ABORTED when the call throws ShebangException.
 */
package app.script;

import afw.cope.CopeService;
import com.google.inject.Inject;
import javascript.engine.JavaScriptExecutor;
import javascript.engine.JobFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes script commands by forwarding them to the PO agent.
 */
class PoScriptExecutor extends JavaScriptCommandExecutor {
    private static final Logger logger = LoggerFactory.getLogger(PoScriptExecutor.class);
    private static final String EXECUTION_FAILED_MESSAGE = "Failed to execute javascript on PO agent. ";
    private final CopeService poAgent;

    @Inject
    PoScriptExecutor(JavaScriptExecutor javaScriptExecutor, LogMessageSender logMessageSender, JobFactory jobFactory, FailureReporter failureReporter, CopeService poAgent) {
        super(javaScriptExecutor, logMessageSender, jobFactory, failureReporter);
        this.poAgent = poAgent;
    }

    private ScriptResult forwardToPo(String command) {
        try {
            // The script is passed as one string, with no parsing or macro expansion here.
            poAgent.removeApplication(command);
            logger.debug("Script forwarded to PO.");
        } catch (ShebangException e) {
            logger.error(EXECUTION_FAILED_MESSAGE, e);
            // Only ShebangException is caught; unchecked exceptions propagate to the caller.
            return ScriptResult.ABORTED;
        }
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult executeScript(String command, ScriptRunOptions options) {
        // A caller asking to avoid package installation gets NOT_EXECUTABLE, and nothing is
        // forwarded.
        if (options.isAvoidPackageInstallation()) {
            logger.warn("This should not have been called on COPE managed device agent.");
            return ScriptResult.NOT_EXECUTABLE;
        }
        return forwardToPo(command);
    }

    @Override
    public void dispatch(String command, ScriptRunOptions options) {
        // Unlike executeScript, this ignores isAvoidPackageInstallation and forwards synchronously
        // before calling the result handler.
        ScriptResult result = forwardToPo(command);
        options.getScriptResultHandler().onResult(result);
    }
}
