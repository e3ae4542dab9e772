/*
 * Takes a path plus the script text and returns a string result.
 */
package app.kiosk;

/**
 * Executes scripts.
 */
public interface ScriptRunner {

    String execute(String path, final String script) throws ScriptRunnerException;
}
