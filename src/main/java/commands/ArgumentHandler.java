/*
 * Contract for commands that run on raw string arguments.
 */
package commands;

import app.script.ScriptResult;

public interface ArgumentHandler {
    ScriptResult apply(String[] args) throws CommandException;
}
