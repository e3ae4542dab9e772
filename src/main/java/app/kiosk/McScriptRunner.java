/*
 * Runs a script through the JavaScript command executor and returns the result's description. The
 * scheme argument is not used. A failed result is thrown as a ScriptRunnerException that carries
 * the description, status 500 and the text Internal Server Error.
 */
package app.kiosk;

import com.google.inject.Inject;

import app.script.JavaScriptCommandExecutor;
import app.script.ScriptResult;

public class McScriptRunner implements ScriptRunner {
    public static final String SCHEME = "mcscript";
    private static final int HTTP_ERROR_CODE = 500;
    private static final String ERROR_MESSAGE = "Internal Server Error";

    private final JavaScriptCommandExecutor executor;

    @Inject
    public McScriptRunner(final JavaScriptCommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public String execute(String scheme, final String script) throws ScriptRunnerException {
        final ScriptResult result = executor.execute(script);
        if (!result.isSuccessful()) {
            throw new ScriptRunnerException(result.getDescription(), HTTP_ERROR_CODE, ERROR_MESSAGE);
        }
        return result.getDescription();
    }
}
