package app.sqlite;

/**
 * Listener of failures that happen during database's operations.
 */
@FunctionalInterface
public interface FailureListener {
    /**
     * Called when an error takes place during database's operation.
     */
    void onFailure();
}
