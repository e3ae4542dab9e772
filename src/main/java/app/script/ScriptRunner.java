package app.script;

/**
 * Runs a single {@link ScriptCommandDescriptor} command.
 */
public interface ScriptRunner {

    /**
     * Executes the command returning a result.
     *
     * @param commandDescriptor a descriptor for the command.
     */
    ScriptResult run(ScriptCommandDescriptor commandDescriptor);

    /**
     * Executes the command and reports its completion to the callback.
     *
     * @param commandDescriptor a descriptor for the command.
     * @param callback a callback for the completion of the command.
     */
    void runWithListener(ScriptCommandDescriptor commandDescriptor, ScriptResultCallback callback);

}
