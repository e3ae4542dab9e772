package app.script;

/**
 * How a script command ended: whether it succeeded and whether the script stops after it.
 */
public enum ScriptResultType {
    OK(true, false),
    OK_NEEDS_RESTART(true, false),
    NO_RESULT(true, false),
    FAILED(false, false),
    NOT_EXECUTABLE(false, false),
    ABORTED(false, true),
    TERMINATED(false, true);

    private final boolean successful;
    private final boolean stopExecution;

    ScriptResultType(boolean successful, boolean stopExecution) {
        this.successful = successful;
        this.stopExecution = stopExecution;
    }

    public boolean isSuccessfulFlag() {
        return successful;
    }

    public boolean isStopExecutionFlag() {
        return stopExecution;
    }
}
