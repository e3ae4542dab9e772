package app.splash;

/**
 * Interface for signaling completion of a task.
 * Implementations of this interface should provide a way to signal
 * that a task has been completed.
 */
public interface CompletionSignal {
    /**
     * Call this method to signal that the task is complete.
     */
    void complete();
}
