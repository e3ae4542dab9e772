/*
 * Contract for a script command run on an argument array; joinArguments rejoins the arguments with
 * single spaces and returns an empty string for null.
 */
package app.script;

public interface CommandRunner {
    ScriptResult execute(String[] arguments) throws ShebangException;

    default String joinArguments(String[] arguments) {
        if (arguments == null) {
            return "";
        }
        return String.join(" ", arguments);
    }
}
