/*
 * Outcome of a script step. Each value carries two flags: whether execution should stop and
 * whether the step counts as a success.
 */
package app.script;

public enum ExecutionResult {

    OK(false, true),
    OK_NEEDS_RESTART(false, true),

    FAILED(false, false),

    /**
     * Only TERMINATED and ABORTED set the stop flag. Only OK and OK_NEEDS_RESTART count as
     * successful, and the other four values are neither.
     */
    TERMINATED(true, false),
    ABORTED(true, false),
    NOT_SUPPORTED(false, false),
    NOT_EXECUTABLE(false, false),
    NO_RESULT(false, false);



    private final boolean stopExecutionFlag;
    private final boolean successfulFlag;

    ExecutionResult(boolean stopExecutionFlag, boolean successfulFlag) {
        this.stopExecutionFlag = stopExecutionFlag;
        this.successfulFlag = successfulFlag;
    }

    public boolean isStopExecutionFlag() {
        return stopExecutionFlag;
    }

    /**
     * If result is successful, true, false otherwise.
     */
    public boolean isSuccessfulFlag() {
        return successfulFlag;
    }


}
