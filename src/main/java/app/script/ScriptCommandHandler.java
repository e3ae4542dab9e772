package app.script;

/**
 * Represents an executer of a script command.
 */
public interface ScriptCommandHandler {

    /**
     * Executes a script command.
     *
     * @param scriptCommandDescriptor the command to be executed.
     * @return the result of the execution.
     */
    ScriptResult execute(ScriptCommandDescriptor scriptCommandDescriptor);
}
