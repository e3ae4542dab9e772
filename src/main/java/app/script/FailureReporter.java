package app.script;

import com.google.inject.Inject;

/**
 * {@link ScriptResultCallback} that passes the description of a {@link ScriptResult#FAILED} or
 * {@link ScriptResult#NOT_EXECUTABLE} result to {@link LogMessageSender}.
 *
 */
public class FailureReporter implements ScriptResultCallback {
    private final LogMessageSender logMessageSender;

    @Inject
    FailureReporter(LogMessageSender logMessageSender) {
        this.logMessageSender = logMessageSender;
    }

    @Override
    public void onResult(ScriptResult result) {
        // Calling equals on the constant means a null result is ignored rather than throwing;
        // every other result is dropped.
        if (ScriptResult.FAILED.equals(result) || ScriptResult.NOT_EXECUTABLE.equals(result)) {
            logMessageSender.logError(result.getDescription());
        }
    }

}
